/*
 * Formats floats for display with a fixed number of decimals.
 */
package util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Small formatting helpers shared by the frames.
 */
public class StaticTools {

    /**
     * The number with exactly the given count of decimals, rounded half up: 12 with 2 gives
     * "12.00", 6.7 with 3 gives "6.700". NaN and the infinities keep their Java text.
     */
    public static String floatString(float value, int decimals) {
        if (Float.isNaN(value) || Float.isInfinite(value)) return Float.toString(value);
        // Starting from Float.toString uses the short decimal text, so 6.7f rounds as 6.7 and not
        // as its binary value 6.6999998...
        return new BigDecimal(Float.toString(value)).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }
}
