/*
 * Checked exception with only a message, thrown by the checked Coordinates constructor.
 */
package coordinates;

/**
 * Thrown when a sky position cannot be placed on an image, for example when it lies more than
 * 90 degrees from the image's reference position or the image has no reference position.
 */
public class CoordinatesException extends Exception {
    public CoordinatesException(String message) {
        super(message);
    }
}
