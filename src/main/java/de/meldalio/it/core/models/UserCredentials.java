package de.meldalio.it.core.models;

/**
 * Windows credentials for NTLM. The username may carry the domain before a backslash.
 */
public class UserCredentials {

    public String username;
    public String password;

    public UserCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
