/*
 * A menu taking MenuItemAble items; LMenu adds them as Swing components.
 */
package ida.interfaces;

/** A menu of a menu bar. */
public interface MenuAble {
    void add(MenuItemAble item);
}
