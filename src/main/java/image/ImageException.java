/*
 * Carries the message of a failed render; Image throws it.
 */
package image;

/**
 * Thrown when an <code>Image</code> cannot be rendered; its message is shown in the status area.
 */
public class ImageException extends Exception {
    public ImageException(String message) {
        super(message);
    }
}
