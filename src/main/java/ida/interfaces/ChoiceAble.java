/*
 * The drop-down methods used elsewhere; listeners are added through ItemSelectable, and LChoice
 * implements the set on an AWT Choice.
 */
package ida.interfaces;

import java.awt.Font;
import java.awt.ItemSelectable;
import java.util.Enumeration;

/** A drop-down choice of text items. */
public interface ChoiceAble extends ItemSelectable {
    void add(String item);
    String getItem(int index);
    int getItemCount();
    int getSelectedIndex();
    /** The selected item's text, or null when nothing is selected. */
    String getSelectedItemString();
    void removeAll();
    void select(int index);
    void select(String item);
    /** Selects the item without telling the listeners. */
    void selectNoEvent(String item);
    /** Replaces all items with those of the enumeration. */
    void reconfigure(Enumeration items);
    /**
     * Switch the ANY and MULTIPLE entries in implementations that have them; LChoice has neither
     * and ignores both calls.
     */
    void setAny(boolean any);
    void setMultiple(boolean multiple);
    void setEnabled(boolean b);
    void setFont(Font f);
}
