import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import galdadex.table.SDSSimpleTableView;
import galdadex.windows.SLoginWindow;
import sql.lock.SDSLockUserView;

/**
 * What an application using the library does: the login dialog (its "Connections.." button opens
 * the connection editor), then the table named on the command line with its filter row, and the
 * lock users view. The program ends when the table view is closed.
 */
public class Demo {
	public static void main(String[] args) {
		final String table = args.length > 0 ? args[0] : "LCK_LOGIN";
		SwingUtilities.invokeLater(() -> {
			SLoginWindow login = new SLoginWindow(null);
			login.setVisible(true);
			if (!login.isOkPressed()) System.exit(0);

			SDSSimpleTableView view = new SDSSimpleTableView();
			view.setName(table);
			view.setTitle(table);
			view.getTable().setSQL("", "FROM " + table, "", "");
			view.getTable().addFilterControl();
			view.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			view.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					System.exit(0);
				}
			});
			view.setVisible(true);
			new SDSLockUserView().setVisible(true);
		});
	}
}
