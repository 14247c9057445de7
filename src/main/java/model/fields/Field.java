/*
 * Holds a table name, a display name and a value, all fixed at construction; the two-argument
 * constructor leaves the value null. ServerRequest sends the display name and value as a query
 * filter.
 */
package model.fields;

import java.io.Serializable;

/**
 * A named value of a table, e.g. the RA of one source of a source list.
 */
public class Field implements Serializable {

    private final String uiTableName;
    private final String uiName;
    private Object value;

    public Field(String uiTableName, String uiName) {
        this(uiTableName, uiName, null);
    }

    public Field(String uiTableName, String uiName, Object value) {
        this.uiTableName = uiTableName;
        this.uiName = uiName;
        this.value = value;
    }

    public String getUITableName() {
        return uiTableName;
    }

    public String getUIName() {
        return uiName;
    }

    public Object getValue() {
        return value;
    }
}
