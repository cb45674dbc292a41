/*
 * Checks the side menu: the scanner's and the action bar's menu buttons both open it, items open
 * their screens and close it, a server item loads its page into the web view with no top margin,
 * and swipes open it only under the right conditions.
 */
package com.lornetix.Goodwin;

import static com.lornetix.Goodwin.AppHarness.findText;
import static com.lornetix.Goodwin.AppHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.lornetix.Goodwin.Scanner.ScannerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private ScannerNativeActivity activity;
    private View decor;

    @Before
    public void launch() throws Exception {
        activity = AppHarness.launch().get();
        decor = activity.getWindow().getDecorView();
    }

    /**
     * Scanner is a menu item, so its being shown means the menu layer and the column holding it
     * are visible.
     */
    private boolean menuOpen() {
        return findText(decor, "Scanner").isShown();
    }

    /**
     * Clicks the row holding the title text, the clickable menu item, rather than the text.
     */
    private void choose(String item) {
        ((View) findText(decor, item).getParent()).performClick();
        idle();
    }

    private String title() {
        // Here the title is cast to Button, while HelpFeedbackTest casts it to TextView; Button
        // extends TextView, so both casts hold.
        return ((Button) activity.findViewById(R.id.actionbar_title)).getText().toString();
    }

    private void swipe(float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // y stays at 200, so the move is purely horizontal and only its length and sign matter to
        // ResideMenu.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 200, 0));
        idle();
    }

    @Test
    public void everyMenuButtonOpensTheMenu() {
        activity.findViewById(R.id.menuButton).performClick();
        assertTrue(menuOpen());
        choose("Feed");
        activity.findViewById(R.id.actionbar_menu_button).performClick();
        assertTrue(menuOpen());
    }

    @Test
    public void menuItemsOpenTheirScreensAndCloseTheMenu() {
        activity.openMenu();
        choose("Feed");
        assertFalse(menuOpen());
        assertEquals("Feed", title());
        activity.openMenu();
        choose("Feedback");
        assertEquals("Feedback", title());
        activity.openMenu();
        choose("Scanner");
        assertEquals(View.GONE, activity.findViewById(R.id.actionbar).getVisibility());
        assertTrue(activity.findViewById(R.id.flashButton).isShown());
    }

    @Test
    public void serverMenuItemOpensItsContentInTheFullscreenWebView() throws Exception {
        AppHarness.await(() -> findText(decor, "About") != null);
        activity.openMenu();
        choose("About");
        assertFalse(menuOpen());
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        // The item opens API_URL plus /files/about.html, and a zero top margin is the test's
        // measure of fullscreen.
        assertEquals(AppHarness.API_URL + "/files/about.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(0, ((ViewGroup.MarginLayoutParams) webView.getLayoutParams()).topMargin);
        activity.findViewById(R.id.menuButton).performClick();
        assertTrue(menuOpen());
    }

    @Test
    public void swipeOpensTheLeftMenuOnlyWhileTheControlsAreShown() {
        // Right to left would open the right menu, which is expected to stay shut; left to right
        // opens the left menu only while the controls are shown.
        swipe(250, 10);
        assertFalse(menuOpen());
        activity.hideControls();
        swipe(10, 250);
        assertFalse(menuOpen());
        activity.showControls();
        swipe(10, 250);
        assertTrue(menuOpen());
    }
}
