/*
 * Loads observations by number over HTTP and checks what the tool shows. Each test writes FITS
 * files into a temporary folder and serves it with an ArchiveServer. The system property
 * spdt.archive points the tool at that server, and the test then asks the tool to display an
 * observation. start swaps the tool's status area for a proxy that records every status text in a
 * shared log. The tests poll that log to learn when loading has succeeded or which error was
 * reported. Labels, the canvas source table and the source text field are read from private fields
 * by reflection.
 */
package spdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import archive.ArchiveServer;
import ida.interfaces.TextAreaAble;
import ida.interfaces.LabelAble;
import ida.interfaces.TextFieldAble;
import image.ImageCanvas;
import image.Source;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import jipa.fits.FITSFile;
import model.vector.ObsKeys;
import nom.tam.fits.BinaryTable;
import nom.tam.fits.BinaryTableHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.NullDataHDU;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import testutil.FitsFiles;

/** Observations shown by their number, fetched from the archive stand-in. */
public class ArchiveTest {

    /**
     * Each test gets a fresh directory, deleted afterwards, and it is the root the archive serves.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Status texts in the order setText received them. The list is copy-on-write because the proxy
     * appends from whichever thread sets the status, while the test thread reads and clears it.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();
    private ArchiveServer archive;
    private SPDisplayTool tool;

    @After
    public void tearDown() {
        // Either field may still be null when a test fails before start has assigned it.
        if (archive != null) archive.stop();
        if (tool != null) tool.dispose();
    }

    @Test
    public void xmmImageWithSourceList() throws Exception {
        File dir = tmp.getRoot();
        // A 40x40 zero image with its reference pixel 20.5 at the centre, at RA 10 and Dec 20
        // degrees, 0.001 degree a pixel with RA growing to the left. OBS_ID ties it to observation
        // 0112233.
        FitsFiles.image(dir, "image.fits", new double[40][40], "OBS_ID", "0112233", "EXP_ID", "3",
                "INSTRUME", "EPN", "CRVAL1", 10.0, "CRVAL2", 20.0, "CRPIX1", 20.5, "CRPIX2", 20.5,
                "CDELT1", -0.001, "CDELT2", 0.001);
        // Two rows for the same OBS_ID. SRC1 sits at the reference point; SRC2 is 0.01 degree of
        // RA and 0.005 degree of Dec away, roughly 9 and 5 pixels at Dec 20, so both fall inside
        // the image.
        sourceList(new File(dir, "sources.fits"), "0112233", new double[] {10.0, 10.01},
                new double[] {20.0, 20.005}, new String[] {"SRC1", "SRC2"});
        start("XMM Science Archive", dir);
        tool.displayObservation(new ObsKeys("0112233"));
        // Returns only after the reader has reported success and its thread has ended, so the
        // labels and source table read below are filled in.
        waitForDisplay();
        assertTrue(log.contains("Loading Survey Product for observation number 0112233."));
        assertEquals("0112233", ((LabelAble) get(tool, "obsNumberValue")).getText());
        // The exposure label shows the image header's EXP_ID.
        assertEquals("3", ((LabelAble) get(tool, "exposureValue")).getText());

        ImageCanvas canvas = (ImageCanvas) get(tool, "imageCanvas");
        // sourceTable is expected to hold one Source for each row of the source list, two here.
        Hashtable<?, ?> sources = (Hashtable<?, ?>) get(canvas, "sourceTable");
        assertEquals(2, sources.size());
        for (Object o : sources.values()) {
            Source s = (Source) o;
            // Moves the pointer onto each source's own canvas position. invokeAndWait makes the
            // text field below be read only after the canvas has handled the event.
            EventQueue.invokeAndWait(() -> canvas.processMouseEvent(new MouseEvent(canvas,
                    MouseEvent.MOUSE_MOVED, 0, 0, s.getX(), s.getY(), 0, false)));
            assertEquals("XMM Source: " + s.getName() + "     Total Counts: 123.4\u00B16.7",
                    ((TextFieldAble) get(tool, "sourceTextField")).getText());
        }
    }

    @Test
    public void loadErrors() throws Exception {
        File dir = tmp.getRoot();
        // Observation 5 has an intact image-less source list. It is cut by one FITS block and the
        // whole copy deleted, so only a damaged list is served for 5.
        File list = sourceList(new File(dir, "list.fits"), "5", new double[] {1}, new double[] {1},
                new String[] {"S"});
        truncate(list, new File(dir, "bad-list.fits"));
        list.delete();
        // Observation 6 gets the same treatment for its image: only bad-image.fits remains.
        File image = FitsFiles.image(dir, "image.fits", new double[40][40], "OBS_ID", "6");
        File bad = truncate(image, new File(dir, "bad-image.fits"));
        image.delete();
        start("XMM Science Archive", dir);

        // No file carries observation 999 at all.
        show("999", "Survey Product for observation number 999 can not be loaded.");
        show("5", "The source list bad-list.fits can not be given: ");
        // The expected text is whatever FITSFile reports for the same damaged bytes, so the
        // assertion does not depend on the reader's own wording.
        show("6", new FITSFile(new FileInputStream(bad), bad.getName()).getStatus().getText());
        // With the server stopped, the same number must now fail on the connection. The port is
        // still known from getPort and appears in the message's URL.
        archive.stop();
        show("6", "The archive at http://127.0.0.1:" + archive.getPort() + "/ can not be reached: ");
    }

    private void start(String title, File dir) throws Exception {
        // Port 0 is passed and the port actually used is read back with getPort for the URL.
        archive = new ArchiveServer(dir, 0);
        System.setProperty("spdt.archive", "http://127.0.0.1:" + archive.getPort() + "/");
        tool = new SPDisplayTool(title);
        // Keeps the real status area so the proxy can forward every call to it.
        TextAreaAble status = (TextAreaAble) get(tool, "statusArea");
        // The proxy implements TextAreaAble only, so the private field must be declared with a
        // type a TextAreaAble proxy can be assigned to.
        field(SPDisplayTool.class, "statusArea").set(tool, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {TextAreaAble.class}, (p, m, a) -> {
                    // Only setText is recorded, with its argument as the new status; other calls
                    // pass through unlogged.
                    if (m.getName().equals("setText")) log.add((String) a[0]);
                    // Every call, setText included, still reaches the real area, so the window
                    // shows the same text.
                    return m.invoke(status, a);
                }));
        tool.setVisible(true);
    }

    /** Loads an observation and checks that the last status starts with the text. */
    private void show(String obsno, String text) throws Exception {
        // Clearing first means the loop below sees only statuses produced by this load.
        log.clear();
        tool.displayObservation(new ObsKeys(obsno));
        // Polls up to 200 times 50 ms, ten seconds, until the latest status starts with the text.
        // A matching status followed by another one does not count.
        for (int i = 0; i < 200 && (log.isEmpty() || !log.get(log.size() - 1).startsWith(text)); i++)
            Thread.sleep(50);
        // The whole log is the failure message, to show which statuses did arrive.
        assertTrue(log.toString(), log.get(log.size() - 1).startsWith(text));
    }

    /** Waits for the reader's success and then for the end of the display. */
    private void waitForDisplay() throws Exception {
        // Waits up to ten seconds for the status the reader sets on success.
        for (int i = 0; i < 200 && !log.contains("Applet Running."); i++) Thread.sleep(50);
        assertTrue(log.toString(), log.contains("Applet Running."));
        // Joins every thread named "Fits reader" for up to ten seconds each; if none is running
        // the loop does nothing.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("Fits reader")) t.join(10000);
    }

    private static Object get(Object o, String name) throws Exception {
        // Looks only at the object's runtime class, so the field must be declared there and not in
        // a superclass.
        return field(o.getClass(), name).get(o);
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A source list: a primary HDU with OBS_ID and a table RA, DEC, NAME, COUNTS, COUNTS_ERR. */
    private static File sourceList(File file, String obsno, double[] ra, double[] dec,
            String[] name) throws Exception {
        // One count and one error for each row, the same value in all rows.
        double[] counts = new double[ra.length], errors = new double[ra.length];
        Arrays.fill(counts, 123.4);
        Arrays.fill(errors, 6.7);
        // Column-major: each array becomes one column, so all five must have the same length.
        BinaryTableHDU table = BinaryTableHDU.wrap(
                BinaryTable.fromColumnMajor(new Object[] {ra, dec, name, counts, errors}));
        String[] columns = {"RA", "DEC", "NAME", "COUNTS", "COUNTS_ERR"};
        // Names are given in the same order as the arrays above.
        for (int c = 0; c < columns.length; c++) table.setColumnName(c, columns[c], null);
        // The primary HDU has no data; its OBS_ID links the list to the observation.
        NullDataHDU primary = new NullDataHDU();
        primary.getHeader().addValue("OBS_ID", obsno, null);
        try (Fits fits = new Fits()) {
            fits.addHDU(primary);
            fits.addHDU(table);
            fits.write(file);
        }
        return file;
    }

    /** The file without its last FITS block. */
    private static File truncate(File from, File to) throws Exception {
        byte[] b = Files.readAllBytes(from.toPath());
        // 2880 bytes is one FITS block. A file shorter than that makes copyOf get a negative
        // length and throw.
        return Files.write(to.toPath(), Arrays.copyOf(b, b.length - 2880)).toFile();
    }
}
