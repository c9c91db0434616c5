package sql.lock;

import java.util.EventObject;

import sql.SConnection;

/**
 * This class models a lock event
 */
public class SDSEvent extends EventObject
{
	private static final long serialVersionUID = 1L;
	private final int iId;
	private SConnection iConnection;


	/**
	 * Constructor
	 * @param connection used for the event
	 * @param id lock id of the user
	 */
	public SDSEvent(SConnection connection,int id) 
	{
		// The connection becomes the immutable event source. EventObject rejects a null source
		// with IllegalArgumentException. A later setConnection changes getConnection but not
		// getSource.
		super(connection);
		setConnection(connection);
		this.iId=id;
	}

	/**
	 * Get connection
	 * @return connection
	 */
	public SConnection getConnection()
	{
		return iConnection;
	}

	/**
	 * Set connection
	 * @param connection
	 */
	public void setConnection(SConnection connection)
	{
		this.iConnection = connection;
	}

	/**
	 * Get the lock id for this event
	 * @return lock id
	 */
	public int getId()
	{
		return iId;
	}
}
