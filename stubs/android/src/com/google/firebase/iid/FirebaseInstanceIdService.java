/*
 * Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceIdService: a plain Service whose
 * onTokenRefresh() subclasses override. Firebase never calls it here; the host calls
 * onTokenRefresh() itself. It does not bind and handles no Firebase intents.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
