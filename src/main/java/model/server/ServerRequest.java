/*
 * Builds archive URLs from ObsKeys and request parameters, opens them through open, and turns the
 * answers into objects. readFits deserialises one Vector and swaps its {name, bytes} pairs for
 * FITSFile objects in place. requestProduct returns the raw answer text. Every request needs the
 * archive address from Config, and every stream that is opened is closed before the method
 * returns.
 */
package model.server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import jipa.fits.FITSFile;
import model.fields.Field;
import model.user.UserRegistration;
import model.vector.ObsKeys;
import util.Config;

/**
 * Asks the archive (at util.Config.archiveAddress()) for the products of an observation and for
 * light curves and spectra. The archive answers a product question over HTTP with a serialized
 * Vector holding the observation's full keys (ObsKeys, XMM only), FITS files as {name, bytes}
 * pairs, source lists (Vectors of Field) and Exceptions for products it could not give.
 */
public class ServerRequest {

    public Object readFits(ObsKeys keys) throws IOException {
        return readFits(keys, null);
    }

    /**
     * The archive's answer for the observation; a field, when given, keeps only the products
     * whose header keyword named by the field has the field's value.
     */
    public Object readFits(ObsKeys keys, Field field) throws IOException {
        String query = "";
        // For example, a field named FILTER with value Thin gives ?FILTER=Thin; a null value
        // reaches encode as the text null, because String.valueOf turns it into that first.
        if (field != null) query = "?" + encode(field.getUIName()) + "=" + encode(String.valueOf(field.getValue()));
        Vector answer;
        // The path is the keys' formatted value followed by the query, for example
        // 0112233/3/?FILTER=Thin, appended to the archive address.
        ObjectInputStream in = new ObjectInputStream(open(keys.getFormattedValue() + query));
        try {
            answer = (Vector) in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException("The archive's answer can not be read: " + e.getMessage(), e);
        } finally {
            in.close();
        }
        // Only Object[] elements are replaced, at the same index, so ObsKeys, source-list Vectors
        // and Exceptions keep their positions for the caller.
        for (int i = 0; i < answer.size(); i++) {
            if (answer.elementAt(i) instanceof Object[]) {
                Object[] file = (Object[]) answer.elementAt(i);
                // file[0] is the name and file[1] the bytes; the FITS data is parsed from memory.
                answer.setElementAt(new FITSFile(new ByteArrayInputStream((byte[]) file[1]), (String) file[0]), i);
            }
        }
        return answer;
    }

    /**
     * Asks the archive for a light curve or spectrum ("LIGHTCURVE" or "SPECTRUM") of the regions
     * given as "(x,y,r)" texts (background may be null) and returns the archive's answer text.
     */
    public String requestProduct(ObsKeys keys, String instrument, String product, String source,
            String background, UserRegistration user) throws IOException {
        // Null parameters are sent empty: no background gives &background=, and a null user gives
        // &user=.
        String query = "request?obsno=" + encode(keys.getFieldValue("obsno")) + "&expno=" + encode(keys.getFieldValue("expno"))
                + "&instrument=" + encode(instrument) + "&product=" + encode(product) + "&source=" + encode(source)
                + "&background=" + encode(background) + "&user=" + encode(user == null ? null : user.getUserID());
        InputStream in = open(query);
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static String encode(Object value) {
        // URLEncoder keeps only letters, digits and .-*_, so the region (1,2,3) is sent as
        // %281%2C2%2C3%29.
        return value == null ? "" : URLEncoder.encode(value.toString(), StandardCharsets.UTF_8);
    }

    private static InputStream open(String path) throws IOException {
        String address = Config.archiveAddress();
        if (address == null)
            throw new IOException("No archive address is set: start the program with -D" + Config.ARCHIVE_PROPERTY + "=http://HOST:PORT/");
        if (!address.endsWith("/")) address += "/";
        try {
            return new URL(address + path).openStream();
        } catch (IOException e) {
            throw new IOException("The archive at " + address + " can not be reached: " + e.getMessage(), e);
        }
    }
}
