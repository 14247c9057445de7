/*
 * A Vector of images; getSize returns the element count.
 */
package image;

import java.util.Vector;

/**
 * The images of a multi-wavelength product, one <code>Image</code> per wavelength.
 */
public class MultiWavelength extends Vector {
    public int getSize() {
        return size();
    }
}
