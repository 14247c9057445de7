package jipa.fits;

/**
 * Stand-in for the outside FITS library's read status: a message and a severity, 0 when the file
 * was read and 4 when it is not readable as FITS.
 */
public class FITSStatus {

    private final int severity;
    private final String text;

    public FITSStatus(int severity, String text) {
        this.severity = severity;
        this.text = text;
    }

    public int getSeverity() {
        return severity;
    }

    public String getText() {
        return text;
    }
}
