/*
 * Static helpers: one finds a field in a list by its table and display name, the other turns
 * numbers into text with a DecimalFormat pattern.
 */
package util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Objects;
import java.util.Vector;

import model.fields.Field;

/**
 * Tools for the fields of a table.
 */
public abstract class AbstractFieldTools {

    /**
     * The index of the next field of fields, from index from on, that has the table and name of
     * field; -1 when there is none.
     */
    public static int findFieldIndex(Field field, Vector fields, int from) {
        // A negative start counts from 0; names are compared with Objects.equals, so two null
        // names match.
        for (int i = Math.max(from, 0); i < fields.size(); i++) {
            Field f = (Field) fields.elementAt(i);
            if (Objects.equals(f.getUITableName(), field.getUITableName()) && Objects.equals(f.getUIName(), field.getUIName()))
                return i;
        }
        return -1;
    }

    /**
     * A number formatted with a DecimalFormat pattern, e.g. "#####0.#", with digits grouped when
     * grouping is true; anything else as its text.
     */
    public static String formatNumber(Object value, String pattern, boolean grouping) {
        // Non-numbers, null included, go through String.valueOf, so null becomes "null".
        if (!(value instanceof Number)) return String.valueOf(value);
        // US symbols keep "." as the decimal point whatever the default locale; 1234.56 with
        // "#####0.#" gives "1234.6".
        DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        format.setGroupingUsed(grouping);
        return format.format(value);
    }
}
