package coordinates;

import static org.junit.Assert.*;

import org.junit.Test;

public class CoordinatesTest {
    private static final Coordinates REF = new Coordinates(Math.toRadians(150), Math.toRadians(30));
    private static final double[] STEP = { -0.001, 0.002 };

    private static Coordinates at(double rotation, double x, double y) {
        Pixel p = new Pixel(REF, rotation, new Pixel(10, 20), STEP);
        p.x = x;
        p.y = y;
        return p.toCoordinates();
    }

    @Test
    public void pixelToSkyAndBack() throws Exception {
        Coordinates c = at(330, 57.3, -3.1);
        Pixel back = new Coordinates(c.getRaRadians(), c.getDecRadians(), REF, 330, new Pixel(10, 20), STEP, 0).toPixel();
        assertEquals(57.3, back.x, 1e-8);
        assertEquals(-3.1, back.y, 1e-8);
        try {
            new Coordinates(Math.toRadians(330), Math.toRadians(-30), REF, 0, new Pixel(10, 20), STEP, 0);
            fail("a position 180 degrees away has no pixel");
        } catch (CoordinatesException e) {
        }
    }

    /** Unrotated: x to the right lowers RA (CDELT1 < 0), y upward on screen raises Dec. */
    @Test
    public void stepsAndRotation() {
        assertEquals(150 - 0.001 / Math.cos(Math.toRadians(30)), Math.toDegrees(at(0, 11, 20).getRaRadians()), 1e-9);
        assertEquals(30.002, Math.toDegrees(at(0, 10, 19).getDecRadians()), 1e-9);
        // CROTA2 = 90 (canvas rotation 270): FITS x runs along Dec by CDELT1, FITS y along RA by -CDELT2
        assertEquals(30 - 0.001, Math.toDegrees(at(270, 11, 20).getDecRadians()), 1e-9);
        assertEquals(150 - 0.002 / Math.cos(Math.toRadians(30)), Math.toDegrees(at(270, 10, 19).getRaRadians()), 1e-8);
    }

    @Test
    public void textForms() {
        Coordinates c = new Coordinates(Math.toRadians(188.7366), Math.toRadians(12.58247));
        assertEquals("12h34m56.78s", c.getRaString());
        assertEquals("+12d34'56.9\"", c.getDecString());
        assertEquals("12h34m56.78s +12d34'56.9\"", c.toString());
        Coordinates d = new Coordinates(Math.toRadians(-15.0 / 3600 / 1000), Math.toRadians(-0.5 - 0.99 / 36000));
        assertEquals("00h00m00.00s", d.getRaString());
        assertEquals("-00d30'00.1\"", d.getDecString());
        assertEquals("23h59m59.99s", new Coordinates(Math.toRadians(-15 * 0.01 / 3600), 0).getRaString());
    }
}
