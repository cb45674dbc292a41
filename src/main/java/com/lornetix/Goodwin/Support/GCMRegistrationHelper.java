package com.lornetix.Goodwin.Support;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.lornetix.Goodwin.GoodwinApplication;
import com.lornetix.Goodwin.Models.DeviceToken;
import com.lornetix.Goodwin.R;
import com.lornetix.Goodwin.Scanner.ScannerNativeActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Gets a GCM registration id once per app version and posts it to the backend. The id is saved
 * locally only after the backend accepts it, so a failed post is tried again on the next call.
 */
public class GCMRegistrationHelper {

    private Activity currentActivity;

    private static final String TAG = "GCM";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private GoogleCloudMessaging gcm;
    private String deviceRegistrationId;
    private String developerSenderId;

    public static final String PROPERTY_REG_ID = "gcm_registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    private String regId;

    public GCMRegistrationHelper(Activity activity) {
        currentActivity = activity;
        developerSenderId = activity.getString(R.string.google_developer_id);
    }

    /**
     * Registers the device with GCM if it is not registered yet.
     */
    public void addDeviceToGoogleCloud() {
        registerDevice();
    }

    private boolean checkPlayServices() {
        // If Play Services is missing but the user can fix it, a resolution dialog is shown. In
        // every failure case, registration does not happen.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(currentActivity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, currentActivity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Registers device in a background thread
     */
    private void registerDevice() {
        // Check device for Play Services APK.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(currentActivity);
            regId = getRegistrationId(currentActivity.getApplicationContext());

            // An empty value means either nothing is stored or the id was stored under another app
            // version. In both cases the device registers again.
            if (regId.isEmpty()) {
                registerInBackground();
            }
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }

    /**
     * Gets the stored registration id for application on GCM service.
     * <p>
     * If result is empty, the device has to be registered again.
     *
     * @return registration id, or empty string if none is stored or the app version changed.
     */
    private String getRegistrationId(Context context) {
        SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // The registration ID is persisted in shared preferences.
        return currentActivity.getSharedPreferences(ScannerNativeActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // versionCode changes with each app update, and a new value makes getRegistrationId
            // reject the stored id.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // This should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private void registerInBackground() {
        new GCMRegistrationAsyncTask().execute();
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        // The id and the version are written together so that a later read can check them against
        // each other.
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    private void sendRegistrationIdToBackend() {

        DeviceToken deviceToken = new DeviceToken();
        // regId is the field set by the background task. The success callback reads it again.
        deviceToken.token = regId;

        Callback<Response> postCallback = new Callback<Response>() {
            @Override
            public void success(Response responseCallback, Response response) {
                Log.i("TEST", response.toString());
                // The id is persisted only on success. On failure nothing is stored, so the device
                // will register again later.
                storeRegistrationId(currentActivity.getApplicationContext(), regId);

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.i("TEST", "GCM send to backend failed");

            }
        };

        GoodwinApplication application = (GoodwinApplication) currentActivity.getApplication();
        application.apiClient.goodwinAPI.postDeviceToken(deviceToken, postCallback);
    }

    /**
     * gcm.register blocks on the network, so it runs on a worker thread. The returned string only
     * describes the outcome.
     */
    class GCMRegistrationAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String msg;
            try {
                // gcm is still null if this task runs without registerDevice having set it first.
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(currentActivity.getApplicationContext());
                }
                regId = gcm.register(developerSenderId);
                msg = "Device registered, registration ID=" + regId;

                // The post is reached only if register returned without an IOException. On an
                // IOException nothing is posted and nothing is stored.
                sendRegistrationIdToBackend();
            } catch (IOException ex) {
                msg = "Error :" + ex.getMessage();
            }
            return msg;
        }
    }


}
