/*
 * Reads runtime settings from JVM system properties: the Java version, parsed into a float for
 * comparisons, and the archive address, which is null while the property is unset.
 */
package util;

/**
 * Settings of the program: the Java version it runs on, the help desk address and the address
 * of the archive that products are fetched from.
 */
public class Config {

    /** The address questions on the archive go to. */
    public static String helpDeskEmail = "helpdesk@archive.local";

    /** The system property that holds the archive's address, e.g. http://localhost:8642/ */
    public static final String ARCHIVE_PROPERTY = "spdt.archive";

    /**
     * The Java version as a number: "1.8.0_292" gives 1.8, "17.0.15" gives 17.0.
     */
    public static float javaVersionAsFloat() {
        String version = System.getProperty("java.version");
        // Splitting on runs of non-digits turns "1.8.0_292" into 1, 8, 0 and 292; only the first
        // two are used, and a version with no dot such as "21" reads as 21.0.
        String[] parts = version.split("[^0-9]+");
        String major = parts.length > 0 && parts[0].length() > 0 ? parts[0] : "0";
        String minor = parts.length > 1 ? parts[1] : "0";
        return Float.parseFloat(major + "." + minor);
    }

    /** True from Java 1.2 on. */
    public static boolean isJava2() {
        // Any version from 9 on, such as 17.0, also passes.
        return javaVersionAsFloat() >= 1.2f;
    }

    /** The archive's address, or null when none is set. */
    public static String archiveAddress() {
        return System.getProperty(ARCHIVE_PROPERTY);
    }
}
