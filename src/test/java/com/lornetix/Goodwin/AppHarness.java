/*
 * Helper for the app tests: one static backend server per JVM, a launch of the scanner activity
 * with the permission and broadcast it needs, stepping of Robolectric's paused main looper, and
 * reading results back from Unity's log, the view tree and the server over HTTP.
 */
package com.lornetix.Goodwin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lornetix.Goodwin.Scanner.ScannerNativeActivity;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.GoodwinBackend;

// Starts the app as Android would, against the backend stand-in on the port of goodwin.api_url
public final class AppHarness {
    /**
     * Must end in :port, since startBackend takes the port from the text after the last colon and
     * get prefixes each path with the whole value.
     */
    public static final String API_URL = System.getProperty("goodwin.api_url");
    private static GoodwinBackend backend;

    public static synchronized void startBackend(String data) throws IOException {
        // A running backend is kept as it is, so a different data path takes effect only after
        // stopBackend.
        if (backend == null) {
            backend = new GoodwinBackend(Integer.parseInt(API_URL.replaceAll(".*:", "")), Paths.get(data));
        }
    }

    public static synchronized void stopBackend() {
        // Calling this with no backend running throws NullPointerException.
        backend.stop();
        backend = null;
    }

    public static ActivityController<ScannerNativeActivity> launch() throws IOException {
        startBackend("stubs/backend/data");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // Binding to this action is made to fail at once under Robolectric.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // A sticky broadcast is delivered to a connectivity receiver as soon as it registers
        // during setup.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // setup drives the activity through create, start, resume and becoming visible; idle then
        // runs what those steps posted.
        ActivityController<ScannerNativeActivity> controller = Robolectric.buildActivity(ScannerNativeActivity.class).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Runs the main looper and the clock on until the condition holds (background threads post their results to it)
    public static void await(Callable<Boolean> condition) throws Exception {
        // Up to ten seconds of real time: each round advances the looper clock 50 ms, checks once,
        // then sleeps 20 ms so background threads can post.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // Only IOException counts as not ready; any other exception from the condition
                // ends the wait and fails the test.
                if (condition.call()) return;
            } catch (IOException notYet) {
                // e.g. nothing posted to the backend yet
            }
        }
        fail("timed out");
    }

    public static List<String> unity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.LOG_TAG)) messages.add(item.msg);
        return messages;
    }

    public static void awaitUnity(String message) throws Exception {
        // Matches by prefix, so the expected text may be just the start of a logged message.
        await(() -> unity().stream().anyMatch(m -> m.startsWith(message)));
    }

    // The view whose text is this, anywhere in the view tree
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        // Depth-first in child order; the first exact match wins, and null means none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    public static String get(String path) throws IOException {
        // Connection failures and HTTP error statuses surface as IOException, which await treats
        // as not ready.
        try (InputStream in = new URL(API_URL + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
