/*
 * Target of SRefreshManager, whose timer ticks call refresh only while isCurrent returns false.
 */
package tordetro;

public interface SRefreshable
{
	public void refresh();
	public boolean isCurrent();
}
