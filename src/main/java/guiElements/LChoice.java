/*
 * Adapts an AWT Choice to ChoiceAble, adding selection by text and a bulk replacement of all
 * items.
 */
package guiElements;

import ida.interfaces.ChoiceAble;

import java.awt.Choice;
import java.util.Enumeration;

/**
 * A plain drop-down choice. Selecting from code never tells the listeners, as with any AWT
 * Choice; it has no ANY or MULTIPLE entries, so setAny and setMultiple change nothing.
 */
public class LChoice extends Choice implements ChoiceAble {

    public String getSelectedItemString() {
        return getSelectedItem();
    }

    public void selectNoEvent(String item) {
        select(item);
    }

    public void reconfigure(Enumeration items) {
        // The old items are dropped first; each element's toString() then becomes an item's text,
        // in enumeration order.
        removeAll();
        while (items.hasMoreElements())
            add(items.nextElement().toString());
    }

    public void setAny(boolean any) {
    }

    public void setMultiple(boolean multiple) {
    }
}
