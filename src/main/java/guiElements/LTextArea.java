/*
 * An AWT TextArea behind TextAreaAble, with no horizontal scroll bar.
 */
package guiElements;

import ida.interfaces.TextAreaAble;

import java.awt.Color;
import java.awt.TextArea;

/** A text area with a vertical scroll bar, used as the status area. */
public class LTextArea extends TextArea implements TextAreaAble {

    public LTextArea(String text, int rows, int columns) {
        super(text, rows, columns, SCROLLBARS_VERTICAL_ONLY);
    }

    public void setBackColor(Color c) {
        // setBackColor is the interface's name for the AWT background colour.
        setBackground(c);
    }
}
