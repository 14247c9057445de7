package model.user;

/**
 * A registered user of the archive: the user ID and e-mail address a host program hands in.
 * Light curve and spectrum requests are made in this user's name.
 */
public class UserRegistration {
    private String userID;
    private String email;

    public UserRegistration(String userID, String email) {
        this.userID = userID;
        this.email = email;
    }

    public String getUserID() {
        return userID;
    }

    public String getEmail() {
        return email;
    }
}
