// Stand-in for Firebase Cloud Messaging's service base (com.google.firebase.messaging), which is
// served only as an AAR and needs Google's servers. A plain Service: messages are handed to
// onMessageReceived by whoever builds them (the app or a test).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {}

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
