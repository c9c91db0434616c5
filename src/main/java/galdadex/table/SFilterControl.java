/*
 * A text field bound to one table column and one filter bound (from or to) that tells its
 * STableFilterPanel to re-evaluate filters on every edit. The field listens to its own document,
 * and each insert, removal or attribute change calls the panel's filterChanged, so typing one
 * character triggers one evaluation.
 */
package galdadex.table;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

//*****************************************************
class SFilterControl extends JTextField implements DocumentListener {

	private int     iColumnIndex;
	private boolean iFrom = true;
  private STableFilterPanel iFilterPanel;

//*****************************************************
  public SFilterControl( STableFilterPanel fp, int columnIndex, boolean from) {
    super();
    setColumnIndex( columnIndex);
    setFrom( from);
    iFilterPanel = fp;
    // Registered last, after iFilterPanel is set, so no document event can reach contentUpdated
    // while the panel is still null.
    getDocument().addDocumentListener( this);
  }


//*****************************************************
	private void contentUpdated() {
    // fire event for filter evaluation
    iFilterPanel.filterChanged();
	}


  //********************************************************
	/**
	 * SFilterControl.changedUpdate - 
	 *
	 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
	 * 
	 * @param e
	 * 
	 *******************************************************/
	@Override
	public void changedUpdate( DocumentEvent e) {
    // Attribute changes also trigger re-filtering, though the text itself is unchanged.
    contentUpdated();
	}

  //********************************************************
	/**
	 * SFilterControl.insertUpdate - 
	 *
	 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
	 * 
	 * @param e
	 * 
	 *******************************************************/
	@Override
	public void insertUpdate( DocumentEvent e) {
    contentUpdated();
	}

  //********************************************************
	/**
	 * SFilterControl.removeUpdate - 
	 *
	 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
	 * 
	 * @param e
	 * 
	 *******************************************************/
	@Override
	public void removeUpdate( DocumentEvent e) {
    contentUpdated();
	}

	public int getColumnIndex() {
		return iColumnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		iColumnIndex = columnIndex;
	}


  public boolean isFrom() {
    return iFrom;
  }


  public void setFrom( boolean from) {
    iFrom = from;
  }


  /**
   * Each field is either a from or a to control, so isTo is always the negation of isFrom.
   */
  public boolean isTo() {
    return !isFrom();
  }
}
