/*
 * Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (no served Firebase has
 * getToken(), and the push service can't be reached here).
 * It makes one random token per process and keeps it in memory; it does not register with
 * Firebase, persist the token across starts, or ever rotate it.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
