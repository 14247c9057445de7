/*
 * A LabeledComp for inputs, passing 0 as style and options and ignoring value.
 */
package guiElements;

import java.awt.Color;
import java.awt.Container;

/** A label to the left of a container holding an input. */
public class LabeledInput extends LabeledComp {

    /** @param value unused, callers pass null */
    public LabeledInput(String name, String label, Object value, Color labelColor, Container input) {
        super(name, label, 0, input, labelColor, 0);
    }
}
