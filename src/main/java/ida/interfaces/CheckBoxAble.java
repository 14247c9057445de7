/*
 * The check box methods used elsewhere; LCheckBox raises an action event after each item event.
 */
package ida.interfaces;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

/** A check box; action listeners are told on each click as well as item listeners. */
public interface CheckBoxAble {
    void addActionListener(ActionListener l);
    void addItemListener(ItemListener l);
    boolean getState();
    void setState(boolean b);
    void setEnabled(boolean b);
}
