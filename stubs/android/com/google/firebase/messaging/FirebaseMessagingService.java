package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.UUID;

/**
 * Stand-in for the push service's client (not served by Maven Central). When the service starts,
 * as the push service would start it, it makes this install's token once and hands it to
 * onNewToken; later starts hand nothing until the token is cleared.
 */
public abstract class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences prefs = getSharedPreferences("push_stand_in", 0);
        if (!prefs.contains("token")) {
            String token = "push-" + UUID.randomUUID();
            prefs.edit().putString("token", token).commit();
            onNewToken(token);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
