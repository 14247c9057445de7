/*
 * A Swing menu bar taking MenuAble menus, which must be JMenus, in the order they are added.
 */
package guiElements;

import ida.interfaces.MenuAble;
import ida.interfaces.MenuBarAble;

import javax.swing.Box;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

/** A menu bar; it is a Component, placed in a panel of the frame. */
public class LMenuBar extends JMenuBar implements MenuBarAble {

    public void add(MenuAble menu) {
        add((JMenu) menu);
    }

    /** Moves the menu to the right end of the bar. */
    public void setHelpMenu(MenuAble menu) {
        // Removing first keeps the menu from appearing twice; the glue then takes all spare width,
        // pushing the re-added menu to the far right.
        remove((JMenu) menu);
        add(Box.createHorizontalGlue());
        add((JMenu) menu);
    }
}
