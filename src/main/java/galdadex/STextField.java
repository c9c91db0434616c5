/*
 * A JTextField that each constructor passes to SActiveColorManager.handleActiveColorFor once the
 * superclass has been built.
 */
package galdadex;

import tordetro.SActiveColorManager;

import javax.swing.JTextField;
import javax.swing.text.Document;

public class STextField extends JTextField {

	private static final long serialVersionUID = 1L;

	/**
	 * A subclass that overrides this without calling super loses the active color handling.
	 */
	protected void initialize() {
		SActiveColorManager.handleActiveColorFor(this);		
	}

		public STextField() {
			super();
			initialize();
		}
	
		public STextField(String text) {
			super(text);
			initialize();
		}
	
		public STextField(int columns) {
			super(columns);
			initialize();
		}
	
		public STextField(String text, int columns) {
			super(text, columns);
			initialize();
		}
	
		public STextField(Document doc, String text, int columns) {
			super(doc, text, columns);
			initialize();
		}
	
	}
