/*
 * The status area's methods; setBackColor sets its background colour.
 */
package ida.interfaces;

import java.awt.Color;

/** A text area, used as the status area. */
public interface TextAreaAble {
    String getText();
    void setText(String text);
    void setEditable(boolean b);
    void setBackColor(Color c);
}
