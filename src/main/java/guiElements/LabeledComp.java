/*
 * A panel pairing a caption Label with any component, keeping the two four pixels apart.
 */
package guiElements;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Label;
import java.awt.Panel;

/** A label to the left of a component. */
public class LabeledComp extends Panel {

    /**
     * @param name the component's name
     * @param label the label's text
     * @param style unused, callers pass 0
     * @param labelColor the label's background
     * @param options unused, callers pass 0
     */
    public LabeledComp(String name, String label, int style, Component comp, Color labelColor, int options) {
        super(new BorderLayout(4, 0));
        // The name is set on this panel, not on the component it holds.
        setName(name);
        Label l = new Label(label);
        l.setBackground(labelColor);
        add("West", l);
        // In BorderLayout the label keeps its preferred width and the component takes the rest of
        // the row.
        add("Center", comp);
    }
}
