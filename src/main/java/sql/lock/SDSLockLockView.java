/*
 * Shows the rows of the lock resource table in a filterable table view and adds a Users button to
 * its toolbar. Pressing that button looks up the Users sub-window and links this view to it as a
 * sub-window.
 */
package sql.lock;

import tordetro.SRefreshManager;
import tordetro.SSubWindowOCCHandler;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import galdadex.table.SDSSimpleTableView;

public class SDSLockLockView extends SDSSimpleTableView {

	private JButton btnUsers = null;

	/**
	 * This is the default constructor
	 */
	public SDSLockLockView() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		setName("Locks");
		getTbStandard().add(getBtnUsers());
		getTable().getRefreshManager().setInvokationMethod(SRefreshManager.Method.SWINGWORKER);
		this.setSize(new Dimension(561, 351));
		this.setTitle("Database locks");
		// Only the FROM part is given, so the view reads the same resource table that getLockedId
		// queries for active locks.
		getTable().setSQL("", "FROM " + SDSLockSettings.getResourceTableName(), "", "");
		getTable().packColumns(5);
		getTable().addFilterControl();
	}


	/**
	 * This method initializes btnUsers	
	 * 	
	 * @return javax.swing.JButton	
	 */
	public JButton getBtnUsers() {
		if (btnUsers == null) {
			btnUsers = new JButton();
			btnUsers.setText("Users");
			btnUsers.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					openUserDialog();
				}
			});
		}
		return btnUsers;
	}
	
	private void openUserDialog() {
		// If findSubWindow returns null, this view is not added as a sub-window.
		SDSLockUserView v = (SDSLockUserView)findSubWindow("Users", SDSLockUserView.class, SSubWindowOCCHandler.FULL_FLAGS);
		if (v != null) {
			v.addSubWindow(this);
		}
	}

}
