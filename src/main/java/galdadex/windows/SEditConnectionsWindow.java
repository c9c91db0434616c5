package galdadex.windows;

import application.SApplication;

import tordetro.SActiveColorManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import prefs.SPreferences;
import prefs.SPreferencesException;

import galdadex.SDialog;

public class SEditConnectionsWindow extends SDialog
{
	private static final long serialVersionUID=1L;
	private JScrollPane scpneMain=null;
	private JScrollPane scpneAvailable;
	private JList lstAvailable;
	private JPanel pnlSelected;
	private JButton btnCancel;
	private JPanel pnlContent=null;
	private JPanel pnlClientArea=null;
	private JToolBar tbStandard=null;
	private JButton btnOk=null;
	private JLabel lblName=null;
	private JLabel lblDriver=null;
	private JLabel lblUrl=null;
	private JTextField efName=null;
	private JComboBox cmbDriver=null;
	private JComboBox cmbUrl=null;
	private JLabel lblDatabase=null;
	private JTextField efDatabase=null;

	/**
	 * Creates a new {@link SEditConnectionsWindow}
	 * @param pOwner
	 */
	public SEditConnectionsWindow(Window pOwner)
	{
		super(pOwner);
		initialize();
	}

	/**
	 * Pending-edit flag; setChanged keeps the buttons in step with it.
	 */
	private boolean iChanged=false;

	/**
	 * Returns wether some unsaved data are present.<br>
	 * This method is called to check that all data are saved.<br>
	 * The data are saved when {@link #applyChanges()} is called.
	 * @return if some data has been changed
	 */
	public boolean isChanged()
	{
		return iChanged;
	}

	/**
	 * Sets the flag to determine wether some unsaved data are present.<br>
	 * This method is called after any data change to bufferize changes.<br>
	 * The bufferized data are saved when {@link #applyChanges()} is called.
	 * @param pChanged if some data has been changed
	 */
	public void setChanged(boolean pChanged)
	{
		iChanged=pChanged;
		// Apply is enabled only when something changed and name, database, driver and URL are all
		// non-empty.
		if(getEfName().getText().length()>0&&getEfDatabase().getText().length()>0&&getCmbDriver().getSelectedItem()!=null&&((String)getCmbDriver().getSelectedItem()).length()>0&&getCmbUrl().getSelectedItem()!=null&&((String)getCmbUrl().getSelectedItem()).length()>0)
		{
			getBtnApply().setEnabled(isChanged());
		}
		else
		{
			getBtnApply().setEnabled(false);
		}
		// Cancel is enabled only while edits are pending; Remove only while none are.
		getBtnCancel().setEnabled(isChanged());
		getBtnRemove().setEnabled(!isChanged());
	}

	private int iLastSelection=-1;

	/**
	 * Displays a {@link JOptionPane#showConfirmDialog} showing the question pQuestion if unsaved data are present.
	 * @param pQuestion
	 * @return the chosen option, or -1 if no data has been changed
	 */
	public int showConfirmationDialogIfChanged(String pQuestion)
	{

		if(isChanged())
		{
			int i=JOptionPane.showConfirmDialog(this, pQuestion, "Question", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			// Closing the question by its window control cancels, as its Cancel button does.
			return (i==JOptionPane.CLOSED_OPTION) ? JOptionPane.CANCEL_OPTION : i;
		}
		else
		{
			return -1;
		}
	}

	private boolean iIgnoreListSelectionEvent=false;

	private JButton btnApply=null;
	private JButton btnRemove=null;
	private JButton btnCleanIni=null;

	/**
	 * Returns the key in section whose value equals val. Otherwise it returns the first free key,
	 * built from the section's last name part minus its final character plus a counter. For
	 * "jdbc.drivers" the candidates are "driver1", "driver2" and so on.
	 */
	private String findPrefsKeyFor(SPreferences p, String val, String section)
	{
		String keyStem=section.substring(section.lastIndexOf(".")+1);
		if(keyStem.length()>2)
			keyStem=keyStem.substring(0, keyStem.length()-1);
		int keyn=1;
		String nkey=keyStem+keyn;
		try
		{
			List<String> keys=p.keyList(section);
			Iterator<String> it=keys.iterator();
			String key;
			while(it.hasNext())
			{
				key=it.next();
				if(nkey.equals(key))
				{
					keyn++;
					nkey=keyStem+keyn;
					// The scan starts over after each taken candidate, so a new key returned
					// matches none of the keys in the section.
					it=keys.iterator();
					continue;
				}
				String v=p.get(key, section);
				if(val.equals(v))
					return key;
			}
		}
		catch(SPreferencesException e)
		{
			// If the keys cannot be read, the current candidate is returned without being checked.
			return nkey;
		}
		return nkey;
	}

	private void applyChanges() throws SPreferencesException
	{
		String name=getEfName().getText();
		String database=getEfDatabase().getText();
		String driver=(String)getCmbDriver().getSelectedItem();
		String url=(String)getCmbUrl().getSelectedItem();

		SPreferences p=SApplication.getSystemPrefs();
		String dkey=findPrefsKeyFor(p, driver, "jdbc.drivers");
		String ukey=findPrefsKeyFor(p, url, "jdbc.urls");

		// The URL and driver keys are written before the entry that refers to them.
		p.put(ukey, url, "jdbc.urls");
		p.put(dkey, driver, "jdbc.drivers");
		// Each database entry is stored as "driverKey:urlKey:database", e.g. "driver1:url2:sales".
		// listItemSelected splits it at the first and last ':', and cleanIni looks for the keys
		// inside it.
		p.put(name, dkey+":"+ukey+":"+database, "jdbc.databases");
		// Cleared before fillAvailableList, whose selection changes call listItemSelected. With
		// the flag still set, that call would ask again whether to save.
		setChanged(false);
		fillAvailableList();
	}

	private void removeSelected() throws SPreferencesException
	{
		String sel=(String)getLstAvailable().getSelectedValue();
		if(sel!=null&&sel.length()>0)
		{
			SApplication.getSystemPrefs().delKey(sel, "jdbc.databases");
		}
		fillAvailableList();
		// The first remaining entry is selected and loaded. With an empty list the form keeps its
		// old contents.
		if(getLstAvailable().getModel().getSize()>0)
			getLstAvailable().setSelectedIndex(0);
	}

	/**
	 * Deletes URL and driver keys that no entry in jdbc.databases refers to.
	 */
	private void cleanIni() throws SPreferencesException
	{
		SPreferences p=SApplication.getSystemPrefs();
		// Fetched once, since only the URL and driver sections change here.
		List<String> dblist=p.keyList("jdbc.databases");
		Iterator<String> it=p.keyList("jdbc.urls").iterator();
		String v;
		String s;
		while(it.hasNext())
		{
			s=it.next();
			boolean doDel=true;
			Iterator<String> id=dblist.iterator();
			while(id.hasNext())
			{
				v=p.get(id.next(), "jdbc.databases");
				// A URL key counts as used when some database entry has it between colons, as
				// "url2" in "driver1:url2:sales".
				if(v.contains(":"+s+":"))
				{
					doDel=false;
					break;
				}
			}
			if(doDel)
			{
				// After each deletion the key list is fetched again and the scan starts over.
				p.delKey(s, "jdbc.urls");
				it=p.keyList("jdbc.urls").iterator();
			}
		}
		it=p.keyList("jdbc.drivers").iterator();
		while(it.hasNext())
		{
			s=it.next();
			boolean doDel=true;
			Iterator<String> id=dblist.iterator();
			while(id.hasNext())
			{
				v=p.get(id.next(), "jdbc.databases");
				// A driver key counts as used when some database entry contains it followed by
				// ':'.
				if(v.contains(s+":"))
				{
					doDel=false;
					break;
				}
			}
			if(doDel)
			{
				p.delKey(s, "jdbc.drivers");
				it=p.keyList("jdbc.drivers").iterator();
			}
		}
	}

	private void listItemSelected()
	{
		// Set while the code itself restores the previous selection, so that change neither
		// prompts nor reloads the fields.
		if(iIgnoreListSelectionEvent)
		{
			getBtnRemove().setEnabled(true);
			return;
		}
		int o=showConfirmationDialogIfChanged("Some data are changed. Do you want to save all changes?");
		// -1 means nothing was unsaved. YES saves and NO discards before the new entry is loaded;
		// any other answer goes back to the previous entry.
		if(o>=0)
		{
			if(o==JOptionPane.YES_OPTION||o==JOptionPane.NO_OPTION)
			{
				if(o==JOptionPane.YES_OPTION)
				{
					try
					{
						// applyChanges refills the list, which clears the selection, so the entry
						// clicked is selected again to be loaded below.
						Object clicked=getLstAvailable().getSelectedValue();
						applyChanges();
						iIgnoreListSelectionEvent=true;
						getLstAvailable().setSelectedValue(clicked, true);
						iIgnoreListSelectionEvent=false;
					}
					catch(SPreferencesException e)
					{
						// If saving fails, the previous entry is selected again and the form stays
						// marked changed, so the edits are kept.
						if(iLastSelection>=0)
						{
							iIgnoreListSelectionEvent=true;
							getLstAvailable().setSelectedIndex(iLastSelection);
							iIgnoreListSelectionEvent=false;
							setChanged(true);
						}
						return;
					}
				}
			}
			else
			{
				// Cancel keeps the edits: the old selection comes back and the new entry is not
				// loaded.
				if(iLastSelection>=0)
				{
					iIgnoreListSelectionEvent=true;
					getLstAvailable().setSelectedIndex(iLastSelection);
					iIgnoreListSelectionEvent=false;
					setChanged(true);
				}
				return;
			}
		}
		SPreferences p=SApplication.getSystemPrefs();
		String sel=(String)getLstAvailable().getSelectedValue();
		if(sel!=null&&sel.length()>0)
		{
			String val=p.tryGet(sel, "", "jdbc.databases");
			if(val.length()>0)
			{
				try
				{
					// The driver key is read up to the first ':' and the database up from the last
					// ':'. A value without ':' throws here and leaves the form as it was.
					String drv=val.substring(0, val.indexOf(":"));
					String url=val.substring(val.indexOf(":")+1, val.lastIndexOf(":"));
					String nme=val.substring(val.lastIndexOf(":")+1);
					getEfName().setText(sel);
					getEfDatabase().setText(nme);
					// The combos get the stored driver and URL values, not their keys. Setting
					// them can fire the combos' action listeners, which mark the form changed;
					// setChanged(false) below resets that.
					getCmbDriver().setSelectedItem(p.tryGet(drv, "", "jdbc.drivers"));
					getCmbUrl().setSelectedItem(p.tryGet(url, "", "jdbc.urls"));
					setChanged(false);
					// Stored only after a successful load, so a failed or cancelled save goes back
					// to the last entry actually shown.
					iLastSelection=getLstAvailable().getSelectedIndex();
					getBtnRemove().setEnabled(true);
				}
				catch(Exception e)
				{
				}
			}
		}
	}

	private void fillAvailableList()
	{
		SPreferences p=SApplication.getSystemPrefs();
		DefaultListModel lm=(DefaultListModel)getLstAvailable().getModel();
		// Selection is cleared before the model is emptied. The resulting selection event finds no
		// selected value and loads nothing.
		if(getLstAvailable().getSelectedIndex()>=0)
			getLstAvailable().clearSelection();
		try
		{
			//Remove all elements from the list model
			lm.removeAllElements();
			//Get all keys in the jdbc.databases section
			List<String> keys=p.keyList("jdbc.databases");
			//Add all elements in the keys list into the list model
			Iterator<String> it=keys.iterator();
			while(it.hasNext())
			{
				lm.addElement(it.next()); //Adding only the name (key value)
			}
		}
		catch(SPreferencesException e)
		{
			// A read failure shows up as a single list entry holding the error message.
			lm.addElement(e.getMessage());
		}
	}

	private void fillCmb(JComboBox cmb, String section)
	{
		SPreferences p=SApplication.getSystemPrefs();
		cmb.removeAllItems();
		try
		{
			//Get all keys in the section
			List<String> keys=p.keyList(section);
			//Add the values of all keys into the combo box, not the keys
			Iterator<String> it=keys.iterator();
			while(it.hasNext())
			{
				// The combo lists the stored values. applyChanges maps a chosen value back to its
				// key through findPrefsKeyFor.
				cmb.addItem(p.get(it.next(), section));
			}
		}
		catch(SPreferencesException e)
		{
			// A read failure becomes the only combo item.
			cmb.addItem(e.getMessage());
		}
	}

	private void fillCmbDriver()
	{
		fillCmb(getCmbDriver(), "jdbc.drivers");
	}

	private void fillCmbUrl()
	{
		fillCmb(getCmbUrl(), "jdbc.urls");
	}

	private void okPressed()
	{
		try
		{
			// OK writes the entry shown as Apply does, and a loaded one again; incomplete edits
			// keep the dialog open, and an empty form is not written.
			if(getBtnApply().isEnabled()||!isChanged()&&getEfName().getText().length()>0)
				applyChanges();
			else if(isChanged())
				return;
			dispose();
		}
		catch(SPreferencesException e)
		{
			e.printStackTrace();
		}
	}

	private void initialize()
	{
		setName("Connections");
		setContentPane(getScpneMain());
		setTitle("Edit connections");
		pack();
		setSize(370, 250);

		getEfName().requestFocus();

		fillAvailableList();
		fillCmbDriver();
		fillCmbUrl();

		// Filling the list and combos can mark the form changed. This reset keeps the first
		// selection from asking to save.
		setChanged(false);
		if(getLstAvailable().getModel().getSize()>0)
			getLstAvailable().setSelectedIndex(0);

		// Reset again for when the list is empty or the first entry could not be loaded.
		setChanged(false);

	}

	/**
	 * This method initializes scpneMain
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getScpneMain()
	{
		if(scpneMain==null)
		{
			scpneMain=new JScrollPane();
			scpneMain.setViewportView(getPnlContent());
		}
		return scpneMain;
	}

	/**
	 * This method initializes pnlContent
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlContent()
	{
		if(pnlContent==null)
		{
			pnlContent=new JPanel();
			pnlContent.setLayout(new BorderLayout());
			pnlContent.add(getPnlClientArea(), BorderLayout.CENTER);
			pnlContent.add(getTbStandard(), BorderLayout.SOUTH);
		}
		return pnlContent;
	}

	/**
	 * This method initializes pnlClientArea
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlClientArea()
	{
		if(pnlClientArea==null)
		{
			pnlClientArea=new JPanel();
			BorderLayout pnlClientAreaLayout=new BorderLayout();
			pnlClientArea.setLayout(pnlClientAreaLayout);
			pnlClientArea.add(getScpneAvailable(), BorderLayout.WEST);
			pnlClientArea.add(getPnlSelected(), BorderLayout.CENTER);
		}
		return pnlClientArea;
	}

	/**
	 * This method initializes tbStandard
	 * 
	 * @return javax.swing.JToolBar
	 */
	private JToolBar getTbStandard()
	{
		if(tbStandard==null)
		{
			tbStandard=new JToolBar();
			tbStandard.add(getBtnOk());
			tbStandard.add(getBtnCancel());
			tbStandard.add(getBtnApply());
			tbStandard.add(getBtnRemove());
			tbStandard.add(getBtnCleanIni());
		}
		return tbStandard;
	}

	/**
	 * This method initializes btnOk
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnOk()
	{
		if(btnOk==null)
		{
			btnOk=new JButton();
			btnOk.setText("OK");
			btnOk.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent evt)
				{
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
	private JButton getBtnCancel()
	{
		if(btnCancel==null)
		{
			btnCancel=new JButton();
			btnCancel.setText("Cancel");
			btnCancel.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent evt)
				{
					// Closes without saving pending edits.
					dispose();
				}
			});
		}
		return btnCancel;
	}

	/**
	 * This method initializes scpneAvailable
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getScpneAvailable()
	{
		if(scpneAvailable==null)
		{
			scpneAvailable=new JScrollPane();
			scpneAvailable.setViewportView(getLstAvailable());
		}
		return scpneAvailable;
	}

	/**
	 * This method initializes lstAvailable
	 * 
	 * @return javax.swing.JList
	 */
	private JList getLstAvailable()
	{
		if(lstAvailable==null)
		{
			lstAvailable=new JList();
			lstAvailable.setModel(new DefaultListModel());
			lstAvailable.addListSelectionListener(new javax.swing.event.ListSelectionListener()
			{
				public void valueChanged(javax.swing.event.ListSelectionEvent e)
				{
					// Every selection change, including those made by the code, goes through
					// listItemSelected.
					listItemSelected();
				}
			});
		}
		return lstAvailable;
	}

	/**
	 * This method initializes pnlSelected
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlSelected()
	{
		if(pnlSelected==null)
		{
			GridBagConstraints gbcLblName=new GridBagConstraints();
			gbcLblName.gridx=0;
			gbcLblName.gridy=0;
			GridBagConstraints gbcEfName=new GridBagConstraints();
			gbcEfName.fill=GridBagConstraints.BOTH;
			gbcEfName.gridy=0;
			gbcEfName.weightx=1.0;
			gbcEfName.gridx=1;
			GridBagConstraints gbcLblDatabase=new GridBagConstraints();
			gbcLblDatabase.gridx=0;
			gbcLblDatabase.gridy=1;
			GridBagConstraints gbcEfDatabase=new GridBagConstraints();
			gbcEfDatabase.fill=GridBagConstraints.BOTH;
			gbcEfDatabase.gridy=1;
			gbcEfDatabase.weightx=1.0;
			gbcEfDatabase.gridx=1;
			GridBagConstraints gbcLblDriver=new GridBagConstraints();
			gbcLblDriver.gridx=0;
			gbcLblDriver.gridy=2;
			GridBagConstraints gbcCmbDriver=new GridBagConstraints();
			gbcCmbDriver.fill=GridBagConstraints.BOTH;
			gbcCmbDriver.gridy=2;
			gbcCmbDriver.weightx=1.0;
			gbcCmbDriver.gridx=1;
			GridBagConstraints gbcLblUrl=new GridBagConstraints();
			gbcLblUrl.gridx=0;
			gbcLblUrl.gridy=3;
			GridBagConstraints gbcCmbUrl=new GridBagConstraints();
			gbcCmbUrl.fill=GridBagConstraints.BOTH;
			gbcCmbUrl.gridy=3;
			gbcCmbUrl.weightx=1.0;
			gbcCmbUrl.gridx=1;
			lblDatabase=new JLabel();
			lblDatabase.setText("Database");
			lblName=new JLabel();
			lblName.setText("Name");
			lblDriver=new JLabel();
			lblDriver.setText("Driver");
			lblUrl=new JLabel();
			lblUrl.setText("URL");
			pnlSelected=new JPanel();
			pnlSelected.setLayout(new GridBagLayout());
			pnlSelected.add(lblName, gbcLblName);
			pnlSelected.add(lblDatabase, gbcLblDatabase);
			pnlSelected.add(lblDriver, gbcLblDriver);
			pnlSelected.add(lblUrl, gbcLblUrl);
			pnlSelected.add(getEfName(), gbcEfName);
			pnlSelected.add(getEfDatabase(), gbcEfDatabase);
			pnlSelected.add(getCmbDriver(), gbcCmbDriver);
			pnlSelected.add(getCmbUrl(), gbcCmbUrl);
		}
		return pnlSelected;
	}

	/**
	 * This method initializes efName
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getEfName()
	{
		if(efName==null)
		{
			efName=new JTextField();
			efName.addKeyListener(new java.awt.event.KeyAdapter()
			{
				public void keyTyped(java.awt.event.KeyEvent e)
				{
					// Any typed key marks the form changed, once it reached the text; the database
					// field and both editable combos do the same.
					SwingUtilities.invokeLater(() -> setChanged(true));
				}
			});
			SActiveColorManager.handleActiveColorFor(efName);
		}
		return efName;
	}

	/**
	 * This method initializes cmbDriver
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCmbDriver()
	{
		if(cmbDriver==null)
		{
			cmbDriver=new JComboBox();
			cmbDriver.setPreferredSize(new java.awt.Dimension(20, 20));
			// Editable, so a driver not yet stored can be typed in; applyChanges then gives it a
			// new key.
			cmbDriver.setEditable(true);
			cmbDriver.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			cmbDriver.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					setChanged(true);
				}
			});
			cmbDriver.getEditor().getEditorComponent().addKeyListener(new java.awt.event.KeyAdapter()
			{
				public void keyTyped(java.awt.event.KeyEvent e)
				{
					// The typed key reaches the text after the listeners.
					SwingUtilities.invokeLater(() -> setChanged(true));
				}
			});
			SActiveColorManager.handleActiveColorFor(cmbDriver);
		}
		return cmbDriver;
	}

	/**
	 * This method initializes cmbUrl
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCmbUrl()
	{
		if(cmbUrl==null)
		{
			cmbUrl=new JComboBox();
			cmbUrl.setPreferredSize(new java.awt.Dimension(20, 20));
			cmbUrl.setEditable(true);
			cmbUrl.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			cmbUrl.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					setChanged(true);
				}
			});
			cmbUrl.getEditor().getEditorComponent().addKeyListener(new java.awt.event.KeyAdapter()
			{
				public void keyTyped(java.awt.event.KeyEvent e)
				{
					// The typed key reaches the text after the listeners.
					SwingUtilities.invokeLater(() -> setChanged(true));
				}
			});
			SActiveColorManager.handleActiveColorFor(cmbUrl);
		}
		return cmbUrl;
	}

	/**
	 * This method initializes efDatabase
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getEfDatabase()
	{
		if(efDatabase==null)
		{
			efDatabase=new JTextField();
			efDatabase.addKeyListener(new java.awt.event.KeyAdapter()
			{
				public void keyTyped(java.awt.event.KeyEvent e)
				{
					// The typed key reaches the text after the listeners.
					SwingUtilities.invokeLater(() -> setChanged(true));
				}
			});
			SActiveColorManager.handleActiveColorFor(efDatabase);
		}
		return efDatabase;
	}

	/**
	 * This method initializes btnApply
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnApply()
	{
		if(btnApply==null)
		{
			btnApply=new JButton();
			btnApply.setText("Apply");
			btnApply.setMnemonic(KeyEvent.VK_UNDEFINED);
			btnApply.setEnabled(false);
			btnApply.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					try
					{
						applyChanges();
					}
					catch(SPreferencesException e1)
					{
						e1.printStackTrace();
					}
				}
			});
		}
		return btnApply;
	}

	/**
	 * This method initializes btnRemove
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnRemove()
	{
		if(btnRemove==null)
		{
			btnRemove=new JButton();
			btnRemove.setText("Remove");
			btnRemove.setEnabled(false);
			btnRemove.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					try
					{
						removeSelected();
					}
					catch(SPreferencesException e1)
					{
						e1.printStackTrace();
					}
				}
			});
		}
		return btnRemove;
	}

	/**
	 * This method initializes btnCleanIni
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnCleanIni()
	{
		if(btnCleanIni==null)
		{
			btnCleanIni=new JButton();
			btnCleanIni.setText("Clean INI");
			btnCleanIni.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					try
					{
						cleanIni();
					}
					catch(SPreferencesException e1)
					{
						e1.printStackTrace();
					}
				}
			});
		}
		return btnCleanIni;
	}

}
