/*
 * Dispatches the File menu items by identity to open, header view, save, print and exit. The shown
 * product is known through two fields set by SPDisplayTool.update: the Fits object only marks that
 * something is shown, and fitsList holds the FITSInterface files that header view and save walk
 * through. Open hands the owner a fresh one-file list, and the header dialog is built once and
 * reused.
 */
package spdt;

import fits.Fits;

import guiElements.ComponentFactory;

import ida.interfaces.FileDialogAble;
import ida.interfaces.MenuItemAble;
import ida.interfaces.TextAreaAble;

import image.DisplaysFitsFiles;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Vector;

import jipa.fits.FITSFile;
import jipa.fits.FITSInterface;

import nom.tam.fits.BasicHDU;

/**
 * Listens to the File menu: Open reads a FITS file and hands it to the owner, View FITS header
 * lists the header cards of the shown product's files, Save writes those files unchanged, Print
 * prints the owner's view and Exit closes the window.
 */
public class FileMenuActionListener implements ActionListener {
    private DisplaysFitsFiles owner;
    private TextAreaAble status;
    private MenuItemAble exitItem, headItem, openItem, printItem, saveItem;
    private FileDialogAble openDialog, saveDialog;
    /**
     * Used only to tell whether a product is shown; print checks it directly, and header view and
     * save check it through files().
     */
    private Fits fits;
    /** The files of the product shown, as SPDisplayTool hands them in. */
    private Vector fitsList;
    /**
     * Created on the first header view and reused afterwards, with headerText as its only child.
     */
    private Dialog headerDialog;
    private TextArea headerText;

    public FileMenuActionListener(DisplaysFitsFiles owner, TextAreaAble status) {
        this.owner = owner;
        this.status = status;
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == openItem) open();
        else if (source == headItem) viewHeader();
        else if (source == saveItem) save();
        else if (source == printItem) {
            if (fits == null) status.setText("There is no product to print.");
            else owner.print();
        }
        else if (source == exitItem) {
            // The window is disposed in every case; the JVM is ended only when the owner reports
            // that it runs as an application.
            owner.dispose();
            if (owner.isApplication()) System.exit(0);
        }
    }

    /**
     * The open dialog exists only in the stand-alone program. A file that is not FITS leaves its
     * status text in the status area and nothing is displayed.
     */
    private void open() {
        if (openDialog == null) {
            status.setText("Open is only available in the stand-alone program.");
            return;
        }
        openDialog.setVisible(true);
        // A null file name means the dialog was cancelled.
        if (openDialog.getFile() == null) return;
        FITSInterface file = new FITSFile(new File(openDialog.getDirectory(), openDialog.getFile()));
        // The reader's status text is shown even when the read succeeds.
        status.setText(file.getStatus().getText());
        // A status severity of 4 stops the load before the owner is touched, so the product
        // already shown stays.
        if (file.getStatus().getSeverity() == 4) return;
        Vector list = new Vector();
        list.addElement(file);
        owner.resetForNewProduct();
        owner.display(list);
    }

    /** The shown product's files; null when nothing is shown. */
    private Vector files() {
        // fitsList stays hidden until setFits has given a non-null Fits, so a list without a
        // product counts as nothing shown.
        return fits == null ? null : fitsList;
    }

    private void viewHeader() {
        Vector files = files();
        if (files == null || files.isEmpty()) {
            status.setText("There is no product whose header could be shown.");
            return;
        }
        StringBuffer text = new StringBuffer();
        // Every HDU of every file gets a block headed by the file name and the HDU's zero-based
        // index, with one header card per line, then an empty line.
        for (int i = 0; i < files.size(); i++) {
            FITSInterface file = (FITSInterface) files.elementAt(i);
            BasicHDU[] hdus = file.getHDUs();
            for (int k = 0; k < hdus.length; k++) {
                text.append("File ").append(file.getName()).append(", HDU ").append(k).append(":\n");
                for (Iterator cards = hdus[k].getHeader().iterator(); cards.hasNext(); )
                    text.append(cards.next().toString()).append('\n');
                text.append('\n');
            }
        }
        // The cast below needs the owner to be a Frame; any other DisplaysFitsFiles throws
        // ClassCastException here.
        if (headerDialog == null) {
            // Owned by the tool's frame, so it goes when that frame is disposed or closed.
            headerDialog = new Dialog((Frame) owner);
            headerText = new TextArea("", 30, 82, TextArea.SCROLLBARS_BOTH);
            headerText.setEditable(false);
            headerText.setBackground(Color.white);
            headerText.setFont(new Font("Monospaced", Font.PLAIN, 12));
            headerDialog.add(headerText, BorderLayout.CENTER);
            // Closing only hides the dialog, so the next header view reuses it with new text.
            headerDialog.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    headerDialog.setVisible(false);
                }
            });
            headerDialog.pack();
        }
        // The title names only the first file, even when several files are listed.
        headerDialog.setTitle("FITS header - " + ((FITSInterface) files.firstElement()).getName());
        headerText.setText(text.toString());
        headerText.setCaretPosition(0);
        headerDialog.setVisible(true);
        headerDialog.toFront();
    }

    /**
     * Writes each file of the shown product as it was read. One file goes to the chosen path;
     * several are numbered after it: sky.fits gives sky-1.fits, sky-2.fits, ...
     */
    private void save() {
        Vector files = files();
        if (files == null || files.isEmpty()) {
            status.setText("There is no product to save.");
            return;
        }
        // Created on the first save and kept for later ones; this cast also needs the owner to be
        // a Frame.
        if (saveDialog == null)
            saveDialog = ComponentFactory.createFileDialog((Frame) owner, "Survey Product Display Tool - Save", FileDialog.SAVE);
        saveDialog.setVisible(true);
        if (saveDialog.getFile() == null) return;
        File target = new File(saveDialog.getDirectory(), saveDialog.getFile());
        String written = "";
        for (int i = 0; i < files.size(); i++) {
            File out = target;
            if (files.size() > 1) {
                String name = target.getName();
                // A name with no dot, or whose only dot is its first character, gets the number at
                // its end: sky gives sky-1, and .fits gives .fits-1.
                int dot = name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length();
                out = new File(target.getParentFile(), name.substring(0, dot) + "-" + (i + 1) + name.substring(dot));
            }
            // The stream is closed in finally even when write throws; an IOException from either
            // call goes to the catch below.
            try {
                OutputStream stream = new FileOutputStream(out);
                try {
                    ((FITSInterface) files.elementAt(i)).write(stream);
                } finally {
                    stream.close();
                }
            } catch (IOException e) {
                status.setText("Cannot save " + out + ": " + e.getMessage());
                // The first failure ends the save: files before it stay written, files after it
                // are not tried, and the status names only the failed path.
                return;
            }
            // Full paths are joined with commas, e.g. "dir/sky-1.fits, dir/sky-2.fits", for the
            // final status line.
            written += (i > 0 ? ", " : "") + out;
        }
        status.setText("Saved to " + written + ".");
    }

    public void setFileMenuExit(MenuItemAble item) {
        exitItem = item;
    }

    public void setFileMenuHead(MenuItemAble item) {
        headItem = item;
    }

    public void setFileMenuOpen(MenuItemAble item) {
        openItem = item;
    }

    public void setFileMenuPrint(MenuItemAble item) {
        printItem = item;
    }

    public void setFileMenuSave(MenuItemAble item) {
        saveItem = item;
    }

    public void setOpenFileDialog(FileDialogAble dialog) {
        openDialog = dialog;
    }

    /** Called by SPDisplayTool.update once a product has been read and is shown. */
    public void setFits(Fits fits) {
        this.fits = fits;
    }

    /** Called by SPDisplayTool.update with the files of the product read. */
    public void setFitsList(Vector list) {
        fitsList = list;
    }
}
