/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Play services GCM client,
 * which no package registry serves). Only the members the app calls: getInstance, register,
 * getMessageType and the message-type constants. register makes the token on the device and
 * keeps it; no Google server is contacted.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.security.SecureRandom;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static GoogleCloudMessaging instance;
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null)
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        return instance;
    }

    /**
     * Returns the registration token of this device for these senders: made on the first call
     * and kept in the app's preferences, so later calls (and later runs) return the same one.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0)
            throw new IllegalArgumentException("No senderIds");
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
        String key = "regId." + TextUtils.join(",", senderIds);
        String token = prefs.getString(key, null);
        if (token == null) {
            byte[] bytes = new byte[24];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder("APA91b");
            for (byte b : bytes)
                sb.append(String.format("%02x", b));
            token = sb.toString();
            if (!prefs.edit().putString(key, token).commit())
                throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        return token;
    }

    /** The type of a received GCM intent; null for intents that are not GCM messages. */
    public String getMessageType(Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction()))
            return null;
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
