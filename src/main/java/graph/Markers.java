/*
 * Reads spectral line markers from a text stream into two parallel vectors, so index i refers to
 * the same marker in both. Lines are trimmed; the text before the first space is the wavelength
 * and the rest is the name.
 */
package graph;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Spectral line markers read from a text stream: one line a marker, its wavelength in
 * micrometres, then its name (the rest of the line). Blank lines are skipped.
 */
public class Markers {
    private Vector wavelengths = new Vector();
    private Vector names = new Vector();

    /**
     * Reads the markers and closes the stream.
     * @throws IOException when the stream cannot be read
     * @throws NumberFormatException when a line does not start with a number
     */
    public Markers(InputStream in) throws IOException {
        // The stream is decoded as UTF-8, whatever the platform default charset is.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0) continue;
                // Only the first space separates the number from the name, so names may contain
                // spaces. For example, "0.6563 H alpha" gives 0.6563 and "H alpha".
                int space = line.indexOf(' ');
                String number = space < 0 ? line : line.substring(0, space);
                // A bad number throws NumberFormatException out of the constructor; the finally
                // block still closes the stream.
                wavelengths.addElement(Double.valueOf(number));
                // A line with only a number gets an empty name.
                names.addElement(space < 0 ? "" : line.substring(space + 1).trim());
            }
        } finally {
            reader.close();
        }
    }

    public int getSize() {
        return names.size();
    }

    /** The wavelength of marker i in micrometres. */
    public double getWavelength(int i) {
        return ((Double) wavelengths.elementAt(i)).doubleValue();
    }

    public String getName(int i) {
        return (String) names.elementAt(i);
    }
}
