package galdadex.text;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JFormattedTextField.AbstractFormatter;
import javax.swing.JFormattedTextField.AbstractFormatterFactory;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import galdadex.SConstants;

public class SFormat
{

	private SFormat()
	{
	}

	/**Represents the default format.*/
	public final static int DEFAULT=1;

	/**Represents the display format.*/
	public final static int DISPLAY=2;

	/**Represents the edit format.*/
	public final static int EDIT=3;

	/**Represents the null format. No formatter is returned for this format.*/
	public final static int NULL=4;

	/**
	 * Returns null for NULL whatever the type. Types NUMBER, CURRENCY and PERCENT give EDIT an
	 * integer format, and give DEFAULT and DISPLAY a number, currency or percent format. Unknown
	 * types get a new default formatter, since a formatter serves one field at a time.
	 */
	public static AbstractFormatter getFormatInstanceForValue(int pType, int pFormat, Locale pLocale)
	{
		if(pFormat==SFormat.NULL)
			return null;

		switch(pType)
		{
		case SConstants.INTEGER:
			return new NumberFormatter(NumberFormat.getIntegerInstance(pLocale));

		case SConstants.CURRENCY:
			if(pFormat==DISPLAY||pFormat==DEFAULT)
				return new NumberFormatter(NumberFormat.getCurrencyInstance(pLocale));
			else
				return new NumberFormatter(NumberFormat.getIntegerInstance(pLocale));

		case SConstants.DATE:
		// Both types get the same short date format.
		case SConstants.CALENDAR:
			return new DateFormatter(DateFormat.getDateInstance(DateFormat.SHORT, pLocale));

		case SConstants.TIMESTAMP:
			return new DateFormatter(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, pLocale));

		case SConstants.TIME:
			return new DateFormatter(DateFormat.getTimeInstance(DateFormat.MEDIUM, pLocale));

		case SConstants.PERCENT:
			if(pFormat==DISPLAY||pFormat==DEFAULT)
				return new NumberFormatter(NumberFormat.getPercentInstance(pLocale));
			else
				return new NumberFormatter(NumberFormat.getIntegerInstance(pLocale));

		case SConstants.NUMBER:
			if(pFormat==DISPLAY||pFormat==DEFAULT)
				return new NumberFormatter(NumberFormat.getNumberInstance(pLocale));
			else
				return new NumberFormatter(NumberFormat.getIntegerInstance(pLocale));
		}

		return new DefaultFormatter();
	}

	public static AbstractFormatter getFormatInstanceForValue(int pType, int pFormat)
	{
		return getFormatInstanceForValue(pType, pFormat, Locale.getDefault());
	}

	public static AbstractFormatterFactory getFormatterFactoryForValue(int pType, Locale pLocale)
	{
		AbstractFormatter defaultFormat=getFormatInstanceForValue(pType, SFormat.DEFAULT, pLocale);
		AbstractFormatter displayFormat=getFormatInstanceForValue(pType, SFormat.DISPLAY, pLocale);
		AbstractFormatter editFormat=getFormatInstanceForValue(pType, SFormat.EDIT, pLocale);
		// Always null, since NULL returns before the type is looked at.
		AbstractFormatter nullFormat=getFormatInstanceForValue(pType, SFormat.NULL, pLocale);

		if(defaultFormat!=null)
		{
			return new DefaultFormatterFactory(defaultFormat, displayFormat, editFormat, nullFormat);
		}

		return null;
	}

}
