/*
 * A checked exception with four constructors, each passing its arguments straight to Exception.
 */
package tordetro;

public class SException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	public SException() {
		super();
	}
	
	public SException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public SException(String message) {
		super(message);
	}
	
	public SException(Throwable cause) {
		super(cause);
	}
}
