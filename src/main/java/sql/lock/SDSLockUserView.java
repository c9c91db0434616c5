package sql.lock;

import tordetro.SRefreshManager;

import java.awt.Dimension;

import javax.swing.JButton;

import galdadex.table.SDSSimpleTableView;

/**
 * Table view of the rows in the login table, with Logout, LifeCheck and Locks buttons in the
 * standard toolbar.
 */
public class SDSLockUserView extends SDSSimpleTableView
{
private JButton btnLifeCheck = null;
private JButton btnLocks = null;
private JButton btnLogout = null;

public SDSLockUserView()
	{
	super();	
	initialize();
	}
private void initialize()
	{
	setName("Users");
	getTbStandard().add(getBtnLogout());
	getTbStandard().add(getBtnLifeCheck());
	getTbStandard().add(getBtnLocks());
	getTable().getRefreshManager().setInvokationMethod(SRefreshManager.Method.SWINGWORKER);
	this.setSize(new Dimension(561, 351));
	this.setTitle("Users logged in");
	// The table name is a literal here, so SDSLockSettings.setLoginTableName does not affect this
	// view.
	getTable().setSQL("","FROM LCK_LOGIN","","");
	getTable().packColumns(5);
	getTable().addFilterControl();
	
	
	}

/**
 * @return the btnLogout
 */
public JButton getBtnLogout()
	{
	if (btnLogout == null)
		{
		btnLogout = new JButton();
		btnLogout.setText("Logout");
		}
	return btnLogout;
	}
/**
 * @return the btnLifeCheck
 */
public JButton getBtnLifeCheck()
	{
	if (btnLifeCheck == null)
		{
		btnLifeCheck = new JButton();
		btnLifeCheck.setText("LifeCheck");
		}
	return btnLifeCheck;
	}
/**
 * @return the btnLocks
 */
public JButton getBtnLocks()
	{
	if (btnLocks == null)
		{
		btnLocks = new JButton();
		btnLocks.setText("Locks");
		btnLocks.addActionListener(new java.awt.event.ActionListener() 
			{ 
			public void actionPerformed(java.awt.event.ActionEvent e)
				{    
				openLockDialog();
				}
			});
		}
	return btnLocks;
	}

private void openLockDialog()
	{
	SDSLockLockView v;
	
	// Looks up the "Locks" sub window of type SDSLockLockView. When one is returned, this view is
	// registered with it.
	v = (SDSLockLockView) findSubWindow("Locks",SDSLockLockView.class,63);
	if (v != null)
		v.addSubWindow(this);
	
	
	}
}
