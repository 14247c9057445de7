/*
 * Compares each event source with tool.aboutMenuItem, so the listener can be shared with other
 * items, and builds a new AboutDialog over the frame on every click.
 */
package spdt;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the About dialog for the frame it is given.
 */
class AboutActionListener implements ActionListener
{
	private final SPDisplayTool tool;
	Frame frame;

	public AboutActionListener(SPDisplayTool tool, Frame owner) {
		this.tool = tool;
	    frame = owner;

	}
	public void actionPerformed(ActionEvent e) {
		// Only the about item is handled; the dialog is modal, and any exception from it is
		// ignored.
		if (e.getSource() == tool.aboutMenuItem) {
			try {
            	AboutDialog aboutDlg = new AboutDialog(frame, true); // parent, modality
	            // On a modal dialog this call blocks until the dialog is closed.
	            aboutDlg.setVisible(true);
            }
        	catch (Exception ex) { ; }
		}
	}
}
