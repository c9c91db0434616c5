package galdadex;

import java.awt.Toolkit;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;

import javax.swing.JFormattedTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.InternationalFormatter;
import javax.swing.text.PlainDocument;

/**
 * Implements simple control for editing through masks.
 * 
 */
class _SFormattedDocument extends PlainDocument
{
    private SFormattedTextField iTextField = null;

    public _SFormattedDocument(SFormattedTextField textField)
    {
        iTextField = textField;
    }

    /**
     * Checks if entered value is numeric and returns true if it is. Leading
     * blanks and a single leading minus sign are allowed, so the user can
     * type in numeric notation step by step.
     * 
     * @param val The value to check.
     * @param allowDecimal Whether a single decimal separator is allowed.
     * @return <code>true</code> if the value is a prospect number.
     */
    protected boolean isNumber(String val, boolean allowDecimal)
    {
        boolean firstNonDelim = true;
        char minus = '-';
        char comma = ',';
        int commaPos = -1;

        // Minus sign and decimal separator come from the field's DecimalFormat when it has one.
        // Otherwise '-' and ',' are used.
        if ((iTextField.getFormatter() != null && iTextField.getFormatter() instanceof InternationalFormatter))
            if (((InternationalFormatter) iTextField.getFormatter()).getFormat() instanceof DecimalFormat)
            {
                DecimalFormat dfmt = (DecimalFormat) ((InternationalFormatter) iTextField
                        .getFormatter()).getFormat();
                DecimalFormatSymbols sy = dfmt.getDecimalFormatSymbols();

                minus = sy.getMinusSign();
                comma = sy.getDecimalSeparator();
            }

        for (int i = 0; i < val.length(); i++)
        {
            char ch = val.charAt(i);

            // Leading minus
            if (ch == minus && firstNonDelim)
                firstNonDelim = false;
            else if (ch == ' ' && firstNonDelim)
                ;
            else
            {
                firstNonDelim = false;

                if (!Character.isDigit(ch))
                {
                    if (!allowDecimal)
                        return false;

                    if (ch == comma)
                    {
                        if (commaPos != -1)
                            // Allow only one comma/decimal sign
                            return false;

                        commaPos = i;

                        // Check if it's last comma
                        if (val.indexOf(comma) != val.lastIndexOf(comma))
                            return false;
                    }
                    else
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks if a value is a prospect date; currently accepts every value.
     * @param val The value to check.
     * @return <code>true</code> if a <em>prospect</em> date.
     */
    protected boolean isDate(String val)
    {

        return true;
    }

    /**
     * Returns <em>if</em> value may be validated on masking criteria
     * based on format and value type.
     * @param val The value to check.
     * @return <code>true</code> if the value is accepted.
     */
    protected boolean isAsMask(String val)
    {
        boolean rc = true;

        JFormattedTextField.AbstractFormatter fmtr = iTextField.getFormatter();

        Format fmt = null;

        // Without an InternationalFormatter there is no Format, and every value is accepted.
        if (fmtr != null)
            if (fmtr instanceof InternationalFormatter)
            {
                fmt = ((InternationalFormatter) fmtr).getFormat();
            }

        if (fmt != null)
        {
            // Only INTEGER and NUMBER restrict input. DATE goes to isDate, which accepts
            // everything, and every other type is accepted.
            switch (iTextField.getDataType())
            {

            case SConstants.UNKNOWN:
                return true;
            case SConstants.STRING:
                return true;
            case SConstants.LSTRING:
                return true;
            case SConstants.INTEGER:
                return isNumber(val, false);
            case SConstants.NUMBER:
                return isNumber(val, true);
            case SConstants.DATE:
                return isDate(val);
            case SConstants.TIME:
                return true;
            case SConstants.TIMESTAMP:
                return true;
            default:
                break;
            }
        }

        return rc;
    }

    @Override
    public void replace(int offset, int length, String text, AttributeSet attrs) throws BadLocationException
    {
        String v = iTextField.getText();
        // The whole text as it would read after the edit is checked, not just the inserted part.
        // On rejection the document is left unchanged and the toolkit beeps.
        v = v.substring(0, offset) + text + v.substring(offset + length);

        if (isAsMask(v))
            super.replace(offset, length, text, attrs);
        else
            Toolkit.getDefaultToolkit().beep();
    }
}
