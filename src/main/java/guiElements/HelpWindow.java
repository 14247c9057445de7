/*
 * Loads the help resource once, in the constructor, splitting it into named sections in a map.
 * displaySection puts one section into the read-only text area. A missing resource leaves the map
 * empty, and a read error shows its message instead. Because the window is only hidden on close,
 * the same instance and its sections can be shown again.
 */
package guiElements;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A window showing one named section of the program's help text. The text is the plain resource
 * help.txt beside this class; a line "[Name]" starts the section called Name, and blank lines
 * separate its paragraphs. Closing the window only hides it, so a host program can show it again.
 */
public class HelpWindow extends Frame {
    /**
     * Maps section name to text. The insertion order of first appearance is kept even if a later
     * section with the same name replaces the text.
     */
    private final Map sections = new LinkedHashMap();
    private final TextArea text = new TextArea("", 20, 80, TextArea.SCROLLBARS_VERTICAL_ONLY);

    public HelpWindow() {
        super("Help");
        text.setEditable(false);
        text.setBackground(Color.white);
        add(text, BorderLayout.CENTER);
        setSize(600, 400);
        addWindowListener(new WindowAdapter() {
            // Hiding instead of disposing keeps the window and its loaded sections for the next
            // displaySection.
            public void windowClosing(WindowEvent e) { setVisible(false); }
        });
        try {
            // The resource name is relative, so it is looked up in this class's package.
            InputStream in = HelpWindow.class.getResourceAsStream("help.txt");
            // When the resource does not exist, no error is shown and every section name falls
            // back to the "no help" message.
            if (in != null) {
                try {
                    read(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
                } finally {
                    in.close();
                }
            }
        } catch (IOException e) {
            text.setText("The help text cannot be read: " + e.getMessage());
        }
    }

    private void read(BufferedReader reader) throws IOException {
        String name = null, line;
        StringBuilder body = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            // A header must be the whole line, so "[A] more" is ordinary text. Text before the
            // first header is discarded because name is still null.
            if (line.startsWith("[") && line.endsWith("]")) {
                // The previous section is stored when a new header begins, and the last one after
                // the loop ends.
                if (name != null) sections.put(name, body.toString().trim());
                name = line.substring(1, line.length() - 1);
                body.setLength(0);
            } else body.append(line).append('\n');
        }
        if (name != null) sections.put(name, body.toString().trim());
        // The lines of a paragraph are joined, so the text area wraps them at its own width.
        for (Iterator i = sections.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry e = (Map.Entry) i.next();
            // A single newline not next to another one becomes a space, while blank-line breaks
            // stay. For example, "a\nb\n\nc" becomes "a b\n\nc".
            e.setValue(((String) e.getValue()).replaceAll("(?<!\n)\n(?!\n)", " "));
        }
    }

    /** Puts the named section in the window, titled with its name; show() then shows it. */
    public void displaySection(String name) {
        setTitle("Help - " + name);
        String section = (String) sections.get(name);
        text.setText(section != null ? section : "There is no help on \"" + name + "\".");
        // Moving the caret to 0 scrolls back to the top when a section replaces a longer one.
        text.setCaretPosition(0);
    }
}
