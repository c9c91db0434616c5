/*
 * Builds a Swing formatter factory for a field's data type by asking SFormat for one formatter per
 * role (default, display, edit, null) and handing all four to DefaultFormatterFactory.
 */
package galdadex;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;

import galdadex.text.SFormat;

/**
 * Combined formatter factory that sets up the formatters based on data type information.
 */
class _SDefaultFormatterFactory extends DefaultFormatterFactory
{
    /**
     * Private, so instances come only from getInstance.
     */
    private _SDefaultFormatterFactory(JFormattedTextField.AbstractFormatter defaultFormat,
            JFormattedTextField.AbstractFormatter    displayFormat,
            JFormattedTextField.AbstractFormatter    editFormat,
            JFormattedTextField.AbstractFormatter    nullFormat)
    {
        super(defaultFormat, displayFormat, editFormat, nullFormat);
    }
    
    /**
     * Returns null when SFormat has no default formatter for dataType, so callers must check the
     * result before installing it.
     */
    static _SDefaultFormatterFactory getInstance(int dataType)
    {
        JFormattedTextField.AbstractFormatter    defaultFormatter = SFormat.getFormatInstanceForValue(dataType, SFormat.DEFAULT);
        JFormattedTextField.AbstractFormatter    displayFormatter = SFormat.getFormatInstanceForValue(dataType, SFormat.DISPLAY);
        JFormattedTextField.AbstractFormatter    editFormatter    = SFormat.getFormatInstanceForValue(dataType, SFormat.EDIT);
        JFormattedTextField.AbstractFormatter    nullFormatter    = SFormat.getFormatInstanceForValue(dataType, SFormat.NULL);
    
        // Only the default formatter decides whether a factory is made; the display, edit and null
        // formatters are passed on even when null.
        if (defaultFormatter != null)
            return new _SDefaultFormatterFactory(defaultFormatter, displayFormatter, editFormatter, nullFormatter);
        
        return null;
    }

}
