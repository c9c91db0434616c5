/*
 * Shows the rows of the login table in a Swing table, with toolbar buttons for Logout, LifeCheck
 * and Locks. Logout deletes the selected logins by UserID, runs cleanupTables to remove their
 * resources and messages, and forces a refresh. LifeCheck writes a LIFECHECK message to each
 * selected user through SDSMessageSnooper.sendMessage; that user's snooper acknowledges it. Locks
 * looks for a "Locks" sub-window and attaches this view to it.
 */
package sql.lock;

import tordetro.SRefreshManager;
import tordetro.SSubWindowOCCHandler;

import java.awt.Dimension;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.swing.JButton;

import galdadex.table.SDSSimpleTableView;
import sql.SConnection;

public class SDSLockUserView extends SDSSimpleTableView
{
/**
 * Created lazily by their getters the first time initialize adds them to the toolbar.
 */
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
	// The table name is read once here, so a later setLoginTableName does not change what this
	// view queries.
	getTable().setSQL("","FROM " + SDSLockSettings.getLoginTableName(),"","");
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
		btnLogout.addActionListener(new java.awt.event.ActionListener() 
			{ 
			public void actionPerformed(java.awt.event.ActionEvent e)
				{    
				logoutSelected();
				}
			});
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
		btnLifeCheck.addActionListener(new java.awt.event.ActionListener() 
			{ 
			public void actionPerformed(java.awt.event.ActionEvent e)
				{    
				lifeCheckSelected();
				}
			});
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

/**
 * @return the UserID (first column) of each selected row
 */
private long[] getSelectedUserIds()
	{
	// View indices are converted to model indices, so sorting or filtering cannot point an action
	// at the wrong user. Column 0 must hold a Number, and an empty selection gives an empty array.
	int[] rows = getTable().getSelectedRows();
	long[] ids = new long[rows.length];
	for (int i = 0; i < rows.length; i++)
		ids[i] = ((Number) getTable().getModel().getValueAt(getTable().convertRowIndexToModel(rows[i]), 0)).longValue();
	return ids;
	}

/**
 * Deletes each selected login; cleanupTables then drops its locks and messages.
 */
private void logoutSelected()
	{
	long[] ids = getSelectedUserIds();
	if (ids.length == 0)
		return;
	SConnection con = getTable().getConnection();
	try
		{
		// One prepared statement is reused for every id. An SQLException stops the loop, leaving
		// later ids undeleted, but cleanup and refresh still run below.
		PreparedStatement stmt = con.prepareStatement("DELETE FROM " + SDSLockSettings.getLoginTableName() + " WHERE UserID=?");
		for (long id : ids)
			{
			stmt.setLong(1, id);
			stmt.executeUpdate();
			}
		stmt.close();
		}
	catch (SQLException e)
		{
		e.printStackTrace();
		}
	// Besides the selected users, this also deletes any other login whose VTS is older than
	// getMaxVtsDuration.
	SDSLockSettings.cleanupTables(con);
	getTable().getRefreshManager().forceExceution();
	}

/**
 * Sends a life-check message to each selected login; its snooper acknowledges it.
 */
private void lifeCheckSelected()
	{
	long[] ids = getSelectedUserIds();
	if (ids.length == 0)
		return;
	try
		{
		// An SQLException stops at the failing id, so later selected users get no message.
		for (long id : ids)
			SDSMessageSnooper.sendMessage(getTable().getConnection(), id, SDSMessageSnooper.LIFECHECK, null);
		}
	catch (SQLException e)
		{
		e.printStackTrace();
		}
	getTable().getRefreshManager().forceExceution();
	}

private void openLockDialog()
	{
	SDSLockLockView v;
	
	v = (SDSLockLockView) findSubWindow("Locks",SDSLockLockView.class,SSubWindowOCCHandler.FULL_FLAGS);
	// A null result leaves nothing to attach.
	if (v != null)
		v.addSubWindow(this);
	
	
	}
}
