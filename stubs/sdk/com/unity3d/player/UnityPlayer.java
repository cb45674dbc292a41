// Stand-in for Unity's UnityPlayer (the Unity engine, not rebuilt here): a plain FrameLayout that writes
// every call the app makes into the engine to the Android log, tag "Unity", as "Object.method(arg)".
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static final String LOG_TAG = "Unity";

    public UnityPlayer(Context context) {
        super(context);
    }

    /**
     * Only logs; no game object receives the message.
     */
    public static void UnitySendMessage(String gameObject, String method, String arg) {
        Log.i(LOG_TAG, gameObject + "." + method + "(" + arg + ")");
    }

    private static void engine(String method, Object arg) {
        UnitySendMessage("UnityPlayer", method, String.valueOf(arg));
    }

    /**
     * Always returns true.
     */
    public boolean injectEvent(MotionEvent event) {
        engine("injectEvent", MotionEvent.actionToString(event.getAction()));
        return true;
    }

    public void pause() {
        engine("pause", "");
    }

    public void resume() {
        engine("resume", "");
    }

    public void quit() {
        engine("quit", "");
    }

    public void windowFocusChanged(boolean hasFocus) {
        engine("windowFocusChanged", hasFocus);
    }

    public void configurationChanged(Configuration configuration) {
        engine("configurationChanged", configuration.orientation);
    }
}
