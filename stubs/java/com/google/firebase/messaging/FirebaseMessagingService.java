// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: no connection to Firebase; the host
// (or a test) hands the service a RemoteMessage built from a data map through onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
