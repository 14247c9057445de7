/*
 * Converts any two Numbers to doubles at construction and gives them back in radians; a null
 * Number throws at once.
 */
package model.fields;

/**
 * A sky position given in degrees, as the fields of a table hold it.
 */
public class Coordinates {

    private final double ra, dec;

    public Coordinates(Number ra, Number dec) {
        this.ra = ra.doubleValue();
        this.dec = dec.doubleValue();
    }

    public double getRaRad() {
        return Math.toRadians(ra);
    }

    public double getDecRad() {
        return Math.toRadians(dec);
    }
}
