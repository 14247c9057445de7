/*
 * An immutable record of a marked source: canvas position, name and counts text, all fixed at
 * construction.
 */
package image;

/**
 * A source marked on the image: its canvas position, name and total counts text ("c±e").
 */
public class Source {

    private final int x, y;
    /**
     * counts is kept as preformatted text and never parsed here.
     */
    private final String name, counts;

    public Source(int x, int y, String name, String counts) {
        this.x = x;
        this.y = y;
        this.name = name;
        this.counts = counts;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public String getName() {
        return name;
    }

    public String getCounts() {
        return counts;
    }
}
