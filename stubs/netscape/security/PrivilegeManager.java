/*
 * Stand-in for the browser's netscape.security.PrivilegeManager. A browser asked the user for
 * the privilege before the code read properties or resources; the stand-alone program needs no
 * privilege, so enablePrivilege does nothing.
 */
package netscape.security;

public class PrivilegeManager {

    /**
     * Never throws, unlike the browser's class, where a refused privilege makes this call throw.
     */
    public static void enablePrivilege(String privilege) {
    }
}
