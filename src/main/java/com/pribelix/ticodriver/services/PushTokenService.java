package com.pribelix.ticodriver.services;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.pribelix.ticodriver.utilities.MySharedPreferences;

/**
 * Stores the token the push service hands the app; MainActivity then sends it to the server.
 */
public class PushTokenService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        MySharedPreferences myPref = new MySharedPreferences(this);
        myPref.putPushToken(token);
        myPref.putIsRegIdSend2Server(false);
    }
}
