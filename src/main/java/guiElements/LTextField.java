/*
 * An AWT TextField behind TextFieldAble, sized by its number of columns.
 */
package guiElements;

import ida.interfaces.TextFieldAble;

import java.awt.TextField;

/** A one-line text field. */
public class LTextField extends TextField implements TextFieldAble {

    public LTextField(int columns) {
        super(columns);
    }
}
