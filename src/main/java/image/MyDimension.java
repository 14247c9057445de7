/*
 * An immutable pair of ints with value equality, usable as a hash key.
 */
package image;

/**
 * A canvas position used as a key of the source table: two are equal when x and y are.
 */
public class MyDimension {

    private final int x, y;

    public MyDimension(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public boolean equals(Object o) {
        return o instanceof MyDimension && ((MyDimension) o).x == x && ((MyDimension) o).y == y;
    }

    public int hashCode() {
        // Equal pairs give equal hashes; (1, 2) hashes to 33.
        return 31 * x + y;
    }
}
