/*
 * Checks services the app runs beside the scanner: the fonts that replace the defaults, analytics
 * events, file uploads for Unity and push-token registration. The last three go to the backend
 * that AppHarness reads with get. Some tests stop the backend partway through, so the steps after
 * that expect a null callback or unchanged stored values.
 */
package com.lornetix.Goodwin;

import static com.lornetix.Goodwin.AppHarness.await;
import static com.lornetix.Goodwin.AppHarness.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.lornetix.Goodwin.Scanner.ScannerNativeActivity;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    @Test
    public void appFontsReplaceTheDefaultSerifAndSansSerif() {
        // The family name is the font asset's file name: SERIF maps to the 300 weight and
        // SANS_SERIF to the 700 weight.
        assertEquals("MuseoSansCyrl-300.otf", shadowOf(Typeface.SERIF).getFontDescription().getFamilyName());
        assertEquals("MuseoSansCyrl-700.otf", shadowOf(Typeface.SANS_SERIF).getFontDescription().getFamilyName());
    }

    @Test
    public void eventsGoToTheBackendAndToFlurryOnlyWhenInstalledFromAStore() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("target", "dino");
        AppHarness.launch().get().logEvent("scan", params);
        await(() -> AppHarness.get("/analytics/event").contains("{\"name\":\"scan\",\"params\":{\"target\":\"dino\"}}"));
        // Without an installer package nothing is logged for Flurry. Once the Play Store is set as
        // installer, an event from a newly launched activity is logged; index 1 takes it to be the
        // second FlurryAgent line.
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").isEmpty());
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName("com.lornetix.Goodwin", "com.android.vending");
        AppHarness.launch().get().logEvent("scan", params);
        assertEquals("logEvent scan {target=dino}", ShadowLog.getLogsForTag("FlurryAgent").get(1).msg);
    }

    @Test
    public void uploadedFileComesBackToUnityAsAUrl() throws Exception {
        ScannerNativeActivity activity = AppHarness.launch().get();
        File file = new File(activity.getCacheDir(), "shot.png");
        FileUtils.writeStringToFile(file, "picture bytes");
        activity.uploadFile(file.getPath());
        AppHarness.awaitUnity("GoodwinInterfaceCallbacksImplementation.uploadFileComplete(" + AppHarness.API_URL);
        String message = unity().get(unity().size() - 1);
        // The URL is what lies between the first '(' and the closing ')' of the recorded call.
        String url = message.substring(message.indexOf('(') + 1, message.length() - 1);
        assertEquals("picture bytes", AppHarness.get(url.replace(AppHarness.API_URL, "")));
        // With the backend stopped the upload fails, and Unity is told with a null URL.
        AppHarness.stopBackend();
        activity.uploadFile(file.getPath());
        AppHarness.awaitUnity("GoodwinInterfaceCallbacksImplementation.uploadFileComplete(null)");
    }

    @Test
    public void pushIdIsRegisteredOncePerAppVersion() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ScannerNativeActivity", 0);
        AppHarness.launch();
        await(() -> prefs.contains("gcm_registration_id"));
        String id = prefs.getString("gcm_registration_id", null);
        // After registration the id is stored with appVersion 1, and the same token is posted to
        // the backend with platform "android".
        assertEquals(1, prefs.getInt("appVersion", 0));
        await(() -> AppHarness.get("/device_tokens").contains("{\"token\":\"" + id + "\",\"platform\":\"android\"}"));
        AppHarness.launch();
        // The fixed wait gives a second launch time to register again if it were going to; the
        // unchanged id shows it did not.
        Thread.sleep(300);
        AppHarness.idle();
        assertEquals(id, prefs.getString("gcm_registration_id", null));
        // Resetting the stored version to 0 makes the next launch register again. The test expects
        // a new id and the version back at 1.
        prefs.edit().putInt("appVersion", 0).commit();
        AppHarness.launch();
        await(() -> !id.equals(prefs.getString("gcm_registration_id", id)) && prefs.getInt("appVersion", 0) == 1);
        prefs.edit().putInt("appVersion", 0).commit();
        AppHarness.stopBackend();
        // With the backend stopped, a failed registration must leave appVersion at 0, so the
        // attempt is not counted as done.
        Robolectric.buildActivity(ScannerNativeActivity.class).setup();
        Thread.sleep(300);
        assertEquals(0, prefs.getInt("appVersion", 0));
    }
}
