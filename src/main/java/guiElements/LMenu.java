/*
 * A Swing menu usable through MenuAble, its items added as Components.
 */
package guiElements;

import ida.interfaces.MenuAble;
import ida.interfaces.MenuItemAble;

import java.awt.Component;

import javax.swing.JMenu;

/**
 * A menu of a menu bar. Its pop-up is a window of its own, so the frame's AWT components
 * do not cover it.
 */
public class LMenu extends JMenu implements MenuAble {

    public LMenu(String text) {
        super(text);
        getPopupMenu().setLightWeightPopupEnabled(false);
    }

    public void add(MenuItemAble item) {
        // The item must also be a Component, as LMenuItem and LMenuSeparator are; otherwise the
        // cast throws ClassCastException.
        add((Component) item);
    }
}
