package guiElements;

import java.awt.Color;

/** Colours shared by the frames. */
public class ColorSet {

    /** Background of the labels beside inputs; the frames' own background. */
    public static Color defaultLabelColor = Color.lightGray;
}
