/*
 * Attaches to one AWT window at construction and turns its opened, closing and closed events into
 * calls on three abstract hooks. Each hook receives the AWT event wrapped in an SWindowEvent, and
 * the adapter ignores other window events.
 */
package tordetro;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public abstract class SAbstractWindowOCCHandler
{
	protected abstract void mainWindowOpened(SWindowEvent evt);
	protected abstract void mainWindowClosing(SWindowEvent evt);
	protected abstract void mainWindowClosed(SWindowEvent evt);

	private final void _initialize(Window win) {
		win.addWindowListener(new WindowAdapter() {
				public void windowOpened(WindowEvent evt) {
					SAbstractWindowOCCHandler.this.mainWindowOpened(new SWindowEvent(evt));
				}
				public void windowClosing(WindowEvent evt) {
					SAbstractWindowOCCHandler.this.mainWindowClosing(new SWindowEvent(evt));
				}
				public void windowClosed(WindowEvent evt) {
					SAbstractWindowOCCHandler.this.mainWindowClosed(new SWindowEvent(evt));
				}
			});
	}
	
	/**
	 * The listener is registered here, so the hooks fire for each matching event the window raises
	 * afterwards.
	 */
	public SAbstractWindowOCCHandler(Window window) {
		_initialize(window);
	}
	
}
