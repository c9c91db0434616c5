package sql.lock;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

import galdadex.SFrame;

/**
 * Frame showing one message text in a scrollable text area, with Close and Answer buttons in a
 * toolbar below.
 */
public class SDSMessageView extends SFrame
{
private static final long serialVersionUID = 1L;
private JScrollPane scpneMainScrollPane = null;

private JPanel pnlContent = null;
private JToolBar tbStandard = null;
private JPanel pnlClientArea = null;
private JButton btnClose = null;
private JButton btnAnswer = null;
private JScrollPane scpneMessage = null;
private JTextArea taMessage = null;
private SDSMessageEvent iMessage = null;

/**
 * This is the default constructor
 */
public SDSMessageView() {
	super();
	initialize();
}

/**
 * This method initializes this
 */
private void initialize() {
    this.setSize(354, 264);
    // The whole content sits in a scroll pane, so a window smaller than its content still reaches
    // the toolbar.
    this.setContentPane(getScpneMainScrollPane());
    this.setTitle("Message");
}

/**
 * This method initializes scpneMainScrollPane	
 * 	
 * @return javax.swing.JScrollPane	
 */
private JScrollPane getScpneMainScrollPane() {
	// Each getter creates its component once and returns the same instance afterwards, so building
	// the layout twice would not duplicate widgets.
	if (scpneMainScrollPane == null) {
		scpneMainScrollPane = new JScrollPane();
		scpneMainScrollPane.setViewportView(getPnlContent());
	}
	return scpneMainScrollPane;
}

/**
 * This method initializes pnlContent	
 * 	
 * @return javax.swing.JPanel	
 */
private JPanel getPnlContent() {
	if (pnlContent == null) {
		pnlContent = new JPanel();
		pnlContent.setLayout(new BorderLayout());
		pnlContent.add(getPnlClientArea(), BorderLayout.CENTER);
		// The toolbar takes its preferred height at the bottom; the client area fills what
		// remains.
		pnlContent.add(getTbStandard(), BorderLayout.SOUTH);
	}
	return pnlContent;
}

/**
 * This method initializes tbStandard	
 * 	
 * @return javax.swing.JToolBar	
 */
private JToolBar getTbStandard() {
	if (tbStandard == null) {
		tbStandard = new JToolBar();
		tbStandard.add(getBtnClose());
		tbStandard.add(getBtnAnswer());
	}
	return tbStandard;
}

/**
 * This method initializes pnlClientArea	
 * 	
 * @return javax.swing.JPanel	
 */
private JPanel getPnlClientArea() {
	if (pnlClientArea == null) {
		GridBagConstraints gbcMessage = new GridBagConstraints();
		// Fill BOTH with weights of 1.0 makes the message pane take all the space of the client
		// area. With zero weights it would stay at preferred size, centred.
		gbcMessage.fill = GridBagConstraints.BOTH;
		gbcMessage.weighty = 1.0;
		gbcMessage.weightx = 1.0;
		pnlClientArea = new JPanel();
		pnlClientArea.setLayout(new GridBagLayout());
		pnlClientArea.add(getScpneMessage(), gbcMessage);
	}
	return pnlClientArea;
}

/**
 * This method initializes btnClose	
 * 	
 * @return javax.swing.JButton	
 */
private JButton getBtnClose() {
	if (btnClose == null) {
		btnClose = new JButton();
		btnClose.setText("Close");
		btnClose.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				dispose();
			}
		});
	}
	return btnClose;
}

/**
 * This method initializes btnAnswer	
 * 	
 * @return javax.swing.JButton	
 */
private JButton getBtnAnswer() {
	if (btnAnswer == null) {
		btnAnswer = new JButton();
		btnAnswer.setText("Answer");
		btnAnswer.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				sendAnswer();
			}
		});
	}
	return btnAnswer;
}

/**
 * Sends the text of the text area back to the sender of the message shown, then closes.
 */
private void sendAnswer() {
	try {
		SDSMessageSnooper.sendMessage(iMessage.getConnection(), iMessage.getUserFrom(),
				SDSMessageSnooper.TEXTMESSAGE, getTaMessage().getText());
		dispose();
	} catch (SQLException e) {
		e.printStackTrace();
	}
}

/**
 * @param message the message shown, which Answer replies to
 */
public void setMessage(SDSMessageEvent message) {
	iMessage = message;
}

/**
 * This method initializes scpneMessage	
 * 	
 * @return javax.swing.JScrollPane	
 */
private JScrollPane getScpneMessage() {
	if (scpneMessage == null) {
		scpneMessage = new JScrollPane();
		scpneMessage.setViewportView(getTaMessage());
	}
	return scpneMessage;
}

/**
 * This method initializes taMessage	
 * 	
 * @return javax.swing.JTextArea	
 */
public JTextArea getTaMessage() {
	// Public so callers can set the text before showing the frame, as
	// SDSMessageSnooper.showMessage does.
	if (taMessage == null) {
		taMessage = new JTextArea();
	}
	return taMessage;
}

}
