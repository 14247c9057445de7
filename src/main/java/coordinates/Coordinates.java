/*
 * Holds a sky position in radians and, optionally, the tangent-plane projection of the image it
 * lies on, so that toPixel can map it back to image pixels. Pixel.toCoordinates builds the
 * image-bound form through the package constructor. The public checked constructor rejects
 * positions with no reference, or 90 degrees or more from it, where the projection divisor
 * cosDistance is no longer positive. Equality and hashing use only right ascension and
 * declination, and ignore the image parameters.
 */
package coordinates;

import java.util.Locale;

/**
 * A sky position (right ascension and declination, radians). Built with an image's reference
 * position, rotation, reference pixel and steps it also knows where it falls on that image
 * (gnomonic projection, see <code>Pixel</code>).
 */
public class Coordinates {
    private double ra, dec;
    private Coordinates reference;
    private double rotation;
    private Pixel referencePixel;
    private double[] step;

    /**
     * A plain sky position, with no image.
     */
    public Coordinates(double raRad, double decRad) {
        ra = raRad;
        dec = decRad;
    }

    /**
     * A sky position on the image described by the other arguments (as for <code>Pixel</code>).
     * The last argument is not used.
     * 
     * @throws CoordinatesException
     *             without a reference, or when the position is 90 degrees or more from it
     */
    public Coordinates(double raRad, double decRad, Coordinates reference, double rotation, Pixel referencePixel, double[] step, int system) throws CoordinatesException {
        this(raRad, decRad, reference, rotation, referencePixel, step);
        if (reference == null)
            throw new CoordinatesException("The image has no reference coordinates.");
        // A cosine at or below 1e-10 means an angle of about 90 degrees or more. toPixel divides
        // by this value, so xi and eta would grow without bound or flip sign.
        if (cosDistance(reference) <= 1e-10)
            throw new CoordinatesException("The position is too far from the image centre.");
    }

    /**
     * A sky position on an image, unchecked: Pixel.toCoordinates gives positions that come from
     * the image itself.
     */
    Coordinates(double raRad, double decRad, Coordinates reference, double rotation, Pixel referencePixel, double[] step) {
        this(raRad, decRad);
        this.reference = reference;
        this.rotation = rotation;
        this.referencePixel = referencePixel;
        this.step = step;
    }

    /**
     * Cosine of the angular distance between this position and r, by the spherical law of cosines:
     * 1 at the same point, 0 at 90 degrees apart.
     */
    private double cosDistance(Coordinates r) {
        return Math.sin(r.dec) * Math.sin(dec) + Math.cos(r.dec) * Math.cos(dec) * Math.cos(ra - r.ra);
    }

    /**
     * The pixel of this position on its image (the inverse of <code>Pixel.toCoordinates</code>);
     * null for a plain sky position.
     */
    public Pixel toPixel() {
        if (reference == null)
            return null;
        // Forward gnomonic projection: xi and eta are tangent-plane offsets from the reference,
        // converted to degrees to match the units of step.
        double c = cosDistance(reference), dra = ra - reference.ra;
        double xi = Math.toDegrees(Math.cos(dec) * Math.sin(dra) / c);
        double eta = Math.toDegrees((Math.cos(reference.dec) * Math.sin(dec) - Math.sin(reference.dec) * Math.cos(dec) * Math.cos(dra)) / c);
        double t = Math.toRadians(rotation);
        // The new pixel carries the same image parameters, so calling its toCoordinates gives this
        // position back.
        Pixel p = new Pixel(reference, rotation, referencePixel, step);
        // This undoes the rotation and scaling in Pixel.toCoordinates. y is subtracted because
        // pixel y runs downward while the FITS axis runs upward.
        p.x = referencePixel.x + (Math.cos(t) * xi - Math.sin(t) * eta) / step[0];
        p.y = referencePixel.y - (Math.sin(t) * xi + Math.cos(t) * eta) / step[1];
        return p;
    }

    public double getRaRadians() {
        return ra;
    }

    public double getDecRadians() {
        return dec;
    }

    /**
     * The right ascension as hours, minutes and seconds, e.g. 12h34m56.78s.
     */
    public String getRaString() {
        // Counts hundredths of a second of time: degrees / 15 gives hours, and there are 360000
        // hundredths in an hour. For example, ra = pi gives 12 h, t = 4320000 and 12h00m00.00s.
        // Rounding comes first, so 23h59m59.996s wraps to 00h00m00.00s.
        long full = 24L * 360000, t = Math.round(Math.toDegrees(ra) / 15.0 * 360000) % full;
        // Java's % keeps the sign of its left operand, so a negative right ascension is moved into
        // one full day here.
        if (t < 0)
            t += full;
        return String.format(Locale.US, "%02dh%02dm%05.2fs", t / 360000, t / 6000 % 60, t % 6000 / 100.0);
    }

    /**
     * The declination as signed degrees, minutes and seconds, e.g. +12d34'56.7".
     */
    public String getDecString() {
        // Counts tenths of an arcsecond, 36000 per degree. Rounding before the split means seconds
        // never print as 60.0.
        long t = Math.round(Math.abs(Math.toDegrees(dec)) * 36000);
        // The minus sign needs a nonzero rounded value, so -0.00001 degrees prints as
        // +00d00'00.0". For example, -0.5 degrees gives t = 18000 and -00d30'00.0".
        return String.format(Locale.US, "%c%02dd%02d'%04.1f\"", dec < 0 && t > 0 ? '-' : '+', t / 36000, t / 600 % 60, t % 600 / 10.0);
    }

    public String toString() {
        return getRaString() + " " + getDecString();
    }

    /**
     * Equal when right ascension and declination are equal.
     */
    public boolean equals(Object o) {
        return o instanceof Coordinates && ((Coordinates)o).ra == ra && ((Coordinates)o).dec == dec;
    }

    public int hashCode() {
        return Double.hashCode(ra) * 31 + Double.hashCode(dec);
    }
}
