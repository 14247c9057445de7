/*
 * The label methods used elsewhere, all matched by AWT Label's own methods.
 */
package ida.interfaces;

import java.awt.Color;

/** A line of text. */
public interface LabelAble {
    String getText();
    void setText(String text);
    void setBackground(Color c);
}
