/*
 * Text field for a right ascension. Its static parse reads sexagesimal text for this class and for
 * DecInElement, with the sign rule and the upper limit chosen by each caller.
 */
package form.elements;

import java.awt.TextField;

/**
 * An input field for a right ascension in hours, minutes and seconds, separated by spaces or
 * colons: "10 45 03.6" or "10:45:03.6". Minutes and seconds may be left out; only the last part
 * may have decimals.
 */
public class RAInElement extends TextField {

    public RAInElement() {
        super(12);
    }

    public void clear() {
        setText("");
    }

    /**
     * The right ascension in radians.
     *
     * @throws NumberFormatException for input that is not hh mm ss.s below 24 hours, empty
     *             included; the message says so.
     */
    public double getRadians() throws NumberFormatException {
        // Hours times 15 gives degrees. For example, "10 30" gives 10.5 h, which is 157.5 degrees.
        return Math.toRadians(15 * parse(getText(), false, 24, "RA", "hh mm ss.s, below 24h"));
    }

    /**
     * Reads "[sign]a b c" (spaces or colons between) as a + b/60 + c/3600, with b and c below
     * 60 and the whole below limit (or up to it when signed, for declinations).
     */
    static double parse(String text, boolean signed, double limit, String name, String form) {
        String s = text.trim();
        String error = name + " \"" + s + "\" is not " + form + ".";
        double sign = 1;
        // Only signed input takes a sign. A leading "-" on a right ascension reaches the digit
        // check and is rejected.
        if (signed && (s.startsWith("-") || s.startsWith("+"))) {
            sign = s.startsWith("-") ? -1 : 1;
            s = s.substring(1).trim();
        }
        // Separators are runs of spaces or colons. A leading colon leaves an empty first part,
        // which the digit check rejects.
        String[] parts = s.split("[\\s:]+");
        if (s.length() == 0 || parts.length > 3)
            throw new NumberFormatException(error);
        double value = 0;
        for (int i = 0; i < parts.length; i++) {
            // Only the last part may have a fraction, so "12.5 30" is rejected while "12 30.5" is
            // accepted.
            String regex = i == parts.length - 1 ? "\\d+(\\.\\d*)?" : "\\d+";
            if (!parts[i].matches(regex))
                throw new NumberFormatException(error);
            double v = Double.parseDouble(parts[i]);
            // Minutes and seconds must be below 60; the first part is bounded only by the limit.
            if (i > 0 && v >= 60)
                throw new NumberFormatException(error);
            // Part i is divided by 60^i: "1 30 36" gives 1 + 0.5 + 0.01 = 1.51.
            value += v / Math.pow(60, i);
        }
        // The limit is exclusive for right ascension (below 24) and inclusive for declination (up
        // to 90). The sign is applied only afterwards.
        if (signed ? value > limit : value >= limit)
            throw new NumberFormatException(error);
        return sign * value;
    }
}
