/*
 * The file dialog methods used; setVisible(true) returns once the modal dialog closes, after which
 * getFile and getDirectory hold the choice.
 */
package ida.interfaces;

/** A modal dialog choosing a file. */
public interface FileDialogAble {
    void setVisible(boolean b);
    /** The chosen file's name, or null when the dialog was cancelled. */
    String getFile();
    String getDirectory();
}
