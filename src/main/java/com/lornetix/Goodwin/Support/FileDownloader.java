package com.lornetix.Goodwin.Support;

import com.lornetix.Goodwin.Models.RecognitionTarget;

// Downloads the AR bundle at the url off the main thread and hands it to Unity
public class FileDownloader {

    /**
     * Returns at once; the download runs on its own thread, and nothing reports back to the
     * caller.
     */
    public FileDownloader(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RecognitionTarget target = new RecognitionTarget();
                target.assetBundleUrl = url;
                target.downloadAssetBundle();
            }
        }).start();
    }
}
