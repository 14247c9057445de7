/*
 * Text field for a declination, parsed by RAInElement.parse with a sign allowed and 90 degrees as
 * the limit.
 */
package form.elements;

import java.awt.TextField;

/**
 * An input field for a declination in degrees, minutes and seconds with an optional sign,
 * separated by spaces or colons: "-59 41 04" or "+12:30:00.5". Minutes and seconds may be left
 * out; only the last part may have decimals.
 */
public class DecInElement extends TextField {

    public DecInElement() {
        super(12);
    }

    public void clear() {
        setText("");
    }

    /**
     * The declination in radians.
     *
     * @throws NumberFormatException for input that is not [sign]dd mm ss.s within 90 degrees,
     *             empty included; the message says so.
     */
    public double getRadians() throws NumberFormatException {
        // The signed parse accepts exactly 90. For example, "-59 41 04" gives -(59 + 41/60 +
        // 4/3600) = -59.684444 degrees before conversion.
        return Math.toRadians(RAInElement.parse(getText(), true, 90, "Dec", "[+/-]dd mm ss.s, within 90d"));
    }
}
