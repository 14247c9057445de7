/*
 * Builds an AWT dialog with one label per line of SPDTVersion's about text above a centred OK
 * button. Both the button and the window's close box dispose of the dialog, and the dialog is
 * sized and placed over its owner before it is shown.
 */
package spdt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Shows the version, release date and help desk address of the tool, one line a label, with an
 * OK button that closes the dialog.
 */
public class AboutDialog extends Dialog {

    public AboutDialog(Frame owner, boolean modal) {
        super(owner, "About", modal);
        setLayout(new BorderLayout());
        Panel text = new Panel(new GridLayout(0, 1));
        // GridLayout(0, 1) makes a single column with as many rows as there are lines, so adding
        // lines to the text needs no layout change.
        String[] lines = new SPDTVersion().getAboutArchive().split("\n");
        for (int i = 0; i < lines.length; i++)
            text.add(new Label(lines[i]));
        add("Center", text);
        Panel buttons = new Panel(new FlowLayout());
        Button ok = new Button("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        buttons.add(ok);
        add("South", buttons);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });
        // pack comes first so that setLocationRelativeTo centres the dialog at its final size.
        pack();
        setLocationRelativeTo(owner);
    }
}
