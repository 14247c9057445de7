/*
 * Holds a user ID fixed at construction; ServerRequest sends it as the user parameter, and sends
 * an empty one for a null registration.
 */
package model.user;

/**
 * A registered user of the archive: the user ID a host program hands in.
 * Light curve and spectrum requests are made in this user's name.
 */
public class UserRegistration {
    private String userID;

    public UserRegistration(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }
}
