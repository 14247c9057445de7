/*
 * Holds a continuous image position, and optionally the image's projection parameters. With those
 * parameters, toCoordinates turns the pixel offset from the reference pixel into tangent-plane
 * coordinates through rotation and step, then deprojects them gnomonically onto the sky. x and y
 * are public and set after construction, as Coordinates.toPixel does. A pixel with no reference
 * gives null.
 */
package coordinates;

/**
 * A continuous position on an image, unzoomed, x from the left and y downward. The centre of the
 * top-left pixel is (1,1), so x is the FITS column number and the FITS row number is the image
 * height + 1 - y. A pixel built with a reference converts itself to the sky with the gnomonic
 * (TAN) projection.
 */
public class Pixel {
    public double x, y;
    private Coordinates reference;
    private double rotation;
    private Pixel referencePixel;
    private double[] step;

    public Pixel() {
    }

    public Pixel(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * @param reference
     *            the sky position of the reference pixel
     * @param rotation
     *            the rotation of the sky axes on the image, degrees, counter-clockwise as seen on
     *            the screen (360 - CROTA2)
     * @param referencePixel
     *            the reference pixel in this class's frame
     * @param step
     *            degrees per pixel along x and along the FITS y axis (CDELT1, CDELT2)
     */
    public Pixel(Coordinates reference, double rotation, Pixel referencePixel, double[] step) {
        this.reference = reference;
        this.rotation = rotation;
        this.referencePixel = referencePixel;
        this.step = step;
    }

    /**
     * The sky position of this pixel, RA in 0..2 pi; null without a reference.
     */
    public Coordinates toCoordinates() {
        if (reference == null)
            return null;
        double t = Math.toRadians(rotation);
        // dy is reversed so that it grows upward, in the direction of the FITS y axis.
        double dx = x - referencePixel.x, dy = referencePixel.y - y;
        // The offsets are rotated and scaled by step, then converted to radians for the
        // deprojection. For example, with rotation 0, step {0.001, 0.001} and dx 10, xi is 0.01
        // degrees.
        double xi = Math.toRadians(step[0] * Math.cos(t) * dx + step[1] * Math.sin(t) * dy);
        double eta = Math.toRadians(-step[0] * Math.sin(t) * dx + step[1] * Math.cos(t) * dy);
        double ra0 = reference.getRaRadians(), dec0 = reference.getDecRadians();
        double den = Math.cos(dec0) - eta * Math.sin(dec0);
        // atan2 keeps the correct quadrant even when den is zero or negative.
        double ra = ra0 + Math.atan2(xi, den);
        double dec = Math.atan2(Math.sin(dec0) + eta * Math.cos(dec0), Math.sqrt(xi * xi + den * den));
        // Java's % keeps the sign, so a negative result is moved up by 2 pi. For example, -0.001
        // becomes 2 pi - 0.001.
        ra = ra % (2 * Math.PI);
        if (ra < 0)
            ra += 2 * Math.PI;
        // Finite xi and eta always deproject to less than 90 degrees from the reference, which
        // keeps toPixel's divisor positive.
        return new Coordinates(ra, dec, reference, rotation, referencePixel, step);
    }
}
