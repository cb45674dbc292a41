// Stand-in for Google Cloud Messaging (Google's push service is not rebuilt here): register() issues a new
// registration id of its own for the sender.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) instance = new GoogleCloudMessaging();
        return instance;
    }

    /**
     * Built locally and never throws IOException.
     */
    public String register(String senderId) throws IOException {
        return senderId + ":" + UUID.randomUUID();
    }
}
