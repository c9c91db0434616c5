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
    
    static _SDefaultFormatterFactory getInstance(int dataType)
    {
        // Indexes 1 to 4 match the constructor order: default, display, edit, null formatter.
        JFormattedTextField.AbstractFormatter    defaultFormatter = SFormat.getFormatInstanceForValue(dataType, 1);
        JFormattedTextField.AbstractFormatter    displayFormatter = SFormat.getFormatInstanceForValue(dataType, 2);
        JFormattedTextField.AbstractFormatter    editFormatter    = SFormat.getFormatInstanceForValue(dataType, 3);
        JFormattedTextField.AbstractFormatter    nullFormatter    = SFormat.getFormatInstanceForValue(dataType, 4);
    
        // Without a default formatter for the data type no factory is built. Callers must handle a
        // null result.
        if (defaultFormatter != null)
            return new _SDefaultFormatterFactory(defaultFormatter, displayFormatter, editFormatter, nullFormatter);
        
        return null;
    }

}
