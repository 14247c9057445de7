/*
 * Exposes AWT's FileDialog through FileDialogAble, passing owner, title and mode (FileDialog.LOAD
 * or SAVE) on unchanged.
 */
package guiElements;

import ida.interfaces.FileDialogAble;

import java.awt.FileDialog;
import java.awt.Frame;

/** A modal dialog choosing a file. */
public class LFileDialog extends FileDialog implements FileDialogAble {

    public LFileDialog(Frame owner, String title, int mode) {
        super(owner, title, mode);
    }
}
