package sql.lock;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import galdadex.SAnimatedComponent;
import galdadex.SDialog;

/**
 * Modal "wait for lock" dialog. It closes itself when the lock is applied; until then the lock
 * manager's thread retries every second, until the user presses "Don't wait".
 */
public class SDSLockDialog extends SDialog implements SDSLockEventListener {

	private JScrollPane scpneMain = null;
	private JPanel pnlContent = null;
	private JPanel pnlClientArea = null;
	private JPanel pnlButtonArea = null;
	private JButton btnCancel = null;
	private JLabel lblHeadline = null;
	private JLabel lblUserCaption = null;
	private JLabel lblSinceCaption = null;
	private JLabel lblKeyCaption = null;
	private JLabel lblUser = null;
	private JLabel lblSince = null;
	private JLabel lblKey = null;
	private JLabel lblEmpty1 = null;
	private JLabel lblEmpty2 = null;
	private JLabel lblEmpty3 = null;
	private JLabel lblWaitMessage1 = null;
	private JLabel lblWaitMessage2 = null;
	private JLabel lblWaitMessage3 = null;
	private SAnimatedComponent iAnimatedPanel = null;

	/**
	 * This is the default constructor
	 */
	public SDSLockDialog() {
		super();
		initialize();
	}

	/**
	 * Creates the dialog with the given owner.
	 * 
	 * @param owner
	 */
	public SDSLockDialog(Window owner) {
		super(owner);
		initialize();
	}


	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(new Dimension(408, 264));
		// A scroll pane is used as content so everything stays reachable when the dialog is
		// smaller than its content.
		this.setContentPane(getScpneMain());
		this.setTitle("Lock Information");
	}

	/**
	 * This method initializes scpneMain	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getScpneMain() {
		if (scpneMain == null) {
			scpneMain = new JScrollPane();
			scpneMain.setViewportView(getPnlContent());
		}
		return scpneMain;
	}

	/**
	 * This method initializes pnlContent	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlContent() {
		if (pnlContent == null) {
			GridBagConstraints gbcClientArea = new GridBagConstraints();
			// The client area takes all extra space, while the button row below keeps its
			// preferred size.
			gbcClientArea.fill = GridBagConstraints.BOTH;
			gbcClientArea.weighty = 1.0;
			gbcClientArea.weightx = 1.0;
			GridBagConstraints gbcButtonArea = new GridBagConstraints();
			gbcButtonArea.fill = GridBagConstraints.NONE;
			gbcButtonArea.gridy = 1;
			gbcButtonArea.gridx = 0;
			pnlContent = new JPanel();
			pnlContent.setLayout(new GridBagLayout());
			pnlContent.add(getPnlClientArea(), gbcClientArea);
			pnlContent.add(getPnlButtonArea(), gbcButtonArea);
		}
		return pnlContent;
	}

	/**
	 * This method initializes pnlClientArea	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlClientArea() {
		if (pnlClientArea == null) {
			GridBagConstraints gbcEmpty1 = new GridBagConstraints();
			gbcEmpty1.gridx = 1;
			gbcEmpty1.gridy = 1;
			lblEmpty1 = new JLabel();
			// A single space rather than empty text gives the spacer label one line of height; an
			// empty JLabel collapses to zero height.
			lblEmpty1.setText(" ");
			GridBagConstraints gbcEmpty3 = new GridBagConstraints();
			gbcEmpty3.gridx = 1;
			gbcEmpty3.gridy = 9;
			lblEmpty3 = new JLabel();
			lblEmpty3.setText(" ");
			GridBagConstraints gbcWaitMessage3 = new GridBagConstraints();
			gbcWaitMessage3.gridx = 0;
			gbcWaitMessage3.gridwidth = 2;
			gbcWaitMessage3.anchor = GridBagConstraints.WEST;
			gbcWaitMessage3.gridy = 8;
			lblWaitMessage3 = new JLabel();
			lblWaitMessage3.setText("Or you can push the \"Don't wait\" button below.");
			GridBagConstraints gbcWaitMessage2 = new GridBagConstraints();
			gbcWaitMessage2.gridx = 0;
			gbcWaitMessage2.gridwidth = 2;
			gbcWaitMessage2.anchor = GridBagConstraints.WEST;
			gbcWaitMessage2.gridy = 7;
			lblWaitMessage2 = new JLabel();
			lblWaitMessage2.setText("will be closed automatically.");
			GridBagConstraints gbcWaitMessage1 = new GridBagConstraints();
			gbcWaitMessage1.gridx = 0;
			gbcWaitMessage1.gridwidth = 2;
			gbcWaitMessage1.gridy = 6;
			lblWaitMessage1 = new JLabel();
			lblWaitMessage1.setText("You can wait until the lock has been removed. Then this dialog");
			GridBagConstraints gbcEmpty2 = new GridBagConstraints();
			gbcEmpty2.gridx = 1;
			gbcEmpty2.gridy = 5;
			lblEmpty2 = new JLabel();
			lblEmpty2.setText(" ");
			GridBagConstraints gbcHeadline = new GridBagConstraints();
			gbcHeadline.gridwidth = 2;
			gbcHeadline.anchor = GridBagConstraints.WEST;
			GridBagConstraints gbcKey = new GridBagConstraints();
			gbcKey.gridx = 1;
			gbcKey.anchor = GridBagConstraints.WEST;
			gbcKey.gridy = 4;
			GridBagConstraints gbcSince = new GridBagConstraints();
			gbcSince.gridx = 1;
			gbcSince.anchor = GridBagConstraints.WEST;
			gbcSince.gridy = 3;
			GridBagConstraints gbcUser = new GridBagConstraints();
			gbcUser.gridx = 1;
			gbcUser.anchor = GridBagConstraints.WEST;
			gbcUser.gridy = 2;
			GridBagConstraints gbcKeyCaption = new GridBagConstraints();
			gbcKeyCaption.gridx = 0;
			gbcKeyCaption.anchor = GridBagConstraints.WEST;
			gbcKeyCaption.gridy = 4;
			lblKeyCaption = new JLabel();
			lblKeyCaption.setText("Lock Key:    ");
			GridBagConstraints gbcSinceCaption = new GridBagConstraints();
			gbcSinceCaption.gridx = 0;
			gbcSinceCaption.anchor = GridBagConstraints.WEST;
			gbcSinceCaption.gridy = 3;
			lblSinceCaption = new JLabel();
			lblSinceCaption.setText("Since:");
			GridBagConstraints gbcUserCaption = new GridBagConstraints();
			gbcUserCaption.gridx = 0;
			gbcUserCaption.anchor = GridBagConstraints.WEST;
			gbcUserCaption.gridy = 2;
			lblUserCaption = new JLabel();
			lblUserCaption.setText("User:");
			lblHeadline = new JLabel();
			lblHeadline.setText("The database, table or row has been locked by an other user");
			pnlClientArea = new JPanel();
			pnlClientArea.setLayout(new GridBagLayout());
			// Rows: 0 headline, 1 blank, 2-4 label and value pairs, 5 blank, 6-8 wait message, 9
			// blank, 10 animation. The headline's constraints keep the default RELATIVE position,
			// and as the first component added it lands at 0,0.
			pnlClientArea.add(lblHeadline, gbcHeadline);
			pnlClientArea.add(lblUserCaption, gbcUserCaption);
			pnlClientArea.add(lblSinceCaption, gbcSinceCaption);
			pnlClientArea.add(lblKeyCaption, gbcKeyCaption);
			GridBagConstraints gbcAnimation = new GridBagConstraints();
			gbcAnimation.gridx = 0;
			gbcAnimation.gridy = 10;
			gbcAnimation.gridwidth = 2;
			pnlClientArea.add(getLblUser(), gbcUser);
			pnlClientArea.add(getLblSince(), gbcSince);
			pnlClientArea.add(getLblKey(), gbcKey);
			pnlClientArea.add(lblEmpty2, gbcEmpty2);
			pnlClientArea.add(lblWaitMessage1, gbcWaitMessage1);
			pnlClientArea.add(lblWaitMessage2, gbcWaitMessage2);
			pnlClientArea.add(lblWaitMessage3, gbcWaitMessage3);
			pnlClientArea.add(getAnimatedPanel(), gbcAnimation);
			pnlClientArea.add(lblEmpty3, gbcEmpty3);
			pnlClientArea.add(lblEmpty1, gbcEmpty1);
		}
		return pnlClientArea;
	}

	/**
	 * This method initializes pnlButtonArea	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlButtonArea() {
		if (pnlButtonArea == null) {
			pnlButtonArea = new JPanel();
			pnlButtonArea.setLayout(new GridBagLayout());
			pnlButtonArea.add(getBtnCancel(), new GridBagConstraints());
		}
		return pnlButtonArea;
	}

	/**
	 * This method is called when the Don't wait button is pushed.
	 */
	private void dontWaitPressed() {
		// getAppliedLock stays null unless APPLIED arrived earlier, so the waiting caller gets
		// null. The manager's thread stops trying, so no lock is taken after the user left.
		if (iTryThread != null) {
			iLock.getLockManager().removeEventListener(this);
			iTryThread.interrupt();
		}
		getAnimatedPanel().stopAnimation();
		this.dispose();
	}
	
	/**
	 * This method initializes btnCancel	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = new JButton();
			btnCancel.setText("Don't wait");
			btnCancel.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					dontWaitPressed();
				}
				
			});
		}
		return btnCancel;
	}

	/**
	 * This method initializes lblUser	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	public JLabel getLblUser() {
		// These getters are public so callers can read or restyle the values; fillLabelsFromLock
		// replaces the placeholder text.
		if (lblUser == null) {
			lblUser = new JLabel();
			lblUser.setText("<user>");
			lblUser.setForeground(SystemColor.activeCaption);
			lblUser.setBackground(SystemColor.desktop);
		}
		return lblUser;
	}

	/**
	 * This method initializes lblSince	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	public JLabel getLblSince() {
		if (lblSince == null) {
			lblSince = new JLabel();
			lblSince.setText("<since>");
			lblSince.setForeground(SystemColor.activeCaption);
			lblSince.setBackground(SystemColor.desktop);
		}
		return lblSince;
	}

	/**
	 * This method initializes lblKey	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	public JLabel getLblKey() {
		if (lblKey == null) {
			lblKey = new JLabel();
			lblKey.setText("<key>");
			lblKey.setForeground(SystemColor.activeCaption);
			lblKey.setBackground(SystemColor.desktop);
		}
		return lblKey;
	}

	private SAnimatedComponent getAnimatedPanel() {
		if (iAnimatedPanel == null) {
			iAnimatedPanel = new SAnimatedComponent();
			iAnimatedPanel.setPreferredSize(new Dimension(40, 40));
		}
		return 	iAnimatedPanel;
	}
	
	private SDSLock iLock = null;
	private SDSLockParameter iLockParam= null;
	private Thread iTryThread = null;
	private SDSLock iAppliedLock = null;
	
	public SDSLock getAppliedLock() { return iAppliedLock; }
	
	/**
	 * fills the labels from a lock
	 * @param lock the lock
	 */
	private void fillLabelsFromLock(SDSLock lock) {
		// The user is shown as "UserName.NodeName", or "<UNKNOWN>" when the login row is missing.
		getLblUser().setText(lock.getLockManager().getUserNameFromId(lock.getUserId()));
		// The key is shown as database.table.key, for example shop.ORDERS.42.
		String key = lock.getDatabase()+"."+lock.getTable()+"."+lock.getKey();
		getLblKey().setText(key);
		getLblSince().setText(lock.getTimestamp().toString());
	}
	
	public void setLock(SDSLock lock) {
		// The listener is detached from the previous lock's manager first, so the dialog never
		// follows two locks at once. A null lock only detaches; the old fields keep their values.
		if (iLock != null) {
			iLock.getLockManager().removeEventListener(this);
		}
		if (lock != null) {
			iLock = lock;
			iLockParam = lock.getLockParameter();
			fillLabelsFromLock(iLock);
			// iAnimatedPanel is built during construction by initialize, so it is never null here.
			iAnimatedPanel.startAnimation();
			// The listener is registered before the first attempt starts, so its first result is
			// not missed. The interest is the lock's own parameter object, and fireSDSEvent
			// matches it by identity, so only events for this resource reach the dialog.
			lock.getLockManager().addEventListener(this,lock.getLockParameter());
			// Timeout -1 tries every second until the lock is ours; each try that finds another
			// user's lock fires ALREADY_LOCKED, the one that gets it APPLIED.
			iTryThread = lock.getLockManager().tryThreadedLock(iLockParam, -1, 1000);
		}
	}
	
	/**
	 * Implements the SDSLockEventListener.
	 * When the lock is applied, the dialog is closed.
	 * While the resource is locked by an other user, the lock manager's thread re-tries.
	 */
	public void lockEventDispatched(SDSLockEvent evt) {
		// This runs on the Swing event thread, since fireSDSEvent only dispatches there.
		// ALREADY_LOCKED, RELEASED and CANCELLED are ignored.
		if (evt.getMode() == SDSLockEvent.Mode.APPLIED) {
			// The lock is stored before dispose, because dispose ends the modal setVisible in
			// SDSLockManager, which reads getAppliedLock right after.
			iAppliedLock = evt.getLock();
			evt.getLock().getLockManager().removeEventListener(this);
			this.dispose();
		}
	}

}
