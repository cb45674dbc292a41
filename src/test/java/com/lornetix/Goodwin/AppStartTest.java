/*
 * Launches the app and checks the start screen: no action bar, the scanner layout inside the
 * container with the Unity view as its last child, so drawn on top, and a visible menu button. It
 * then waits for the server's About item to join the menu and checks the menu stays hidden until
 * openMenu.
 */
package com.lornetix.Goodwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.lornetix.Goodwin.Scanner.ScannerNativeActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launchShowsScannerWithUnityAndBuildsTheMenu() throws Exception {
        ScannerNativeActivity activity = AppHarness.launch().get();
        assertEquals(View.GONE, activity.findViewById(R.id.actionbar).getVisibility());
        ViewGroup scanner = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        assertTrue(scanner.getChildAt(scanner.getChildCount() - 1) instanceof UnityPlayer);
        assertTrue(scanner.findViewById(R.id.menuButton).isShown());
        // The menu's own items, then the server's (GET /menu); the menu opens over the scanner
        View decor = activity.getWindow().getDecorView();
        AppHarness.await(() -> AppHarness.findText(decor, "About") != null);
        // findText finds the Scanner item even while its layer is gone, but isShown is then false.
        assertFalse(AppHarness.findText(decor, "Scanner").isShown());
        activity.openMenu();
        assertTrue(AppHarness.findText(decor, "Scanner").isShown());
    }
}
