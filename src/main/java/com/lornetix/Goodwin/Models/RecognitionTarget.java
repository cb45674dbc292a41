/*
 * Downloads an asset bundle from assetBundleUrl with the application's OkHttp client and writes it
 * into the cache directory under a fixed file name. It then sends Unity the local path and
 * placement settings as one comma-separated key=value string. If any step fails (request,
 * non-success status, opening the file, writing), Unity gets onARModelLoadFail instead.
 * AssetBundleSettings flattens scale and three vectors into string keys, and toHash fills in
 * default settings when none were set.
 */
package com.lornetix.Goodwin.Models;

import android.util.Log;

import com.lornetix.Goodwin.GoodwinApplication;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;

import okio.BufferedSink;
import okio.Okio;

public class RecognitionTarget {
    public String assetBundleUrl;
    public String assetBundlePath;
    public AssetBundleSettings assetBundleSettings;

    /**
     * Blocks the calling thread until the whole body is on disk. The fixed file name means each
     * download overwrites the previous bundle.
     */
    public void downloadAssetBundle() {
        Log.i("TEST", "Bundle download start");
        Request request = new Request.Builder().url(assetBundleUrl).build();
        Response response;
        try {
            response = GoodwinApplication.getOkHttpClient().newCall(request).execute();
        } catch (IOException e) {
            onLoadFail();
            return;
        }
        if (!response.isSuccessful()) {
            // The body is closed on a non-success status so the connection is released before
            // giving up.
            IOUtils.closeQuietly(response.body());
            onLoadFail();
            return;
        }

        File location = new File(GoodwinApplication.getAppContext().getCacheDir(), "downloaded_bundle.android.unity3d");
        BufferedSink sink;
        try {
            sink = Okio.buffer(Okio.sink(location));
        } catch (FileNotFoundException e) {
            onLoadFail();
            return;
        }
        try {
            sink.writeAll(response.body().source());
            // Closing flushes the buffered sink; without it the end of the file might not be on
            // disk when Unity opens the path.
            sink.close();
        } catch (IOException e) {
            // Both the file handle and the response body are released before reporting the
            // failure.
            IOUtils.closeQuietly(sink);
            IOUtils.closeQuietly(response.body());
            onLoadFail();
            return;
        }

        // The path is set only after a complete write, so serialize never reports a partial file.
        assetBundlePath = location.getAbsolutePath();
        Log.i("TEST", "Bundle download end");
        UnityPlayer.UnitySendMessage("CloudRecognition", "createARModel", serialize());
    }

    /**
     * Inner (non-static) class, so it needs an enclosing RecognitionTarget. toHash requires
     * rotation, fixed_rotation and fixed_position to be non-null, which generate guarantees.
     */
    public class AssetBundleSettings {
        public float scale;
        public Vector3D rotation;
        public Vector3D fixed_rotation;
        public Vector3D fixed_position;

        /**
         * Each float goes through String.valueOf, so for example a rotation of (0, 90, 0) gives
         * rotation_x="0.0", rotation_y="90.0" and rotation_z="0.0".
         */
        public HashMap<String, String> toHash() {
            HashMap<String, String> hash = new HashMap<String, String>();

            hash.put("scale", String.valueOf(scale));

            hash.put("rotation_x", String.valueOf(rotation.x));
            hash.put("rotation_y", String.valueOf(rotation.y));
            hash.put("rotation_z", String.valueOf(rotation.z));

            hash.put("fixed_rotation_x", String.valueOf(fixed_rotation.x));
            hash.put("fixed_rotation_y", String.valueOf(fixed_rotation.y));
            hash.put("fixed_rotation_z", String.valueOf(fixed_rotation.z));

            hash.put("fixed_position_x", String.valueOf(fixed_position.x));
            hash.put("fixed_position_y", String.valueOf(fixed_position.y));
            hash.put("fixed_position_z", String.valueOf(fixed_position.z));

            return hash;
        }

        /**
         * Neutral defaults: scale 1 and every vector component 0.
         */
        public void generate() {
            this.scale = 1.0f;
            this.rotation = new Vector3D();
            this.fixed_position = new Vector3D();
            this.fixed_rotation = new Vector3D();
        }

        public class Vector3D {
            public float x = 0;
            public float y = 0;
            public float z = 0;
        }
    }

    /**
     * Settings are created lazily and stored on this object, so later calls reuse the same
     * defaults.
     */
    public HashMap<String, String> toHash() {
        if (assetBundleSettings == null) {
            assetBundleSettings = new AssetBundleSettings();
            assetBundleSettings.generate();
        }
        HashMap<String, String> hash = new HashMap<String, String>();
        // Before a successful download the path is null; HashMap accepts it, and serialize then
        // prints the text "null".
        hash.put("asset_bundle_path", assetBundlePath);
        hash.putAll(assetBundleSettings.toHash());

        return hash;
    }

    /**
     * Entry order follows HashMap iteration, which is unspecified, and every pair ends with a
     * comma, e.g. "scale=1.0,asset_bundle_path=/…/downloaded_bundle.android.unity3d,…,".
     */
    public String serialize() {
        StringBuilder string = new StringBuilder();
        for (HashMap.Entry<String, String> entry : toHash().entrySet()) {
            string.append(entry.getKey());
            string.append("=");
            string.append(entry.getValue());
            string.append(",");
        }
        return string.toString();
    }

    private void onLoadFail() {
        // Unity messages take a string argument, so the literal text "null" stands for no payload.
        UnityPlayer.UnitySendMessage("CloudRecognition", "onARModelLoadFail", "null");
    }
}
