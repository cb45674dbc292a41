/*
 * Sets up process-wide state at launch: a static application context, the API client, default
 * typefaces, a second OkHttp client with its own 30 MiB cache, and the app's version code. Static
 * getters expose these to code that has no Context, and they return null or zero until onCreate
 * has run. The API client's header interceptor calls getVersionCode on each request.
 */
package com.lornetix.Goodwin;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;

import com.lornetix.Goodwin.API.APIClient;
import com.lornetix.Goodwin.Support.FontsOverride;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

public class GoodwinApplication extends Application {

    private static Context context;
    public APIClient apiClient;
    private static OkHttpClient okHttpClient;
    private static int versionCode;


    public static Context getAppContext() {
        return GoodwinApplication.context;
    }

    public static OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public static int getVersionCode() {
        return versionCode;
    }




    public void onCreate() {
        super.onCreate();
        GoodwinApplication.context = getApplicationContext();
        this.apiClient = APIClient.createAPIClient(getCacheDir());


        FontsOverride.setDefaultFont(this, "SERIF", "MuseoSansCyrl-300.otf");
        FontsOverride.setDefaultFont(this, "SANS_SERIF", "MuseoSansCyrl-700.otf");


        // 30 * 1024 * 1024 = 31,457,280 bytes, kept in the same cache directory that was given to
        // the API client.
        int cacheSize = 30 * 1024 * 1024; // 30 MiB
        Cache cache = new Cache(getCacheDir(), cacheSize);

        okHttpClient = new OkHttpClient();
        okHttpClient.setCache(cache);

        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionCode = pInfo.versionCode;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so that classes in secondary dex files can
        // load.
        MultiDex.install(this);
    }

}
