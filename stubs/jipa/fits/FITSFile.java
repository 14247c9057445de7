package jipa.fits;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;

/**
 * Stand-in for the outside FITS library's file class: reads a whole FITS file or stream through
 * nom-tam-fits and keeps its bytes and HDUs. It never throws: a failure gives severity 4 and the
 * reason in the status text.
 */
public class FITSFile implements FITSInterface {

    private final String name;
    private byte[] bytes = new byte[0];
    private BasicHDU[] hdus = new BasicHDU[0];
    private FITSStatus status;

    public FITSFile(File file) {
        this.name = file.getName();
        try {
            read(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            fail(e);
        }
    }

    public FITSFile(InputStream in, String name) {
        this.name = name;
        try {
            read(in.readAllBytes());
        } catch (Exception e) {
            fail(e);
        }
    }

    private void read(byte[] content) throws Exception {
        bytes = content;
        Fits fits = new Fits(new ByteArrayInputStream(content));
        try {
            BasicHDU[] read = fits.read();
            if (read == null || read.length == 0) throw new IOException("no HDU found");
            for (int i = 0; i < read.length; i++) read[i].getKernel();  // loads the data now
            hdus = read;
        } finally {
            fits.close();
        }
        status = new FITSStatus(0, "File " + name + " read.");
    }

    private void fail(Exception e) {
        hdus = new BasicHDU[0];
        String reason = e.getMessage() != null ? e.getMessage() : e.toString();
        status = new FITSStatus(4, "File " + name + " is not readable as FITS: " + reason);
    }

    public FITSStatus getStatus() {
        return status;
    }

    public BasicHDU[] getHDUs() {
        return hdus;
    }

    public String getName() {
        return name;
    }

    public void write(OutputStream out) throws IOException {
        out.write(bytes);
    }
}
