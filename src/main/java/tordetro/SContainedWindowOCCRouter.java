/*
 * Forwards main-window open, closing and closed events to components in the window's tree that opt
 * in. The walk starts at the window and handles each component before its children. Components
 * implementing SMainWindowOCCInterface get the matching hook. Those implementing
 * SWindowStateRWInterface read their state on open and write it on both closing and closed, using
 * the event's preferences and section.
 */
package tordetro;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

public class SContainedWindowOCCRouter extends SAbstractWindowOCCHandler
{
	/**
	 * Recursion visits only children that are Containers, so a non-Container child is skipped even
	 * if it implements one of the interfaces.
	 */
	protected final static void callMainWindowOpenedForSubwindowsOf(Component c, SWindowEvent evt) {
		if (c instanceof SMainWindowOCCInterface) {
			((SMainWindowOCCInterface)c).mainWindowOpened(evt);
		}
		if (c instanceof SWindowStateRWInterface) {
			((SWindowStateRWInterface)c).readState(evt.getPreferences(), evt.getPreferencesSection());
		}
		if (c instanceof Container) {
			Component[] sc = ((Container)c).getComponents();
			for (int i=0; i<sc.length; i++) {
				if (sc[i] instanceof Container) {
					callMainWindowOpenedForSubwindowsOf(sc[i], evt);
				}
			}
		}
	}

	protected final static void callMainWindowClosingForSubwindowsOf(Component c, SWindowEvent evt) {
		if (c instanceof SMainWindowOCCInterface) {
			((SMainWindowOCCInterface)c).mainWindowClosing(evt);
		}
		if (c instanceof SWindowStateRWInterface) {
			((SWindowStateRWInterface)c).writeState(evt.getPreferences(), evt.getPreferencesSection());
		}
		if (c instanceof Container) {
			Component[] sc = ((Container)c).getComponents();
			for (int i=0; i<sc.length; i++) {
				if (sc[i] instanceof Container) {
					callMainWindowClosingForSubwindowsOf(sc[i], evt);
				}
			}
		}
	}
	
	/**
	 * State is written here as well as on closing, so a window that goes through both events
	 * writes it twice.
	 */
	protected final static void callMainWindowClosedForSubwindowsOf(Component c, SWindowEvent evt) {
		if (c instanceof SMainWindowOCCInterface) {
			((SMainWindowOCCInterface)c).mainWindowClosed(evt);
		}
		if (c instanceof SWindowStateRWInterface) {
			((SWindowStateRWInterface)c).writeState(evt.getPreferences(), evt.getPreferencesSection());
		}
		if (c instanceof Container) {
			Component[] sc = ((Container)c).getComponents();
			for (int i=0; i<sc.length; i++) {
				if (sc[i] instanceof Container) {
					callMainWindowClosedForSubwindowsOf(sc[i], evt);
				}
			}
		}
	}
	
	protected void mainWindowOpened(final SWindowEvent evt) {
		callMainWindowOpenedForSubwindowsOf(evt.getWindow(), evt);
	}

	protected void mainWindowClosing(final SWindowEvent evt) {
		callMainWindowClosingForSubwindowsOf(evt.getWindow(), evt);
	}
	
	protected void mainWindowClosed(final SWindowEvent evt) {
		callMainWindowClosedForSubwindowsOf(evt.getWindow(), evt);
	}
	
	public SContainedWindowOCCRouter(Window window) {
		super(window);
	}
	
}
