/*
 * Covers the feed end to end against the local backend: card text, loaded images and the title;
 * the card flip threshold; recovery through the error dialog when the backend is down; the spinner
 * stopping when the backend runs on the data path none; and the mirror and blur transformations,
 * checked pixel by pixel.
 */
package com.lornetix.Goodwin;

import static com.lornetix.Goodwin.AppHarness.await;
import static com.lornetix.Goodwin.AppHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lornetix.Goodwin.Scanner.ScannerNativeActivity;
import com.lornetix.Goodwin.Support.BlurTransformation;
import com.lornetix.Goodwin.Support.MirrorTransformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    private ScannerNativeActivity activity;

    @Before
    public void launch() throws Exception {
        activity = AppHarness.launch().get();
    }

    private ViewGroup openFeed() throws Exception {
        activity.openFeed();
        idle();
        ViewGroup recycler = (ViewGroup) activity.findViewById(R.id.my_recycler_view);
        // Waits until the recycler's first child holds two views, the two cards the tests then
        // use.
        await(() -> ((ViewGroup) recycler.getChildAt(0)).getChildCount() == 2);
        return (ViewGroup) recycler.getChildAt(0);
    }

    private int swipe(View card, float distance) {
        long now = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10 + distance, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10 + distance, 10, 0));
        // Three seconds of looper time lets a flip or spring-back animation finish before the
        // flipper is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return ((ViewFlipper) card.findViewById(R.id.viewFlipper)).getDisplayedChild();
    }

    @Test
    public void feedShowsEachCardWithItsTextAndImages() throws Exception {
        View card = openFeed().getChildAt(0);
        assertEquals("Goodwin is here", ((TextView) card.findViewById(R.id.info_text)).getText().toString());
        await(() -> card.findViewById(R.id.progressBar).getVisibility() == View.GONE
                && ((ImageView) card.findViewById(R.id.imageViewBack)).getDrawable() != null);
        assertEquals("Feed", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
    }

    @Test
    public void cardTurnsOverPastTheThresholdAndSpringsBackShortOfIt() throws Exception {
        View card = openFeed().getChildAt(1);
        float density = activity.getResources().getDisplayMetrics().density;
        // The threshold lies between these: 80 dp of travel (40 doubled, scaled by density into
        // pixels) leaves the flipper on child 0 with no rotation left, while 120 dp turns it to
        // child 1.
        assertEquals(0, swipe(card, 40 * 2 * density));
        assertEquals(0, card.findViewById(R.id.viewFlipper).getRotationY(), 0);
        assertEquals(1, swipe(card, 60 * 2 * density));
    }

    @Test
    public void feedThatFailsForWantOfANetworkIsRetriedFromTheDialog() throws Exception {
        // With the backend down the feed request fails and a dialog appears; the backend is
        // restarted before Retry so the second request succeeds.
        AppHarness.stopBackend();
        activity.openFeed();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AppHarness.startBackend("stubs/backend/data");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ViewGroup recycler = (ViewGroup) activity.findViewById(R.id.my_recycler_view);
        await(() -> ((ViewGroup) recycler.getChildAt(0)).getChildCount() == 2);
    }

    @Test
    public void feedThatTheServerFailsStopsItsSpinner() throws Exception {
        AppHarness.stopBackend();
        // startBackend keeps a running backend, so it is stopped first to take the path none, and
        // stopped again at the end so the next launch starts one with the usual data.
        AppHarness.startBackend("none");
        activity.openFeed();
        idle();
        // The recycler's parent holding two children is the sign that loading ended.
        await(() -> ((ViewGroup) activity.findViewById(R.id.my_recycler_view).getParent()).getChildCount() == 2);
        AppHarness.stopBackend();
    }

    @Test
    public void backImageIsMirroredThenBlurred() {
        Bitmap source = Bitmap.createBitmap(5, 1, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLACK);
        source.setPixel(0, 0, Color.WHITE);
        Bitmap mirrored = new MirrorTransformation().transform(source);
        // transform must recycle its input, as Picasso expects when a new bitmap is returned.
        assertTrue(source.isRecycled());
        assertEquals(Color.BLACK, mirrored.getPixel(0, 0));
        assertEquals(Color.WHITE, mirrored.getPixel(4, 0));
        Bitmap blurred = new BlurTransformation(activity, 1).transform(mirrored);
        assertTrue(mirrored.isRecycled());
        // After mirroring the row reads four blacks then white; with radius 1, x=4 averages x=3..4
        // (255/2 = 127), x=3 averages x=2..4 (255/3 = 85) and x=2 sees only black. The column pass
        // changes nothing, as the image is one pixel tall.
        assertEquals(Color.rgb(127, 127, 127), blurred.getPixel(4, 0));
        assertEquals(Color.rgb(85, 85, 85), blurred.getPixel(3, 0));
        assertEquals(Color.BLACK, blurred.getPixel(2, 0));
    }
}
