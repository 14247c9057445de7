package spdt;

import util.Config;

/**
 * This class maintain the version and release date
 * of the current version of the <b>SPDT<b>
 *and also provides information for archives questions.
 */
public class SPDTVersion {

    // the current version
    public static final String value = "6.3";
    // the last date of release
    public static final String date = "Feb 14 2007";

    /**
     * Provides information of the version, date of release, and email of the Help Desk.
     * @return String providing the information.
     */
    public String getAboutArchive() {
        // Lines are separated by \n. value and date are compile-time constants, so classes reading
        // them hold inlined copies and need recompiling when they change.
        return "This is version " + value + " of the SPDT\n" +
            "It was released on " + date + "\n" +
            "For any question on the Archive please contact HelpDesk at " +
            Config.helpDeskEmail;
    }

}
