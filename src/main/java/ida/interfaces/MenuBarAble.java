/*
 * Menus appear in the order added; LMenuBar moves the help menu to the right end.
 */
package ida.interfaces;

/** A menu bar. */
public interface MenuBarAble {
    void add(MenuAble menu);
    void setHelpMenu(MenuAble menu);
}
