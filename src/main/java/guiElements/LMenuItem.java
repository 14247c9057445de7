/*
 * A Swing menu item whose optional key is given by its KeyEvent constant name.
 */
package guiElements;

import ida.interfaces.MenuItemAble;

import java.awt.event.InputEvent;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/** A menu item, with a mnemonic and a control-key accelerator when a key is given. */
public class LMenuItem extends JMenuItem implements MenuItemAble {

    /** @param key a KeyEvent name such as "VK_O", or null */
    public LMenuItem(String text, String key) {
        super(text);
        if (key != null) {
            // Dropping the first three characters ("VK_") leaves a key name that KeyStroke must
            // recognise.
            int code = KeyStroke.getKeyStroke(key.substring(3)).getKeyCode();
            setMnemonic(code);
            // The same key serves as mnemonic and, held with Control, as accelerator, so "VK_O"
            // gives Ctrl+O.
            setAccelerator(KeyStroke.getKeyStroke(code, InputEvent.CTRL_DOWN_MASK));
        }
    }
}
