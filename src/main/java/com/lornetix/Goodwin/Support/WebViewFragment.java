/*
 * Hosts a WebView that opens the address in url and sends every link through parseURL. That method
 * turns goodwin-scheme links into app actions, either choosing a quest page or opening the
 * scanner, and loads any other link in place. The host activity must be a ScannerNativeActivity,
 * stored in onAttach, because onCreateView and the hooks call its methods. url and fullscreen must
 * be set before the view is created, and a spinner covers the page until loading reaches 100.
 */
package com.lornetix.Goodwin.Support;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.lornetix.Goodwin.R;
import com.lornetix.Goodwin.Scanner.ScannerNativeActivity;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public class WebViewFragment extends Fragment {

    private WebView mWebView;
    private boolean mIsWebViewAvailable;
    private ScannerNativeActivity activity;
    private ImageButton menuButton;

    public static WebViewFragment newInstance() {
        return new WebViewFragment();
    }

    public String url;
    public boolean fullscreen;
    private LoadingIndicator loadingIndicator;

    private void legoOpenPage(String page) {
        legoOpenPage(page, null);
    }

    /**
     * Builds the address from the page name plus .html and the optional query string, which is
     * empty when args is null; e.g. ("timer_1", "abc") ends in timer_1.html?abc.
     */
    private void legoOpenPage(String page, String args) {
        mWebView.loadUrl("http://quest-portal.example/lego/" + page + ".html?" + (args == null ? "" : args));
    }

    /**
     * Reads the quest state file from the app's external files directory as comma-separated
     * key=value pairs, e.g. "character=1,isQuestComplete=True" gives {character=1,
     * isQuestComplete=True}. If the file cannot be read, the built-in default is used, whose
     * character is 0.
     */
    private HashMap<String, String> legoGetStatus() {
        String filePath = this.activity.getExternalFilesDir(null) + "/Lego_queststate.txt";
        String fileString;
        try {
            fileString = FileUtils.readFileToString(new File(filePath));
        } catch (IOException e) {
            fileString = "character=0,isNotebookFound=False,isUniformFound=False,isQuestComplete=False,completionTime=0000-00-00 00:00:00.00";
            e.printStackTrace();
        }


        String[] paramsString = fileString.split(",");
        HashMap<String, String> params = new HashMap<String, String>(5);
        for (String param : paramsString) {
            String[] keyValue = param.split("=");
            params.put(keyValue[0], keyValue[1]);
        }

        return params;
    }

    /**
     * Chooses the page to show. A character of "0" opens the welcome page. A finished quest opens
     * either the completion page or a timer page. Otherwise a progress page opens whose two digits
     * mean notebook found and then uniform found, e.g. notebook only gives progress_1_0_ plus the
     * character.
     */
    private void legoCurrentPage() {
        HashMap<String, String> params = legoGetStatus();

        String sex = params.get("character");
        if ("0".equals(sex)) {
            legoOpenPage("welcome");

        } else if ("True".equals(params.get("isQuestComplete"))) {
            // parse(String) reads from the start and ignores trailing text, so the ".00" fraction
            // in completionTime is dropped.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date date = null;
            try {
                date = format.parse(params.get("completionTime"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Date currentTime = new Date();

            // The completion page appears only after 3600000 ms, one hour, has passed since
            // completion. Before that, the timer page receives the device's ANDROID_ID as its
            // query string.
            if (currentTime.getTime() - date.getTime() > 3600000) { //1 hour delay
                legoOpenPage("complete_android_" + sex);
            } else {
                String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                legoOpenPage("timer_" + sex, androidId);
            }

        } else {
            boolean isUniformFound = "True".equals(params.get("isUniformFound"));
            boolean isNotebookFound = "True".equals(params.get("isNotebookFound"));

            if (isUniformFound && isNotebookFound) {
                legoOpenPage("progress_1_1_" + sex);
            } else if (isNotebookFound) {
                legoOpenPage("progress_1_0_" + sex);
            } else if (isUniformFound) {
                legoOpenPage("progress_0_1_" + sex);
            } else {
                legoOpenPage("progress_0_0_" + sex);
            }
        }
    }

    private void parseURL(WebView view, String url) {
        Uri hookURL = Uri.parse(url);
        if ("goodwin".equals(hookURL.getScheme())) {
            switch (hookURL.getHost()) {
                case "lego":
                    legoCurrentPage();
                    break;
                case "scanner":
                    if (hookURL.getQueryParameter("bundle") != null) {
                        String bundleUrl = hookURL.getQueryParameter("bundle");
                        activity.openScannerWithBundle(bundleUrl);
                    } else {
                        activity.openScanner();
                    }
                    break;
            }
        } else {
            view.loadUrl(url);
        }
    }

    /**
     * Lets the host check for history before calling onBackPressed.
     */
    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    public void onBackPressed() {
        mWebView.goBack();
    }


    public void enableFullscreen() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        params.setMargins(0, 0, 0, 0);
        mWebView.setLayoutParams(params);
    }

    public void disableFullscreen() {
        Resources r = activity.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );

        // Converts 60 dp to pixels, e.g. a density of 2.0 gives 120 px.
        int topMargin60dp = Math.round(60 * metrics.density);
        params.setMargins(0, topMargin60dp, 0, 0);
        mWebView.setLayoutParams(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on onAttach having already set activity.
        activity.setActionbarTitle(getString(R.string.app_name));

        loadingIndicator = new LoadingIndicator(activity);
        final ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_webview, container, false);
        // The spinner stays until the page reports progress 100.
        loadingIndicator.showInView(rootView);

        mWebView = (WebView) rootView.findViewById(R.id.webView);
        // Which layout is used depends on fullscreen being set before the view is created.
        if (fullscreen) enableFullscreen();
        else disableFullscreen();

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    loadingIndicator.hideFromView(rootView);
                }
            }
        });

        // Every navigation inside the page goes through parseURL.
        mWebView.setWebViewClient(new GWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mIsWebViewAvailable = true;

        // The first load also goes through parseURL, so url may itself be a goodwin hook.
        parseURL(mWebView, url);

        menuButton = (ImageButton) rootView.findViewById(R.id.menuButton);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openMenu();
            }
        });
        menuButton.setOnTouchListener(HighlighterOnTouchListener.createWithImageView(activity,
                R.color.violet, R.color.violet, menuButton));
        // Keeps the menu button drawn above the web view.
        menuButton.bringToFront();

        return rootView;
    }

    public class GWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            parseURL(view, url);
            // Returning true tells the WebView the app has handled the link; parseURL loads
            // ordinary links itself.
            return true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        mWebView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // After this, getWebView returns null even though mWebView is still set until onDestroy.
        mIsWebViewAvailable = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            // Releases the web view's resources, and clearing the field keeps the null check from
            // destroying it twice.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws if the fragment is attached to any other activity type.
        this.activity = (ScannerNativeActivity) activity;
    }

    public WebView getWebView() {
        return mIsWebViewAvailable ? mWebView : null;
    }
}
