// Stand-in for the Flurry analytics SDK (an analytics service, not rebuilt here): writes each call to the
// Android log, tag "FlurryAgent".
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    /**
     * The flag is ignored here; every call is logged anyway.
     */
    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String apiKey) {
        Log.i(TAG, "init " + apiKey);
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        Log.i(TAG, "logEvent " + eventName + " " + parameters);
    }
}
