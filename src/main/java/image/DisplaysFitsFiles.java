package image;

import java.util.Vector;

/**
 * A window that displays products read from FITS files; the File menu listener works on its owner
 * through these methods.
 */
public interface DisplaysFitsFiles {

    /** Reads and shows the product held in the list of jipa.fits.FITSInterface files. */
    void display(Vector fitsList);

    /** Resets the view before a new product is displayed. */
    void resetForNewProduct();

    /** Prints the image or spectrum shown. */
    void print();

    /** True for the stand-alone program, which ends when its window is closed. */
    boolean isApplication();

    /** Closes the window. */
    void dispose();
}
