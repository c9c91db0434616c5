/*
 * Builds a 522 by 348 frame whose content is a scroll pane wrapping one panel, with an empty
 * GridBagLayout client area in the center and a toolbar holding an OK button along the bottom.
 * Every part is made lazily by its getter on the first call and then cached, so each getter always
 * returns the same instance. The constructor sets off this chain by installing the scroll pane.
 * Callers add their content through the public main panel and toolbar getters.
 */
package galdadex;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class SFrameWithToolbar extends SFrame {

			private static final long serialVersionUID = 1L;
			private JScrollPane scpneMain = null;
			private JPanel pnlMain = null;
			private JToolBar tbMain = null;
			private JPanel pnlClientArea = null;
			private JButton btnOk = null;
		 
				
			/**
			 * This is the default constructor
			 */
			public SFrameWithToolbar() {
				super();
				// Called after super(), when SFrame's preferences and subwindow handling are
				// already in place.
				initialize();
			}

			/**
			 * This method initializes this
			 */
			private void initialize() {
				this.setSize(new Dimension(522, 348));
		   // The panel is placed inside the scroll pane, so shrinking the frame below the panel's
		   // preferred size brings up scroll bars instead of cutting off the toolbar.
		   this.setContentPane(getScpneMain());
		  
		
			}

			/**
			 * This method initializes scpneMain	
			 * 	
			 * @return javax.swing.JScrollPane	
			 */
			private JScrollPane getScpneMain() {
				if (scpneMain == null) {
					scpneMain = new JScrollPane();
					scpneMain.setViewportView(getPnlMain());
				}
				return scpneMain;
			}

			/**
			 * This method initializes pnlMain	
			 * 	
			 * @return javax.swing.JPanel	
			 */
			
		public JPanel getPnlMain() {
				if (pnlMain == null) {
					pnlMain = new JPanel();
					pnlMain.setLayout(new BorderLayout());
					pnlMain.add(getPnlClientArea(), BorderLayout.CENTER);
					// The toolbar keeps its preferred height in SOUTH, and the client area fills
					// the remaining space.
					pnlMain.add(getTbMain(), BorderLayout.SOUTH);
				}
				return pnlMain;
			}

			/**
			 * This method initializes tbMain	
			 * 	
			 * @return javax.swing.JToolBar	
			 */
		public JToolBar getTbMain() {
				if (tbMain == null) {
					tbMain = new JToolBar();
					tbMain.add(getBtnOk());
				}
				return tbMain;
			}

			/**
			 * This method initializes pnlClientArea	
			 * 	
			 * @return javax.swing.JPanel	
			 */
			private JPanel getPnlClientArea() {
				if (pnlClientArea == null) {
					pnlClientArea = new JPanel();
					pnlClientArea.setLayout(new GridBagLayout());
				}
				return pnlClientArea;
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
				}
				return btnOk;
			}
			
}
