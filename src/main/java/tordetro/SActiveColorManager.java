/*
 * Supplies three background colors (disabled, enabled and active) for text input components, and
 * attaches focus listeners that use them. Each instance color falls back to a static default while
 * unset. Each static default is computed lazily on first request and then cached. A shared default
 * manager is created on demand for callers that pass none.
 */
package tordetro;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class SActiveColorManager
{
	private static Color gDefaultDisabledColor = null;
	private static Color gDefaultEnabledColor = null;
	private static Color gDefaultActiveColor = null;

	/**
	 * Public and may be set directly; null means the matching static default is used.
	 */
	public Color iDisabledColor = null;
	public Color iEnabledColor = null;
	public Color iActiveColor = null;

	/**
	 * Created lazily by its getter; the setter is protected, so only this class, its subclasses or
	 * its package can replace it.
	 */
	private static SActiveColorManager gDefaultSActiveColorManager = null;

	public static final SActiveColorManager getDefaultSActiveColorManager() {
		if (gDefaultSActiveColorManager==null) {
			setDefaultSActiveColorManager(new SActiveColorManager());
		}
		return gDefaultSActiveColorManager;
	}

	protected static final void setDefaultSActiveColorManager(SActiveColorManager defaultSActiveColorManager) {
		gDefaultSActiveColorManager = defaultSActiveColorManager;
	}
	
	public static final Color getDefaultActiveColor() {
		if (gDefaultActiveColor==null) {
			setDefaultActiveColor(SystemColor.CYAN);
		}
		return gDefaultActiveColor;
	}
	
	public static final void setDefaultActiveColor(Color defaultActiveColor) {
		gDefaultActiveColor = defaultActiveColor;
	}
	
	/**
	 * Reads the background of a freshly created disabled text field, so the result follows the
	 * look and feel active at the first call. Later look-and-feel changes are not picked up
	 * because the color stays cached.
	 */
	public static final Color getDefaultDisabledColor() {
		if (gDefaultDisabledColor==null) {
			JTextField tf = new JTextField();
			tf.setEnabled(false);
			setDefaultDisabledColor(tf.getBackground());
		}
		return gDefaultDisabledColor;
	}
	
	public static final void setDefaultDisabledColor(Color defaultDisabledColor) {
		gDefaultDisabledColor = defaultDisabledColor;
	}
	
	public static final Color getDefaultEnabledColor() {
		if (gDefaultEnabledColor==null) {
			JTextField tf = new JTextField();
			tf.setEnabled(true);
			setDefaultEnabledColor(tf.getBackground());
		}
		return gDefaultEnabledColor;
	}

	public static final void setDefaultEnabledColor(Color defaultEnabledColor) {
		gDefaultEnabledColor = defaultEnabledColor;
	}
	
	public final Color getActiveColor() {
		if (iActiveColor==null) {
			return getDefaultActiveColor();
		}
		return iActiveColor;
	}
	
	public final void setActiveColor(Color activeColor) {
		iActiveColor = activeColor;
	}
	
	public final Color getDisabledColor() {
		if (iDisabledColor==null) {
			return getDefaultDisabledColor();
		}
		return iDisabledColor;
	}

	public final void setDisabledColor(Color disabledColor) {
		iDisabledColor = disabledColor;
	}

	public final Color getEnabledColor() {
		if (iEnabledColor==null) {
			return getDefaultEnabledColor();
		}
		return iEnabledColor;
	}

	public final void setEnabledColor(Color enabledColor) {
		iEnabledColor = enabledColor;
	}
	
	/**
	 * A combo box gets the listener on its editor component, and text fields and text areas get it
	 * on themselves. Any other component is left unchanged.
	 */
	public static final void handleActiveColorFor(SActiveColorManager mgr, Component c) {
		if (c instanceof JComboBox) {
			Component nc = ((JComboBox)c).getEditor().getEditorComponent();
			nc.addFocusListener(new __SActiveColorManagerFocusListener(mgr, nc));
		} else if (c instanceof JTextField) {
			c.addFocusListener(new __SActiveColorManagerFocusListener(mgr, c));
		} else if (c instanceof JTextArea) {
			c.addFocusListener(new __SActiveColorManagerFocusListener(mgr, c));
		}		
	}
	
	public static final void handleActiveColorFor(Component component) {
		handleActiveColorFor(getDefaultSActiveColorManager(), component);		
	}

}
