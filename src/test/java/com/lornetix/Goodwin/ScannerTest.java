/*
 * Drives ScannerNativeActivity under Robolectric through its buttons, its Unity callbacks,
 * connectivity broadcasts, bundle downloads and lifecycle. Each test checks the views that result
 * and the calls into Unity that unity() records as strings of the form "Object.method(arg)". Every
 * test starts from an activity freshly launched by the @Before method, and the controller is kept
 * so that lifecycle steps can be driven. A call that posts work to the UI is followed by idle()
 * before asserting. A result that arrives off the main thread is waited for with awaitUnity or
 * AppHarness.await.
 */
package com.lornetix.Goodwin;

import static com.lornetix.Goodwin.AppHarness.awaitUnity;
import static com.lornetix.Goodwin.AppHarness.idle;
import static com.lornetix.Goodwin.AppHarness.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lornetix.Goodwin.Scanner.ScannerNativeActivity;
import com.unity3d.player.UnityPlayer;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    /**
     * Kept next to the activity so tests can pause, resume and change its configuration.
     */
    private ActivityController<ScannerNativeActivity> controller;
    private ScannerNativeActivity activity;

    @Before
    public void launch() throws Exception {
        controller = AppHarness.launch();
        activity = controller.get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Gives the overlay message only while the overlay is visible, and null otherwise, so one call
     * checks both the text and that the overlay is gone.
     */
    private String overlayText() {
        return view(R.id.error_overlay).getVisibility() == View.VISIBLE
                ? ((TextView) view(R.id.textView)).getText().toString() : null;
    }

    @Test
    public void flashButtonTogglesAndCloseButtonDestroysTheModel() {
        ImageButton flash = (ImageButton) view(R.id.flashButton);
        flash.performClick();
        // The first click turns the flash on, which shows the "_a" drawable, and the second click
        // restores the plain one; the shadow tells which resource each drawable was made from.
        assertEquals(R.drawable.flash_button_a, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(R.drawable.flash_button, shadowOf(flash.getDrawable()).getCreatedFromResId());
        view(R.id.closeButton).performClick();
        // Only the last three recorded calls are compared, because launching the activity can
        // record calls too; their order must match the two clicks and then the close.
        assertEquals(Arrays.asList("FlashButton.enableFlash(null)", "FlashButton.disableFlash(null)",
                "CloudRecognition.destroyARModel(null)"), unity().subList(unity().size() - 3, unity().size()));
    }

    @Test
    public void menuButtonIsHighlightedWhilePressed() {
        ImageButton menu = (ImageButton) view(R.id.menuButton);
        long now = SystemClock.uptimeMillis();
        // A down and then an up at the same point: the filter is present only between the two.
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertNotNull(menu.getColorFilter());
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertNull(menu.getColorFilter());
    }

    @Test
    public void unityLoadFailureShowsTheInitError() {
        // A successful load leaves no overlay (null). A failed load shows error_ar_init and hides
        // the menu button.
        activity.onUnityLoadComplete(true);
        idle();
        assertNull(overlayText());
        activity.onUnityLoadComplete(false);
        idle();
        assertEquals(activity.getString(R.string.error_ar_init), overlayText());
        assertFalse(view(R.id.menuButton).isShown());
    }

    @Test
    public void modelLoadShowsCloseButtonAndItsFailureToasts() {
        activity.onARModelLoad();
        idle();
        assertTrue(view(R.id.closeButton).isShown());
        activity.onARModelLoadFail();
        idle();
        assertFalse(view(R.id.closeButton).isShown());
        assertEquals(activity.getString(R.string.error_download_bundle), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hiddenControlsStayHiddenUntilShowControls() {
        // Hiding the error overlay does not bring back controls that hideControls took away; the
        // flash button stays hidden until showControls.
        activity.hideControls();
        idle();
        assertFalse(view(R.id.menuButton).isShown());
        activity.showErrorOverlayByCode("error_no_instagram");
        idle();
        assertEquals(activity.getString(R.string.error_no_instagram), overlayText());
        activity.hideErrorOverlay();
        assertFalse(view(R.id.flashButton).isShown());
        activity.showControls();
        idle();
        assertTrue(view(R.id.menuButton).isShown() && view(R.id.flashButton).isShown());
    }

    @Test
    public void losingTheNetworkShowsTheOverlayUntilItComesBack() {
        Context app = activity.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so that the same connected state can be restored for the second broadcast.
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // With no active network the broadcast reads as a lost connection, which must both show
        // error_no_internet and tell Unity.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(activity.getString(R.string.error_no_internet), overlayText());
        assertTrue(unity().contains("CloudRecognition.onNetworkDisconnect(null)"));
        shadowOf(connectivity).setActiveNetworkInfo(connected);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertNull(overlayText());
        assertTrue(view(R.id.menuButton).isShown());
    }

    @Test
    public void recognisedTargetEndsInCreateARModelWithTheDownloadedBundle() throws Exception {
        // Every key=value in the createARModel message is followed by a comma, so "scale=1.5,"
        // cannot also match a value such as 1.55; the values come from the target data for "dino".
        activity.onARTargetFound("dino");
        awaitUnity("CloudRecognition.createARModel(");
        String model = unity().get(unity().size() - 1);
        assertTrue(model, model.contains("scale=1.5,") && model.contains("rotation_y=90.0,")
                && model.contains("fixed_rotation_x=10.0,") && model.contains("fixed_position_y=0.5,"));
        // Keeps only the asset_bundle_path value, up to the next comma. The file at that path must
        // hold the same bytes the backend serves for the bundle.
        String path = model.replaceAll(".*asset_bundle_path=([^,]*),.*", "$1");
        assertEquals(AppHarness.get("/files/dino.android.unity3d"), FileUtils.readFileToString(new File(path)));
    }

    @Test
    public void unknownTargetEndsInLoadFail() throws Exception {
        activity.onARTargetFound("no-such-target");
        awaitUnity("CloudRecognition.onARModelLoadFail(null)");
    }

    @Test
    public void bundleThatIsNotThereEndsInLoadFail() throws Exception {
        activity.loadBundle(AppHarness.API_URL + "/files/none");
        awaitUnity("CloudRecognition.onARModelLoadFail(null)");
    }

    @Test
    public void spinnerShowsWhileTheBundleDownloads() throws Exception {
        // Port 0 binds any free port; the socket never reads or answers, so the download stays
        // pending. While it waits the spinner must be the overlay parent's last child, and no load
        // failure may be reported.
        try (ServerSocket silent = new ServerSocket(0)) {
            activity.openScannerWithBundle("http://localhost:" + silent.getLocalPort());
            ViewGroup scanner = (ViewGroup) view(R.id.error_overlay).getParent();
            AppHarness.await(() -> scanner.getChildAt(scanner.getChildCount() - 1) instanceof ProgressBar
                    && !unity().contains("CloudRecognition.onARModelLoadFail(null)"));
        }
    }

    @Test
    public void bundleLoadedByUrlEndsInCreateARModel() throws Exception {
        activity.loadBundle(AppHarness.API_URL + "/files/dino.android.unity3d");
        awaitUnity("CloudRecognition.createARModel(");
        // A bundle loaded by URL has no target data behind it, and the model is created with scale
        // 1.0.
        assertTrue(unity().get(unity().size() - 1).contains("scale=1.0,"));
    }

    @Test
    public void activeModelIsDestroyedBeforeTheNextBundleLoads() throws Exception {
        // With a model marked as loaded, the next bundle first destroys it. stopCloudReco and the
        // model creation wait for onARModelDestroyed.
        activity.onARModelLoad();
        activity.openScannerWithBundle(AppHarness.API_URL + "/files/dino.android.unity3d");
        idle();
        assertTrue(unity().contains("CloudRecognition.destroyARModel(null)"));
        assertFalse(unity().contains("CloudRecognition.stopCloudReco(null)"));
        activity.onARModelDestroyed();
        awaitUnity("CloudRecognition.createARModel(");
        assertTrue(unity().contains("CloudRecognition.stopCloudReco(null)"));
    }

    @Test
    public void unityViewLeavesOnPauseAndLifecycleReachesUnity() {
        // The Unity player is expected as the last child of the overlay's parent.
        ViewGroup scanner = (ViewGroup) view(R.id.error_overlay).getParent();
        View player = scanner.getChildAt(scanner.getChildCount() - 1);
        assertTrue(player instanceof UnityPlayer);
        controller.pause();
        // Pausing detaches the player view and resuming puts it back under the same parent.
        assertNull(player.getParent());
        assertTrue(unity().contains("UnityPlayer.pause()"));
        controller.resume();
        // A count of 1 shows that pause followed by resume leaves one connectivity receiver, not
        // one more for each resume.
        assertEquals(1, shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).size());
        assertEquals(scanner, player.getParent());
        assertTrue(unity().contains("UnityPlayer.resume()"));
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        activity.onWindowFocusChanged(false);
        // 2 is the value of Configuration.ORIENTATION_LANDSCAPE, passed on to Unity.
        assertTrue(unity().contains("UnityPlayer.configurationChanged(2)"));
        assertTrue(unity().contains("UnityPlayer.windowFocusChanged(false)"));
    }
}
