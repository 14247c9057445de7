/*
 * An item reporting clicks to action listeners; LMenuSeparator ignores listeners entirely.
 */
package ida.interfaces;

import java.awt.event.ActionListener;

/** An item of a menu. */
public interface MenuItemAble {
    void addActionListener(ActionListener l);
    void setEnabled(boolean b);
}
