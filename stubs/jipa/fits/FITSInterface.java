package jipa.fits;

import java.io.IOException;
import java.io.OutputStream;

import nom.tam.fits.BasicHDU;

/**
 * Stand-in for the outside FITS library's file interface the program was written against: a FITS
 * file that has been read, with its HDUs, its name, its read status and its bytes.
 */
public interface FITSInterface {

    /** The outcome of reading the file; severity 4 means it is not usable. */
    FITSStatus getStatus();

    /** The HDUs read, in file order; empty when the file could not be read. */
    BasicHDU[] getHDUs();

    String getName();

    /** Writes the file's bytes as they were read. */
    void write(OutputStream out) throws IOException;
}
