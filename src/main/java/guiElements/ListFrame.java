/*
 * Builds the pop-up from a list supplied by the choice, the list filling the centre and the DONE
 * button underneath.
 */
package guiElements;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import spdt.MultipleChoice;

/**
 * The pop-up of a MultipleChoice's MULTIPLE entry: the list of its items, several of which may
 * be selected, and a DONE button that hands the selection to the choice and hides the pop-up.
 */
public class ListFrame extends CloseAbleFrame {

    public ListFrame(List list, final MultipleChoice choice) {
        super(MultipleChoice.MULTIPLE);
        setLayout(new BorderLayout());
        add("Center", list);
        Button done = new Button(MultipleChoice.DONE);
        done.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The choice gets the button's event, whose command is the button's label DONE,
                // before the frame is hidden; it is hidden, not disposed, so it can be shown
                // again.
                choice.actionPerformed(e);
                setVisible(false);
            }
        });
        add("South", done);
    }
}
