package galdadex.table;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

//package-local class:
class __SRowHeaderRenderer extends JLabel implements ListCellRenderer
  {

	private static final long serialVersionUID = 1L;

    public __SRowHeaderRenderer(STable table)
    {
      super();
      // Drawn like a header cell of the table: its header's font and colours, the look and
      // feel's header border, centred.
      JTableHeader header = table.getTableHeader();
      setOpaque(true);
      setBorder(UIManager.getBorder("TableHeader.cellBorder"));
      setHorizontalAlignment(CENTER);
      setForeground(header.getForeground());
      setBackground(header.getBackground());
      setFont(header.getFont());
    }

    @Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
    	setText((value == null) ? "" : value.toString());
    	return this;
    }

}

/*eof*/
