/*
 * Holds one product plane with the header keys it needs, finds the finite minimum and maximum once
 * at construction, and turns the values into an RGB image through a ColorPallete on request.
 * getImage(ColorPallete) renders, caches the result and remembers the pallete; getImage() renders
 * lazily with that pallete. Rows are flipped both when rendering and in getFlux, so callers use
 * top-down positions throughout.
 */
package image;

import coordinates.Coordinates;
import coordinates.Pixel;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import nom.tam.fits.Header;

import pallete.ColorPallete;

/**
 * An image of a product: its data (data[j][i] is FITS row j, column i, row 0 drawn at the
 * bottom, undefined values NaN), its world coordinates (CRVAL, CRPIX, CDELT, CROTA2, a gnomonic
 * projection) and its wavelength (WAVELENG), rendered through a <code>ColorPallete</code>.
 */
public class Image {
    /** The colour of undefined (NaN) pixels. */
    public static final int UNDEFINED_COLOR = 0xffffff;
    private final double[][] data;
    private final int width, height;
    /**
     * NaN until a finite value is seen; both stay NaN when no value is finite.
     */
    private double min = Double.NaN, max = Double.NaN;
    private final Coordinates reference;
    private final Pixel referencePixel;
    private final double rotation, wavelength;
    private final double[] step;
    private ColorPallete pallete;
    private java.awt.Image image;

    public Image(Header header, double[][] data, ColorPallete pallete) {
        this.data = data;
        this.pallete = pallete;
        height = data.length;
        // The width is taken from row 0; rows of other lengths are caught only when rendering.
        width = height == 0 ? 0 : data[0].length;
        for (int j = 0; j < height; j++)
            for (int i = 0; i < data[j].length; i++) {
                double v = data[j][i];
                if (Double.isFinite(v)) {
                    // The negated test also holds while min is still NaN, so the first finite
                    // value seeds both bounds.
                    min = !(min <= v) ? v : min;
                    max = !(max >= v) ? v : max;
                }
            }
        // CRVAL is read in degrees and kept in radians; both keys are needed, else there is no
        // reference.
        reference = header.containsKey("CRVAL1") && header.containsKey("CRVAL2") ? new Coordinates(Math.toRadians(header.getDoubleValue("CRVAL1")), Math.toRadians(header
                .getDoubleValue("CRVAL2"))) : null;
        // FITS y runs upward from the bottom row; Pixel y runs downward from the top one
        referencePixel = new Pixel(header.getDoubleValue("CRPIX1", 0), height + 1 - header.getDoubleValue("CRPIX2", 0));
        step = new double[] { header.getDoubleValue("CDELT1", 1), header.getDoubleValue("CDELT2", 1) };
        rotation = header.getDoubleValue("CROTA2", 0);
        wavelength = header.getDoubleValue("WAVELENG", 0);
    }

    /**
     * The last rendered image, rendered with the pallete given at construction if none yet; null
     * when it cannot be rendered.
     */
    public java.awt.Image getImage() {
        if (image == null && pallete != null) {
            try {
                // A rendering failure is swallowed here and reported as null.
                getImage(pallete);
            } catch (ImageException e) {
                return null;
            }
        }
        return image;
    }

    /**
     * Renders the data through the pallete: linear from the data minimum to maximum, or by rank
     * when histogram equalisation is on.
     */
    public java.awt.Image getImage(ColorPallete p) throws ImageException {
        if (p == null || width == 0)
            throw new ImageException("The image has no data or no colour pallete.");
        // The pallete must give at least 256 colours, since f from 0 to 1 maps to index 0 to 255.
        int[] colors = p.getColors(), rgb = new int[width * height];
        double[] sorted = null;
        int first = 0;
        if (p.isHistogramEq()) {
            sorted = finiteValuesSorted();
            // first counts the copies of the smallest value, so the minimum maps to colour 0.
            first = sorted.length == 0 ? 0 : countNotAbove(sorted, sorted[0]);
        }
        for (int j = 0; j < height; j++) {
            if (data[j].length != width)
                throw new ImageException("The image rows differ in length.");
            for (int i = 0; i < width; i++) {
                double v = data[j][i], f;
                if (!Double.isFinite(v)) {
                    // Row j goes to output row height-1-j, putting FITS row 0 at the bottom.
                    rgb[(height - 1 - j) * width + i] = UNDEFINED_COLOR;
                    continue;
                }
                if (sorted != null) {
                    // fraction of the values not above v, the minimum's share taken as 0
                    f = sorted.length == first ? 0 : (countNotAbove(sorted, v) - first) / (double)(sorted.length - first);
                } else
                    f = max == min ? 0 : (v - min) / (max - min);
                rgb[(height - 1 - j) * width + i] = colors[(int)Math.round(f * 255)];
            }
        }
        try {
            BufferedImage b = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            b.setRGB(0, 0, width, height, rgb, 0, width);
            image = b;
        } catch (OutOfMemoryError e) {
            throw new ImageException("Not enough memory to display the image.");
        }
        // Set only after a successful render, so getImage() afterwards returns this image.
        pallete = p;
        return image;
    }

    /** The finite values of the data, in ascending order. */
    private double[] finiteValuesSorted() {
        // Sized for a full rectangle; only the first n entries are filled and copied out.
        double[] values = new double[width * height];
        int n = 0;
        for (int j = 0; j < height; j++)
            for (int i = 0; i < data[j].length; i++)
                if (Double.isFinite(data[j][i]))
                    values[n++] = data[j][i];
        double[] sorted = new double[n];
        System.arraycopy(values, 0, sorted, 0, n);
        Arrays.sort(sorted);
        return sorted;
    }

    private static int countNotAbove(double[] sorted, double v) {
        // Finds the first element above v, whose index is the count not above it: 2 for v = 1 in
        // [1, 1, 2, 3]. The unsigned shift keeps the midpoint right even if lo + hi overflows.
        int lo = 0, hi = sorted.length;
        while (lo < hi) {
            int m = (lo + hi) >>> 1;
            if (sorted[m] <= v)
                lo = m + 1;
            else
                hi = m;
        }
        return lo;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The value at a position (x from the left, y from the top, 0-based, unzoomed); NaN outside
     * the image or where undefined.
     */
    public double getFlux(Pixel p) {
        // floor sends -0.5 to -1, so points just left of or above the image give NaN rather than
        // column or row 0.
        int i = (int)Math.floor(p.x), j = (int)Math.floor(p.y);
        if (i < 0 || j < 0 || i >= width || j >= height)
            return Double.NaN;
        // y 0.3 with height 100 reads data[99], the top FITS row.
        return data[height - 1 - j][i];
    }

    /**
     * CRVAL1/2, null when absent.
     */
    public Coordinates getReferenceCoordinates() {
        return reference;
    }

    /**
     * CRPIX1/2 in the frame of <code>Pixel</code>.
     */
    public Pixel getReferencePixel() {
        // A new Pixel on each call, so changes by callers do not reach the stored one.
        return new Pixel(referencePixel.x, referencePixel.y);
    }

    /**
     * CROTA2, degrees.
     */
    public double getRotation() {
        return rotation;
    }

    /**
     * CDELT1/2, degrees per pixel.
     */
    public double[] getStep() {
        return step.clone();
    }

    /**
     * The reference coordinates, or RA and Dec 0 without them.
     */
    public Coordinates getRaDecValues() {
        return reference != null ? reference : new Coordinates(0, 0);
    }

    /**
     * WAVELENG in micrometres, 0 when absent.
     */
    public double getWavelength() {
        return wavelength;
    }
}
