/*
 * A formatted text field bound to one of the SConstants type codes. The type selects a formatter
 * factory from _SDefaultFormatterFactory, and getValue turns Date results into the type's java.sql
 * or Calendar form. The type is set by the constructors or setType, or taken from the first value
 * set while it is still UNKNOWN.
 */
package galdadex;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

import javax.swing.JFormattedTextField;

public class SFormattedTextField extends JFormattedTextField {
	
		private static final long serialVersionUID = 1L;

		private int iDataType = SConstants.UNKNOWN;
			
		public int getDataType() {
			return iDataType;
		}
		
		void initializeType(int type) {
			setFormatterFactory(_SDefaultFormatterFactory.getInstance(type));
		}
		 
		@Override
		protected void setFormatter(AbstractFormatter format) {
			super.setFormatter(format);
		}
		
		@Override
		public void setFormatterFactory(AbstractFormatterFactory tf) {
			// Any other factory, including null, is ignored without error, so only
			// _SDefaultFormatterFactory instances are ever installed.
			if (tf instanceof _SDefaultFormatterFactory) {
				super.setFormatterFactory(tf);
			}	

		}
		
		public void setType(int type) {
			iDataType = type;
			initializeType(type);
		}
		
		void setValuedType(int type) {
			// Only the first value fixes the type: after setValue(Integer) on an UNKNOWN field the
			// type is INTEGER, and a later String leaves it as INTEGER.
			if (iDataType==SConstants.UNKNOWN) {
				setType(type);
			}
		}
		
		@Override
		public void setValue(Object value) {
			setValuedType(SConstants.classToTypeNumber(value));
			super.setValue(value);
		}
		
		@Override
		public Object getValue() {
			Object o= super.getValue();
			// For a TIMESTAMP field a plain Date comes back as a Timestamp with the same
			// milliseconds; DATE and other types return the value unchanged.
			if (o instanceof java.util.Date) {
				switch (iDataType) {
				case SConstants.TIME:
					if (!(o instanceof Time)) {
						o = new Time(((java.util.Date)o).getTime());
					}
					break;
				case SConstants.TIMESTAMP:
					if (!(o instanceof Timestamp)) {
						o = new Timestamp(((java.util.Date)o).getTime());
					}
					break;
				case SConstants.CALENDAR:
					if (!(o instanceof Calendar)) {
						Calendar c = Calendar.getInstance();
						c.setTime((java.util.Date)o);
						o = c;
					}
					break;
					
				}
			}
			
			return o;
		}
		
		protected void initialize() {
			// The custom document is installed before any type or value, so the first text is
			// already written into it.
			setDocument(new _SFormattedDocument(this));
		}

		public SFormattedTextField(int dataType) {
			super();
			initialize();
			setType(dataType);
		}
	
		public SFormattedTextField(int dataType, Object value) {
			super();
			initialize();
			setType(dataType);
			setValue(value);
		}
	
	}
