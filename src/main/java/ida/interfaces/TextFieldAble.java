/*
 * The one-line text field methods, all matched by AWT TextField's own.
 */
package ida.interfaces;

import java.awt.Color;

/** A one-line text field. */
public interface TextFieldAble {
    String getText();
    void setText(String text);
    void setBackground(Color c);
    void setEditable(boolean b);
}
