/*
 * Keeps raster points in an untyped Vector; getSize only returns the element count.
 */
package spectrum;

import java.util.Vector;

/**
 * A raster map: one RasterPoint, holding its own spectrum, per (line, point) position.
 */
public class RasterMap extends Vector {

    public int getSize() {
        return size();
    }
}
