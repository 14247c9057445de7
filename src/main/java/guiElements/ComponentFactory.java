/*
 * Builds the program's widgets. Each factory method returns one of the L-prefixed AWT classes, or
 * spdt.MultipleChoice, typed as its ida.interfaces interface, so frames depend only on those
 * interfaces. The constants map the interface-level names onto AWT values.
 */
package guiElements;

import ida.interfaces.ButtonAble;
import ida.interfaces.CheckBoxAble;
import ida.interfaces.ChoiceAble;
import ida.interfaces.FileDialogAble;
import ida.interfaces.LabelAble;
import ida.interfaces.MenuAble;
import ida.interfaces.MenuBarAble;
import ida.interfaces.MenuItemAble;
import ida.interfaces.ScrollPaneAble;
import ida.interfaces.ScrollbarAble;
import ida.interfaces.TextAreaAble;
import ida.interfaces.TextFieldAble;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Label;
import java.awt.ScrollPane;
import java.awt.event.ActionListener;

import spdt.MultipleChoice;

/**
 * Creates the widgets the frames are built of. Each one is a java.awt or javax.swing Component
 * implementing its ida.interfaces interface, so callers may cast it to Component.
 */
public class ComponentFactory {

    /** Label alignments. */
    public static final int LEFT = Label.LEFT;
    /**
     * These are Label's constants, passed straight through to LLabel.
     */
    public static final int CENTER = Label.CENTER;
    /** Scroll bar policies; an AWT scroll pane has one policy for both bars. */
    public static final int VERTICAL_SCROLLBAR_AS_NEEDED = ScrollPane.SCROLLBARS_AS_NEEDED;
    /**
     * Both constants have the same value, because an AWT ScrollPane has one policy for both bars.
     */
    public static final int HORIZONTAL_SCROLLBAR_AS_NEEDED = ScrollPane.SCROLLBARS_AS_NEEDED;

    /**
     * A push button at least width pixels wide.
     * @param rows unused, callers pass 1
     */
    public static ButtonAble createButton(String label, int rows, int width) {
        // The rows argument is not passed on; only the label and the minimum width reach LButton.
        return new LButton(label, width);
    }

    public static CheckBoxAble createCheckBox(String label, boolean state) {
        return new LCheckBox(label, state);
    }

    public static ChoiceAble createChoice() {
        return new LChoice();
    }

    public static ChoiceAble createMultipleChoice(ActionListener listener) {
        // The listener is handed to the MultipleChoice constructor.
        return new MultipleChoice(listener);
    }

    /** @param mode FileDialog.LOAD or FileDialog.SAVE */
    public static FileDialogAble createFileDialog(Frame owner, String title, int mode) {
        return new LFileDialog(owner, title, mode);
    }

    public static LabelAble createLabel(String text, int alignment) {
        // Passes width 0 to the same LLabel constructor as the three-argument overload.
        return new LLabel(text, alignment, 0);
    }

    /** A label at least width pixels wide. */
    public static LabelAble createLabel(String text, int alignment, int width) {
        return new LLabel(text, alignment, width);
    }

    public static MenuBarAble createMenuBar() {
        return new LMenuBar();
    }

    public static MenuAble createMenu(String text) {
        return new LMenu(text);
    }

    /** A menu item; "-" gives a separator. */
    public static MenuItemAble createMenuItem(String text) {
        // Only the exact string "-" gives a separator; any other text, "- " included, becomes an
        // ordinary item.
        if (text.equals("-")) return new LMenuSeparator();
        // A null key string means the item has no key.
        return new LMenuItem(text, null);
    }

    /** A menu item with a key given by its KeyEvent name, e.g. "VK_O". */
    public static MenuItemAble createMenuItem(String text, String key) {
        // The key name string is passed through to LMenuItem.
        return new LMenuItem(text, key);
    }

    /**
     * A slider.
     * @param orientation Scrollbar.HORIZONTAL (0) or Scrollbar.VERTICAL (1)
     */
    public static ScrollbarAble createScrollBar(int orientation, int value, int visible, int min, int max) {
        return new LScrollbar(orientation, value, visible, min, max);
    }

    /**
     * A scroll pane showing component (none when null); both policies are the AS_NEEDED
     * constants.
     */
    public static ScrollPaneAble createScrollPane(Component component, int verticalPolicy, int horizontalPolicy) {
        // Neither policy argument is passed to the pane.
        LScrollPane pane = new LScrollPane();
        // With a null component the pane is returned empty.
        if (component != null) pane.addComponentToScroll(component);
        return pane;
    }

    /** The status area. */
    public static TextAreaAble createTextArea(String text, int rows, int columns) {
        return new LTextArea(text, rows, columns);
    }

    public static TextFieldAble createTextField(int columns) {
        return new LTextField(columns);
    }
}
