/*
 * Wraps an AWT Checkbox so that each user click also reaches action listeners, turning the item
 * event into an ActionEvent whose command is the box's label.
 */
package guiElements;

import ida.interfaces.CheckBoxAble;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Checkbox;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;

/** A check box that tells its action listeners of each click, after its item listeners. */
public class LCheckBox extends Checkbox implements CheckBoxAble {
    private ActionListener actionListener;

    public LCheckBox(String label, boolean state) {
        super(label, state);
        // Without this mask processItemEvent is not called while no item listener is registered,
        // and action listeners alone would never hear of clicks.
        enableEvents(AWTEvent.ITEM_EVENT_MASK);
    }

    public synchronized void addActionListener(ActionListener l) {
        actionListener = AWTEventMulticaster.add(actionListener, l);
    }

    protected void processItemEvent(ItemEvent e) {
        // Item listeners run first, so they see the new state before any action listener does.
        super.processItemEvent(e);
        if (actionListener != null)
            actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getLabel()));
    }
}
