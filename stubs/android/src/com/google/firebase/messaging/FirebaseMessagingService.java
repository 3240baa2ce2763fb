/*
 * Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService: a plain Service
 * (the app's subclass overrides nothing). It receives no messages and does not bind.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
