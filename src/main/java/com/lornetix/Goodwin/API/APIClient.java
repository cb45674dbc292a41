/*
 * Builds a Retrofit REST client for the backend and wraps two of its calls. createAPIClient stores
 * the cache directory before buildClient runs, because buildClient hands it to the OkHttp disk
 * cache. Callers then use the goodwinAPI proxy directly, or through postAnalyticsEvent and
 * uploadFile. An interceptor adds platform and version headers to every request, and JSON uses
 * underscore field names. Upload results go to Unity as a message rather than being returned.
 */
package com.lornetix.Goodwin.API;

import com.lornetix.Goodwin.GoodwinApplication;
import com.lornetix.Goodwin.Models.AnalyticsEvent;
import com.lornetix.Goodwin.Models.FileUpload;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.DateTypeAdapter;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public class APIClient {

    /**
     * The goodwin.api_url system property overrides the base URL, and the paths declared in
     * GoodwinAPI are appended to it.
     */
    private static final String API_URL = System.getProperty("goodwin.api_url", "https://backend.example/api/v3");

    public GoodwinAPI goodwinAPI;
    private File cacheDirectory;

    /**
     * The directory has to be set before buildClient runs, since buildClient passes it to the
     * Cache constructor.
     */
    public static APIClient createAPIClient(File cacheDirectory) {
        APIClient client = new APIClient();

        client.cacheDirectory = cacheDirectory;
        client.buildClient();
        return client;
    }


    public void buildClient() {

        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // The interceptor runs on each request, so the version code is read when a request
                // is made, not when the client is built.
                request.addHeader("Client-Platform", "android");
                request.addHeader("Client-Version", String.valueOf(GoodwinApplication.getVersionCode()));
            }
        };

        // Java field names map to lowercase underscore JSON keys, for example fileUrl to file_url,
        // and Date fields go through Gson's DateTypeAdapter.
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(Date.class, new DateTypeAdapter())
                .create();

        // One cached pool serves as both the HTTP executor and the callback executor, so callbacks
        // run off the main thread, and callers that touch views must switch to the UI thread
        // themselves.
        final Executor httpExecutor = Executors.newCachedThreadPool();

        // 10 * 1024 * 1024 = 10,485,760 bytes.
        int cacheSize = 10 * 1024 * 1024; // 10 MiB
        Cache cache = new Cache(cacheDirectory, cacheSize);

        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setCache(cache);

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setExecutors(httpExecutor, httpExecutor)
                .setClient(new OkClient(okHttpClient))
                .setConverter(new GsonConverter(gson))
                .setRequestInterceptor(requestInterceptor)
                .setEndpoint(API_URL)
                .build();

        this.goodwinAPI = restAdapter.create(GoodwinAPI.class);
    }

    /**
     * The type becomes the event name and the map becomes its params; the outcome is ignored on
     * both success and failure.
     */
    public void postAnalyticsEvent(String type, HashMap<String, String> data) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.name = type;
        event.params = data;

        Callback<Response> cb = new Callback<Response>() {
            @Override
            public void success(Response serverResponse, Response response) {
                // Fire and forget
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        };

        goodwinAPI.postAnalyticsEvent(event, cb);
    }


    /**
     * The outcome goes to the Unity object GoodwinInterfaceCallbacksImplementation through
     * uploadFileComplete: the server-returned URL on success, or the literal text "null" on any
     * failure, so the Unity side must check for that string.
     */
    public void uploadFile(FileUpload uploadFile) {
        Callback<FileUpload> cb = new Callback<FileUpload>() {
            @Override
            public void success(FileUpload file, Response response) {
                UnityPlayer.UnitySendMessage("GoodwinInterfaceCallbacksImplementation",
                        "uploadFileComplete",
                        file.url);
            }

            @Override
            public void failure(RetrofitError error) {
                UnityPlayer.UnitySendMessage("GoodwinInterfaceCallbacksImplementation",
                        "uploadFileComplete",
                        "null");
            }
        };

        goodwinAPI.fileUpload(uploadFile, cb);
    }
}
