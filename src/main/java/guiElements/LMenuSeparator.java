/*
 * A Swing menu separator that can sit in an LMenu as a MenuItemAble.
 */
package guiElements;

import ida.interfaces.MenuItemAble;

import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;

/** A separator line in a menu; it never fires. */
public class LMenuSeparator extends JPopupMenu.Separator implements MenuItemAble {

    /**
     * Listeners are dropped, as a separator has no action to report.
     */
    public void addActionListener(ActionListener l) {
    }
}
