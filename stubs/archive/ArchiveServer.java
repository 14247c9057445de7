/*
 * Stand-in for the archive the program fetches its products from: the real archive server
 * can't be had. Started with a folder of FITS files and a port, it serves on the loopback
 * address only:
 *   java -cp target/spdt-6.3.jar archive.ArchiveServer FOLDER PORT
 * GET /N/ (or /N/E/ for exposure E, with ?KEYWORD=VALUE to narrow) answers with a serialized
 * Vector: the observation's full keys (an ObsKeys, when its files carry EXP_ID), each file whose
 * OBS_ID is N as a {name, bytes} pair, each source-list table (RA, DEC, NAME, COUNTS,
 * COUNTS_ERR) as its Vector of Field, and an Exception for a source list it can not read.
 * GET /request?... stands in for the light curve and spectrum processing, which runs on other
 * machines: it answers with what it accepted, or why it refused.
 */
package archive;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import model.fields.Field;
import model.vector.ObsKeys;
import nom.tam.fits.BasicHDU;
import nom.tam.fits.BinaryTable;
import nom.tam.fits.BinaryTableHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.Header;
import nom.tam.util.FitsInputStream;

/**
 * A small archive serving the FITS files of one folder over HTTP on the loopback address.
 */
public class ArchiveServer {

    static final String[] SOURCE_COLUMNS = {"RA", "DEC", "NAME", "COUNTS", "COUNTS_ERR"};

    private final File folder;
    private final HttpServer server;

    public ArchiveServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /** The port served on (useful when started on port 0). */
    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java archive.ArchiveServer FOLDER PORT");
            System.exit(1);
        }
        ArchiveServer s = new ArchiveServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Archive serving " + args[0] + " at http://127.0.0.1:" + s.getPort() + "/");
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map query = new HashMap();
        String raw = exchange.getRequestURI().getRawQuery();
        String[] pairs = raw == null ? new String[0] : raw.split("&");
        for (int i = 0; i < pairs.length; i++) {
            String pair = pairs[i];
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        byte[] body;
        try {
            if (path.equals("/request")) {
                body = request(query).getBytes(StandardCharsets.UTF_8);
            } else {
                String[] keys = path.replaceAll("^/+|/+$", "").split("/");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                try {
                    out.writeObject(products(keys[0], keys.length > 1 ? keys[1] : null, query));
                } finally {
                    out.close();
                }
                body = bytes.toByteArray();
            }
            exchange.sendResponseHeaders(200, body.length);
        } catch (Exception e) {
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
        }
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }

    /** The answer to a product question: see the top comment. */
    Vector products(String obsno, String expno, Map narrow) throws IOException {
        Vector answer = new Vector();
        String fullExpno = null;
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (int f = 0; f < files.length; f++) {
            File file = files[f];
            if (!file.isFile()) continue;
            byte[] bytes = Files.readAllBytes(file.toPath());
            List headers = headers(bytes);
            if (!obsno.equals(value(headers, "OBS_ID")) || (expno != null && !expno.equals(value(headers, "EXP_ID"))))
                continue;
            boolean product = false, sourceList = false;
            for (int i = 0; i < headers.size(); i++) {
                Header h = (Header) headers.get(i);
                if (isSourceList(h)) sourceList = true;
                else if (h.getDataSize() > 0) product = true;
            }
            if (sourceList) {
                try {
                    Fits fits = new Fits(new ByteArrayInputStream(bytes));
                    try {
                        BasicHDU[] hdus = fits.read();
                        for (int i = 0; i < hdus.length; i++)
                            if (isSourceList(hdus[i].getHeader())) answer.add(fields((BinaryTableHDU) hdus[i]));
                    } finally {
                        fits.close();
                    }
                } catch (Exception e) {
                    answer.add(new Exception("The source list " + file.getName() + " can not be given: " + e.getMessage()));
                }
            }
            boolean wanted = true;
            for (Iterator i = narrow.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry n = (Map.Entry) i.next();
                wanted &= n.getValue().equals(value(headers, (String) n.getKey()));
            }
            if (product && wanted) {
                answer.add(new Object[] {file.getName(), bytes});
                if (fullExpno == null) fullExpno = value(headers, "EXP_ID");
            }
        }
        if (fullExpno != null) answer.add(0, new ObsKeys(obsno, fullExpno));
        return answer;
    }

    /** The headers of a FITS file, as far as they can be read. */
    private static List headers(byte[] bytes) {
        List headers = new ArrayList();
        try {
            FitsInputStream in = new FitsInputStream(new ByteArrayInputStream(bytes));
            try {
                for (Header h; (h = Header.readHeader(in)) != null; in.skipAllBytes(h.getDataSize()))
                    headers.add(h);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // a file ends where it can no longer be read
        }
        return headers;
    }

    /** The value of the first header holding the keyword, trimmed; null when none holds it. */
    private static String value(List headers, String key) {
        for (int i = 0; i < headers.size(); i++) {
            Header h = (Header) headers.get(i);
            if (h.containsKey(key)) return h.findCard(key).getValue().trim();
        }
        return null;
    }

    private static boolean isSourceList(Header h) {
        if (!"BINTABLE".equals(h.getStringValue("XTENSION"))) return false;
        List columns = new ArrayList();
        for (int i = 1; i <= h.getIntValue("TFIELDS"); i++)
            columns.add(h.getStringValue("TTYPE" + i).trim());
        return columns.containsAll(Arrays.asList(SOURCE_COLUMNS));
    }

    /** A source-list table as its Vector of Field: RA, DEC, NAME, COUNTS, COUNTS_ERR a source. */
    private static Vector fields(BinaryTableHDU hdu) throws Exception {
        String table = hdu.getHeader().getStringValue("EXTNAME", "SOURCES");
        BinaryTable data = hdu.getData();
        Vector fields = new Vector();
        for (int row = 0; row < data.getNRows(); row++)
            for (int c = 0; c < SOURCE_COLUMNS.length; c++) {
                String column = SOURCE_COLUMNS[c];
                Object v = data.get(row, hdu.findColumn(column));
                fields.add(new Field(table, column, v instanceof String ? ((String) v).trim() : v));
            }
        return fields;
    }

    /** The answer to a light curve or spectrum request: what was accepted, or why not. */
    private static String request(Map q) {
        String product = (String) q.getOrDefault("product", ""), source = (String) q.getOrDefault("source", "");
        String user = (String) q.getOrDefault("user", ""), obsno = (String) q.getOrDefault("obsno", "");
        if (!product.equals("LIGHTCURVE") && !product.equals("SPECTRUM"))
            return "Request refused: the product must be LIGHTCURVE or SPECTRUM.";
        if (obsno.isEmpty()) return "Request refused: no observation number given.";
        if (user.isEmpty()) return "Request refused: no registered user given.";
        if (source.isEmpty()) return "Request refused: no source region given.";
        String background = (String) q.getOrDefault("background", "");
        return "Request accepted for " + user + ": " + product
                + " of observation " + obsno + " exposure " + q.getOrDefault("expno", "") + ", instrument "
                + q.getOrDefault("instrument", "") + ", source " + source + ", background "
                + (background.isEmpty() ? "none" : background) + ".";
    }
}
