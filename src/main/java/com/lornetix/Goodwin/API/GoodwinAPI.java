/*
 * Declares the backend's REST endpoints as a Retrofit interface that APIClient turns into a proxy
 * under its base URL. Each method is asynchronous: it returns nothing and delivers the parsed body
 * or the error to the given callback. Request bodies are serialized with APIClient's Gson
 * settings.
 */
package com.lornetix.Goodwin.API;

import com.lornetix.Goodwin.Models.AnalyticsEvent;
import com.lornetix.Goodwin.Models.DeviceToken;
import com.lornetix.Goodwin.Models.Feed;
import com.lornetix.Goodwin.Models.FileUpload;
import com.lornetix.Goodwin.Models.MenuItem;
import com.lornetix.Goodwin.Models.RecognitionTarget;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface GoodwinAPI {

    @GET("/recognition_targets/{uuid}")
    void getRecognitionTarget(@Path("uuid") String uuid, Callback<RecognitionTarget> cb);

    @GET("/menu")
    void getMenu(Callback<List<MenuItem>> cb);

    @GET("/feeds")
    void getFeed(Callback<List<Feed>> cb);

    @POST("/device_tokens")
    void postDeviceToken(@Body DeviceToken token, Callback<Response> cb);

    @POST("/analytics/event")
    void postAnalyticsEvent(@Body AnalyticsEvent analyticsEvent, Callback<Response> cb);

    @POST("/files/upload")
    void fileUpload(@Body FileUpload fileUpload, Callback<FileUpload> cb);

}
