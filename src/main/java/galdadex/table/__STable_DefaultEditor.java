package galdadex.table;

import java.awt.Component;
import java.text.ParseException;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField.AbstractFormatter;
import javax.swing.JTable;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;

import galdadex.SFormattedTextField;

//package-local class:
class __STable_DefaultEditor extends DefaultCellEditor
  {

	private static final long serialVersionUID = 1L;

	private final SFormattedTextField iField;

    public __STable_DefaultEditor(SFormattedTextField field)
    {
      super(field);
      iField = field;
    }

    @Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
    	// The value goes in through setValue, so the field keeps its type. A number formatter
    	// parses to Long or Double, so its formatters are told to hand back the value's own class.
    	if (value instanceof Number && iField.getFormatterFactory() instanceof DefaultFormatterFactory) {
    		DefaultFormatterFactory ff = (DefaultFormatterFactory)iField.getFormatterFactory();
    		for (AbstractFormatter f : new AbstractFormatter[] {ff.getDefaultFormatter(), ff.getDisplayFormatter(), ff.getEditFormatter()}) {
    			if (f instanceof DefaultFormatter) ((DefaultFormatter)f).setValueClass(value.getClass());
    		}
    	}
    	iField.setValue(value);
    	return iField;
    }

    @Override
	public Object getCellEditorValue()
    {
    	return iField.getValue();
    }

    @Override
	public boolean stopCellEditing()
    {
    	// Text the formatter can't parse keeps the editor open.
    	try {
    		iField.commitEdit();
    	} catch (ParseException e) {
    		return false;
    	}
    	return super.stopCellEditing();
    }

}

/*eof*/
