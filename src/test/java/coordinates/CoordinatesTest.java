/*
 * Checks that Coordinates rejects an unprojectable position and renders RA and Dec as sexagesimal
 * text, including rounding and wrap-around.
 */
package coordinates;

import static org.junit.Assert.*;

import org.junit.Test;

public class CoordinatesTest {
    private static final Coordinates REF = new Coordinates(Math.toRadians(150), Math.toRadians(30));
    private static final double[] STEP = { -0.001, 0.002 };

    @Test(expected = CoordinatesException.class)
    public void aPositionOppositeTheReferenceHasNoPixel() throws Exception {
        // RA 330 and Dec -30 degrees is the point opposite REF, which has no place on the
        // projected plane.
        new Coordinates(Math.toRadians(330), Math.toRadians(-30), REF, 0, new Pixel(10, 20), STEP, 0);
    }

    @Test
    public void textForms() {
        Coordinates c = new Coordinates(Math.toRadians(188.7366), Math.toRadians(12.58247));
        // 188.7366 / 15 = 12.58244 hours, that is 12h 34m 56.784s, printed to hundredths.
        assertEquals("12h34m56.78s", c.getRaString());
        assertEquals("+12d34'56.9\"", c.getDecString());
        assertEquals("12h34m56.78s +12d34'56.9\"", c.toString());
        // An RA 0.001 s of time below zero still prints as zero, while 0.099 arcsec past -30'
        // rounds to 00.1.
        Coordinates d = new Coordinates(Math.toRadians(-15.0 / 3600 / 1000), Math.toRadians(-0.5 - 0.99 / 36000));
        assertEquals("00h00m00.00s", d.getRaString());
        assertEquals("-00d30'00.1\"", d.getDecString());
        // 0.01 s of time below zero wraps to the end of the day.
        assertEquals("23h59m59.99s", new Coordinates(Math.toRadians(-15 * 0.01 / 3600), 0).getRaString());
    }
}
