package com.lornetix.Goodwin;

import static com.lornetix.Goodwin.AppHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lornetix.Goodwin.Scanner.ScannerNativeActivity;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    /**
     * Stripped from the loaded URL in legoPage, so assertions compare only the page name and
     * query.
     */
    private static final String LEGO = "http://quest-portal.example/lego/";
    private ScannerNativeActivity activity;

    @Before
    public void launch() throws Exception {
        activity = AppHarness.launch().get();
    }

    private WebView open(String url) {
        activity.openInternalWebView(url);
        idle();
        return (WebView) activity.findViewById(R.id.webView);
    }

    // A link followed in the page, as the WebView hands it to the app's client
    private void follow(WebView webView, String url) {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        idle();
    }

    private int topMargin(WebView webView) {
        return ((ViewGroup.MarginLayoutParams) webView.getLayoutParams()).topMargin;
    }

    @Test
    public void internalPageLoadsBelowTheActionBarAndFullscreenOverIt() {
        WebView webView = open("http://pages.example/a");
        assertEquals("http://pages.example/a", shadowOf(webView).getLastLoadedUrl());
        // An internal page sits 60 dp below the top, in pixels at the current density; a
        // fullscreen page has no margin.
        assertEquals(Math.round(60 * activity.getResources().getDisplayMetrics().density), topMargin(webView));
        activity.openScanner();
        activity.openFullscreenWebView("http://pages.example/b");
        idle();
        webView = (WebView) activity.findViewById(R.id.webView);
        assertEquals("http://pages.example/b", shadowOf(webView).getLastLoadedUrl());
        assertEquals(0, topMargin(webView));
    }

    @Test
    public void backGoesBackInThePageHistoryFirst() {
        WebView webView = open("http://pages.example/a");
        follow(webView, "http://pages.example/b");
        // The page history is kept by the browser engine, which Robolectric does not run
        shadowOf(webView).pushEntryToHistory("http://pages.example/a");
        shadowOf(webView).pushEntryToHistory("http://pages.example/b");
        // The first back press goes back in the page history and leaves the WebView shown. The
        // second press does not call goBack again, so the count stays at 1.
        activity.onBackPressed();
        idle();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(webView.isShown());
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void goodwinScannerLinksOpenTheScannerAndLoadTheBundle() throws Exception {
        follow(open("http://pages.example/a"), "goodwin://scanner");
        assertTrue(activity.findViewById(R.id.flashButton).isShown());
        String bundle = AppHarness.API_URL + "/files/dino.android.unity3d";
        follow(open("http://pages.example/a"), "goodwin://scanner?bundle=" + bundle);
        assertTrue(activity.findViewById(R.id.flashButton).isShown());
        AppHarness.awaitUnity("CloudRecognition.createARModel(");
    }

    private String legoPage(String state) throws Exception {
        // The state file sits in the app's external files dir; passing null deletes it, so the
        // no-state case can be tested.
        File file = new File(activity.getExternalFilesDir(null), "Lego_queststate.txt");
        if (state == null) file.delete();
        else FileUtils.writeStringToFile(file, state);
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        follow(webView, "goodwin://lego");
        return shadowOf(webView).getLastLoadedUrl().replace(LEGO, "");
    }

    @Test
    public void legoQuestOpensThePageOfTheSavedState() throws Exception {
        open("http://pages.example/a");
        // Set so that the timer page's query can be checked against a known device id.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // One completion time 10 minutes ago and one 2 hours ago, each with ".00" added after the
        // seconds.
        String recently = format.format(new Date(System.currentTimeMillis() - 600000)) + ".00";
        String longAgo = format.format(new Date(System.currentTimeMillis() - 7200000)) + ".00";
        // No file, or character 0, gives welcome. An unfinished quest gives
        // progress_{notebook}_{uniform}_{character}: character=2, notebook True, uniform False
        // gives progress_1_0_2. A finished quest gives timer_{character}?{device id} when recent
        // and complete_android_{character} when long ago.
        assertEquals("welcome.html?", legoPage(null));
        assertEquals("welcome.html?", legoPage("character=0,isNotebookFound=True,isUniformFound=False,isQuestComplete=False,completionTime=0"));
        assertEquals("progress_0_0_1.html?", legoPage("character=1,isNotebookFound=False,isUniformFound=False,isQuestComplete=False,completionTime=0"));
        assertEquals("progress_1_0_2.html?", legoPage("character=2,isNotebookFound=True,isUniformFound=False,isQuestComplete=False,completionTime=0"));
        assertEquals("progress_0_1_1.html?", legoPage("character=1,isNotebookFound=False,isUniformFound=True,isQuestComplete=False,completionTime=0"));
        assertEquals("progress_1_1_1.html?", legoPage("character=1,isNotebookFound=True,isUniformFound=True,isQuestComplete=False,completionTime=0"));
        assertEquals("timer_2.html?device-1", legoPage("character=2,isNotebookFound=True,isUniformFound=True,isQuestComplete=True,completionTime=" + recently));
        assertEquals("complete_android_2.html?", legoPage("character=2,isNotebookFound=True,isUniformFound=True,isQuestComplete=True,completionTime=" + longAgo));
    }
}
