/*
 * A modal login dialog that collects a database entry, a username and a password. OK is enabled
 * only while the database text and the username are both non-empty. Pressing OK runs a connection
 * in two steps, each queued on the Swing event thread. First the chosen entry is looked up in the
 * jdbc.databases preference section, an SConnection is built and it becomes the application
 * default. Then the dialog marks OK as pressed and closes. readState and writeState persist the
 * fields, and the dialog listens to the system preferences so it can refill the database list.
 */
package galdadex.windows;

import application.SApplication;

import tordetro.SActiveColorManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.SystemColor;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import prefs.SAbstractPreferences;
import prefs.SPreferences;
import prefs.SPreferencesEvent;
import prefs.SPreferencesException;
import prefs.SPreferencesListener;
import prefs.SPrefs;

import sql.SConnection;

import galdadex.SDialog;

/**
 * This class implements a dialog including a database,username and password textfield
 * with a status area and an OK/CANCEL button group
 *
 */

public class SLoginWindow extends SDialog implements SPreferencesListener {
  /**
   * These names serve both as Swing component names and as the preference keys used by readState
   * and writeState. JDBC_DATABASES names the section whose keys are the selectable database
   * entries.
   */
  private static final String EF_PASSWORD = "efPassword";
private static final String EF_USERNAME = "efUsername";
private static final String CMB_DATABASE = "cmbDatabase";
private static final String JDBC_DATABASES = "jdbc.databases";
  private static final long serialVersionUID = 1L;
  private JScrollPane iScrollPane = null;
  private JPanel iContentPane = null;
  private JPanel iClientArea = null;
  private JPanel iButtonArea = null;
  private JButton btnOk = null;
  private JButton btnCancel = null;
  private JComboBox cmbDatabase = null;
  private JLabel lblDatabase = null;
  private JLabel lblUsername = null;
  private JTextField efUsername = null;
  private JLabel lblPassword = null;
  private JPasswordField efPassword = null;
  private JLabel lblStatus = null;
  /**
   * These values are filled from the fields by connectStep1, and iDatabase from the parsed entry,
   * so callers can read them after the dialog closes.
   */
  private String iDatabase = null;
  private String iUsername = null;
  private String iPassword = null;
  /**
   * This becomes true only in connectStep2, after a connection was built; cancelPressed resets it
   * to false.
   */
  private boolean iOkPressed = false;
  private JButton btnEditConnections = null;
  /**
   * The button reads this flag once when it is created; setEditConnectionsEnabled pushes later
   * changes to the button.
   */
  private boolean iEditConnectionsEnabled = true;


  public SLoginWindow(Frame frame) {
    initialize();
  }
  /**
   * This method initializes this
   *
   */
  private void initialize() {
    this.setSize(new Dimension(382, 141));
    // Building the scroll pane creates every child through the lazy getters, including lblStatus.
    // That is why setStatusText on the following lines must come after this call, or it would
    // reach a null label.
    this.setContentPane(getIScrollPane());
    this.setTitle("Login");
    setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
    // OK starts disabled, and checkButtons queues a re-evaluation against whatever the fields hold
    // by then.
    getBtnOk().setEnabled(false);
    setStatusText("", false);
    checkButtons();
    // This registration lets dispatchEvent refill the combo when preferences change; writeState
    // removes the listener again.
    SAbstractPreferences p=(SAbstractPreferences)SApplication.getSystemPrefs();
    if (p!=null) p.addListener(this);
  }
  /**
   * This method initializes iScrollPane
   *
   * @return javax.swing.JScrollPane
   */
  private JScrollPane getIScrollPane() {
    if (iScrollPane == null) {
      iScrollPane = new JScrollPane();
      iScrollPane.setViewportView(getIContentPane());
    }
    return iScrollPane;
  }
  /**
   * This method initializes iContentPane
   *
   * @return javax.swing.JPanel
   */
  private JPanel getIContentPane() {
    if (iContentPane == null) {
      iContentPane = new JPanel();
      iContentPane.setLayout(new BorderLayout());
      iContentPane.add(getIClientArea(), BorderLayout.NORTH);
      iContentPane.add(getIButtonArea(), BorderLayout.SOUTH);
    }
    return iContentPane;
  }
  /**
   * This method initializes iClientArea
   *
   * @return javax.swing.JPanel
   */
  private JPanel getIClientArea() {
    if (iClientArea == null) {
      GridBagConstraints gbcLblDatabase = new GridBagConstraints();
      gbcLblDatabase.fill = GridBagConstraints.HORIZONTAL;
      gbcLblDatabase.gridx = 0;
      gbcLblDatabase.gridy = 0;
      GridBagConstraints gbcCmbDatabase = new GridBagConstraints();
      gbcCmbDatabase.fill = GridBagConstraints.HORIZONTAL;
      gbcCmbDatabase.gridy = 0;
      gbcCmbDatabase.weightx = 1.0;
      gbcCmbDatabase.gridx = 1;
      GridBagConstraints gbcLblUsername = new GridBagConstraints();
      gbcLblUsername.fill = GridBagConstraints.HORIZONTAL;
      gbcLblUsername.gridx = 0;
      gbcLblUsername.gridy = 1;
      GridBagConstraints gbcEfUsername = new GridBagConstraints();
      gbcEfUsername.fill = GridBagConstraints.HORIZONTAL;
      gbcEfUsername.gridy = 1;
      gbcEfUsername.weightx = 1.0;
      gbcEfUsername.gridx = 1;
      GridBagConstraints gbcLblPassword = new GridBagConstraints();
      gbcLblPassword.fill = GridBagConstraints.HORIZONTAL;
      gbcLblPassword.gridx = 0;
      gbcLblPassword.gridy = 2;
      GridBagConstraints gbcEfPassword = new GridBagConstraints();
      gbcEfPassword.fill = GridBagConstraints.HORIZONTAL;
      gbcEfPassword.gridy = 2;
      gbcEfPassword.weightx = 1.0;
      gbcEfPassword.gridx = 1;
      GridBagConstraints gbcLblStatus = new GridBagConstraints();
      gbcLblStatus.gridx = 0;
      gbcLblStatus.gridy = 3;
      gbcLblStatus.anchor = GridBagConstraints.WEST;
      gbcLblStatus.fill = GridBagConstraints.HORIZONTAL;
      gbcLblStatus.gridwidth = 2;
      lblDatabase = new JLabel();
      lblDatabase.setText("Database:");
      lblUsername = new JLabel();
      lblUsername.setText("Username:");
      lblPassword = new JLabel();
      lblPassword.setText("Password:");
      lblStatus = new JLabel();
      lblStatus.setText("Status:");
      iClientArea = new JPanel();
      iClientArea.setLayout(new GridBagLayout());
      iClientArea.add(lblDatabase, gbcLblDatabase);
      iClientArea.add(getCmbDatabase(), gbcCmbDatabase);
      iClientArea.add(lblUsername, gbcLblUsername);
      iClientArea.add(getEfUsername(), gbcEfUsername);
      iClientArea.add(lblPassword, gbcLblPassword);
      iClientArea.add(getEfPassword(), gbcEfPassword);
      iClientArea.add(lblStatus, gbcLblStatus);
    }
    return iClientArea;
  }
  /**
   * This method initializes iButtonArea
   *
   * @return javax.swing.JPanel
   */
  private JPanel getIButtonArea() {
    if (iButtonArea == null) {
      GridBagConstraints gbcBtnEditConnections = new GridBagConstraints();
      gbcBtnEditConnections.gridx = 2;
      gbcBtnEditConnections.gridy = 0;
      GridBagConstraints gbcBtnCancel = new GridBagConstraints();
      gbcBtnCancel.gridx = 1;
      gbcBtnCancel.gridy = 0;
      GridBagConstraints gbcBtnOk = new GridBagConstraints();
      gbcBtnOk.gridx = 0;
      gbcBtnOk.gridy = 0;
      iButtonArea = new JPanel();
      iButtonArea.setLayout(new GridBagLayout());
      iButtonArea.add(getBtnOk(), gbcBtnOk);
      iButtonArea.add(getBtnCancel(), gbcBtnCancel);
      iButtonArea.add(getBtnEditConnections(), gbcBtnEditConnections);
    }
    return iButtonArea;
  }
  /**
   * This method initializes btnOk
   *
   * @return javax.swing.JButton
   */
  private JButton getBtnOk() {
    if (btnOk == null) {
      btnOk = new JButton();
      btnOk.setText("OK");
      btnOk.setSelected(true);
      btnOk.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          okPressed();
        }
      });
    }
    return btnOk;
  }
  /**
   * This method initializes btnCancel
   *
   * @return javax.swing.JButton
   */
  private JButton getBtnCancel() {
    if (btnCancel == null) {
      btnCancel = new JButton();
      btnCancel.setText("Cancel");
      btnCancel.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          cancelPressed();
        }
      });
    }
    return btnCancel;
  }
  /**
   * This method initializes Database combo
   *
   * @return javax.swing.JComboBox
   */
  private JComboBox getCmbDatabase() {
    if (cmbDatabase == null) {
      // The combo is editable, so a name not in the list may be typed. Its value is therefore
      // always read from the editor, not from the selected item.
      cmbDatabase = new JComboBox<String>();
      cmbDatabase.setPreferredSize(new Dimension(20,20));
      cmbDatabase.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
      cmbDatabase.setToolTipText("Type name of database here or choose one from the list");
      cmbDatabase.setName(CMB_DATABASE);
      cmbDatabase.setEditable(true);
      cmbDatabase.addItemListener(new java.awt.event.ItemListener() {
        public void itemStateChanged(java.awt.event.ItemEvent e) {
          checkButtons();
        }
      });

      /* typing into the editor does not fire item events, so the
       * buttons are also rechecked on every key typed
       */
      cmbDatabase.getEditor().getEditorComponent().addKeyListener(new java.awt.event.KeyAdapter() {
        public void keyTyped(java.awt.event.KeyEvent e) {
          checkButtons();
        }
      });

      SActiveColorManager.handleActiveColorFor(cmbDatabase);
    }
    return cmbDatabase;
  }
  /**
   * This method initializes Username textfield
   *
   * @return javax.swing.JTextField
   */
  private JTextField getEfUsername() {
    if (efUsername == null) {
      efUsername = new JTextField();
      efUsername.setToolTipText("Type your username here");
      efUsername.setName(EF_USERNAME);
      // Only the username gets a key listener, because the password takes no part in the
      // OK-enabling condition.
      efUsername.addKeyListener(new java.awt.event.KeyAdapter() {
        public void keyTyped(java.awt.event.KeyEvent e) {
          checkButtons();
        }
      });
      SActiveColorManager.handleActiveColorFor(efUsername);
    }
    return efUsername;
  }
  /**
   * This method initializes Password textfield
   *
   * @return javax.swing.JPasswordField
   */
  private JPasswordField getEfPassword() {
    if (efPassword == null) {
      efPassword = new JPasswordField();
      efPassword.setToolTipText("Type your password here");
      efPassword.setName(EF_PASSWORD);
      SActiveColorManager.handleActiveColorFor(efPassword);
    }
    return efPassword;
  }
  public String getDatabase() {
    return iDatabase;
  }
  public void setDatabase(String database) {
    iDatabase = database;
  }
  public String getUsername() {
    return iUsername;
  }
  public void setUsername(String username) {
    iUsername = username;
  }
  public String getPassword() {
    return iPassword;
  }
  public void setPassword(String password) {
    iPassword = password;
  }
  public boolean isOkPressed() {
    return iOkPressed;
  }
  public void setOkPressed(boolean okPressed) {
    iOkPressed = okPressed;
  }

  /**
   * Clears the combo, then adds each key of the jdbc.databases section in the system-default
   * preferences. Any exception ends the filling and keeps only the items added so far.
   */
  private void fillComboBoxes() {
    try {
      getCmbDatabase().removeAllItems();
      SPreferences sp=SPrefs.getPreferencesInstance(null,SPrefs.TRY_DEFAULT_SYS);
      List<String> databases = sp.keyList(JDBC_DATABASES);
      if (databases!=null) {
        Iterator<String> i=databases.iterator();
        while (i.hasNext()) {
          String db=i.next();
          getCmbDatabase().addItem(db);
        }
      }
    }
    catch (Exception e) {
    }
  }

  @Override
  public void readState(SPreferences p, String section) {
    fillComboBoxes();
    try {
      // Missing keys fall back to "DEMO" for the database and "SYSADM" for the username. An
      // exception stops the restore, leaving any later fields unchanged.
      getCmbDatabase().getEditor().setItem(p.tryGet(CMB_DATABASE, "DEMO", section));
      getEfUsername().setText(p.tryGet(EF_USERNAME,"SYSADM", section));
      String pw=p.tryGet(EF_PASSWORD, "", section);
      // The stored password gets three MIME Base64 decode passes, undoing the three encode passes
      // in writeState. An empty stored value puts the fixed text "PASSWORD" into the field
      // instead.
      if (pw.length()>0) {
        for (int c = 3; c > 0; c--) {
          pw= new String(Base64.getMimeDecoder().decode(pw));
        }
      } else {
        pw="PASSWORD";
      }
      getEfPassword().setText(pw);
    } catch (Exception e) {
    }
  }

  /**
   * Saves the editor text, the username and the encoded password under the field-name keys. It
   * then removes this dialog from the system-preference listeners, ending the registration made in
   * initialize.
   */
  @Override
  public void writeState(SPreferences p, String section) {
    try {
      p.tryPut(CMB_DATABASE,getCmbText(getCmbDatabase()), section);
      p.tryPut(EF_USERNAME, getEfUsername().getText(), section);
      String pw=new String(getEfPassword().getPassword());
      // Each pass encodes the default-charset bytes of the previous result. For example, "abc"
      // becomes "YWJj" after the first pass.
      for (int c = 3; c > 0; c--) {
        pw=Base64.getEncoder().encodeToString(pw.getBytes());
      }
      p.tryPut(EF_PASSWORD,pw, section);
    } catch (Exception e) {
      getBtnCancel();
    }
    ((SAbstractPreferences)SApplication.getSystemPrefs()).removeListener(this);
  }

  /**
   * For an editable combo, the editor holds the typed text, which is cast to String here.
   */
  private String getCmbText(JComboBox cmb) {
    return (String)cmb.getEditor().getItem();
  }

  /**
   * Enter triggers OK only while OK is enabled, because the default button is cleared together
   * with it.
   */
  private void delayedCheckButtons() {
    if (getCmbText(getCmbDatabase()).length()>0 && getEfUsername().getText().length()>0) {
      getBtnOk().setEnabled(true);
      getRootPane().setDefaultButton(getBtnOk());
    } else {
      getBtnOk().setEnabled(false);
      getRootPane().setDefaultButton(null);
    }
  }

  /**
   * Checks, if the buttons can be activated or deactivated
   */
  private void checkButtons() {
    // keyTyped fires before the typed character reaches the field's document. Deferring the check
    // lets it see the updated text rather than the old one.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        delayedCheckButtons();
      }
    });
  }

  /**
   * The Connections button is left out, so it keeps its own enabled state during a connect.
   */
  private void setAllFieldsEnabled(boolean enabled) {
    getCmbDatabase().setEnabled(enabled);
    getEfUsername().setEnabled(enabled);
    getEfPassword().setEnabled(enabled);
    getBtnOk().setEnabled(enabled);
    getBtnCancel().setEnabled(enabled);
  }

  /**
   * Fields are re-enabled so the dialog is usable if shown again. Callers learn the outcome from
   * isOkPressed once the modal dialog returns.
   */
  private void connectStep2() {
    setAllFieldsEnabled(true);
    setOkPressed(true);
    dispose();
  }

  /**
   * The entry value must have the form driverKey:urlKey:databaseName. driverKey is resolved in
   * jdbc.drivers and urlKey in jdbc.urls, then passed to SConnection with the typed credentials.
   */
  private void connectStep1() {
    try {
      String driver="";
      String url="";
      String dbsettings="";
      String dbentry="";
      SConnection c=null;
      setUsername(getEfUsername().getText());
      setPassword(new String(getEfPassword().getPassword()));
      dbentry=getCmbText(getCmbDatabase());
      SPreferences p=SPrefs.getPreferencesInstance(null,SPrefs.TRY_DEFAULT_SYS);
        dbsettings=p.get(dbentry, JDBC_DATABASES);
      // The split uses the first and last colons, so the middle part may itself contain colons.
      // For example, "ora:produrl:SALES" gives fi=3 and li=11, so driver is "ora", url is
      // "produrl" and database is "SALES". Likewise "a:b:c:d" yields url "b:c".
      int fi=dbsettings.indexOf(":");
      int li=dbsettings.lastIndexOf(":");
      if (fi>0 && li>0 && fi!=li) {
        driver=dbsettings.substring(0,fi);
        url=dbsettings.substring(fi+1,li);
        setDatabase(dbsettings.substring(li+1));
        driver=p.get(driver,"jdbc.drivers");
        url=p.get(url,"jdbc.urls");
        c=new SConnection(driver, getDatabase(),  url, getUsername(), getPassword());
        // The new connection becomes the application-wide default before the dialog closes.
        SConnection.setApplicationDefault(c);
        setStatusText("Checking database...", true);
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            connectStep2();
          }
        });
      } else {
        // This branch runs when the entry has fewer than two colons or begins with a colon; the
        // fields are re-enabled so the user can choose again.
        setStatusText("Invalid description file "+p.getName(), true);
        setAllFieldsEnabled(true);
      }
    } catch (Exception e) {
      // Any exception, from the preference lookup or from building the connection, shows its
      // message and unlocks the fields.
      setStatusText("Unable to connect:"+e.getMessage(), true);
      setAllFieldsEnabled(true);
    }

  }
  private void okPressed() {
    // The fields are locked and the status is set first, and connectStep1 is queued behind them.
    // This gives the event queue a chance to repaint before the connection work runs.
    setStatusText("Connecting ...", true);
    setAllFieldsEnabled(false);
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        connectStep1();
      }
    });
  }

  /**
   * Leaves iOkPressed false, so callers can tell a cancel from a successful login.
   */
  private void cancelPressed() {
    setStatusText("Window closing", true);
    setOkPressed(false);
    this.dispose();
  }

  /**
   * A null text is shown as empty; alerts are drawn in red, other messages in the system
   * control-text colour.
   */
  private void setStatusText(String text, boolean alert) {

    if (text==null)
      text="";
    lblStatus.setText(text);
    if (alert)
      lblStatus.setForeground(Color.RED);
    else
      lblStatus.setForeground(SystemColor.controlText);
  }

  private JButton getBtnEditConnections() {
    if (btnEditConnections == null) {
      btnEditConnections = new JButton();
      btnEditConnections.setText("Connections..");
      btnEditConnections.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          editConnections();
        }
      });
      btnEditConnections.setEnabled(iEditConnectionsEnabled);
    }
    return btnEditConnections;
  }

  public boolean isEditConnectionsEnabled() {
    return iEditConnectionsEnabled;
  }
  public void setEditConnectionsEnabled(boolean editConnectionsEnabled) {
    this.iEditConnectionsEnabled = editConnectionsEnabled;
    getBtnEditConnections().setEnabled(iEditConnectionsEnabled);
  }

  /**
   * The connections editor opens as a nested modal dialog. Preference changes it makes reach
   * dispatchEvent, which refills the database list.
   */
  private void editConnections() {
    JDialog d = new SEditConnectionsWindow(this);
    d.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
    d.setVisible(true);
  }
  @Override
  public void dispatchEvent(SPreferencesEvent evt)
      throws SPreferencesException {
    // The combo is refilled only after a key change, a key delete or a section delete has
    // completed. The refill is queued on the event thread.
    if (evt.getMode()==SPreferencesEvent.DONE && (evt.getAction()==SPreferencesEvent.KEY_CHANGE
        || evt.getAction()==SPreferencesEvent.KEY_DELETE
        || evt.getAction()==SPreferencesEvent.SECTION_DELETE)) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          fillComboBoxes();
        }});
    }
  }

}
