/*
 * Shows the feed as a vertical list of flip cards inside ScannerNativeActivity, with a floating
 * button that opens the scanner. onAttach stores the activity, and onCreateView later uses it to
 * set the action bar, lock portrait orientation, and build the list and loading indicator.
 * loadFeed then fetches the feed through the application's shared API client. Callbacks arrive on
 * a background thread and move their view work onto the UI thread. A failure of network kind opens
 * a dialog whose retry reloads the feed.
 */
package com.lornetix.Goodwin.Feed;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lornetix.Goodwin.API.NetworkErrorDialog;
import com.lornetix.Goodwin.GoodwinApplication;
import com.lornetix.Goodwin.Models.Feed;
import com.lornetix.Goodwin.R;
import com.lornetix.Goodwin.Scanner.ScannerNativeActivity;
import com.lornetix.Goodwin.Support.LoadingIndicator;
import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ScrollDirectionListener;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedFragment extends Fragment implements NetworkErrorDialog.NetworkErrorDialogListener {

    private ScannerNativeActivity activity;
    private RecyclerView recyclerView;
    private FrameLayout rootView;
    private RecyclerView.LayoutManager layoutManager;
    private FeedRecyclerViewAdapter feedRecyclerViewAdapter;
    private LoadingIndicator loadingIndicator;


    static public FeedFragment newInstance() {
        return new FeedFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives activity recreation, and onAttach stores the new activity each
        // time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.activity.showActionBar();
        this.activity.setActionbarTitle(getString(R.string.feed));
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        this.rootView = (FrameLayout) inflater.inflate(R.layout.fragment_feed, container, false);

        recyclerView = (RecyclerView) this.rootView.findViewById(R.id.my_recycler_view);
        // The list's own size does not depend on its items, so RecyclerView can skip a full layout
        // when items change.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this.activity);
        recyclerView.setLayoutManager(layoutManager);

        // specify an adapter
        feedRecyclerViewAdapter = FeedRecyclerViewAdapter.createFeedRecyclerViewAdapter(this.activity);
        recyclerView.setAdapter(feedRecyclerViewAdapter);

        final FloatingActionButton fab = (FloatingActionButton) this.rootView.findViewById(R.id.fab);

        // Both direction callbacks do nothing. The extra scroll listener calls show on every
        // scroll-state change, so the button comes back whenever scrolling starts or stops.
        fab.attachToRecyclerView(recyclerView, new ScrollDirectionListener() {
            @Override
            public void onScrollDown() {

            }

            @Override
            public void onScrollUp() {

            }
        }, new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                fab.show();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.openScanner();
            }
        });

        loadingIndicator = new LoadingIndicator(this.activity);

        // This runs after rootView and the indicator exist, because loadFeed shows the indicator
        // inside rootView.
        loadFeed();

        return this.rootView;
    }

    /**
     * Items are appended in server order without clearing the ones already there, so each
     * successful call adds to the list.
     */
    public void loadFeed() {
        Callback<List<Feed>> cb = new Callback<List<Feed>>() {
            @Override
            public void success(final List<Feed> feeds, Response response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingIndicator.hideFromView(rootView);
                        for(Feed item : feeds) {
                            feedRecyclerViewAdapter.addItem(item);
                        }
                    }
                });
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingIndicator.hideFromView(rootView);
                    }
                });
                // Only network-kind errors offer a retry; HTTP or conversion errors just hide the
                // indicator.
                if (retrofitError.getKind() == RetrofitError.Kind.NETWORK) {
                    showNetworkErrorDialog();
                }
            }
        };

        // The indicator is shown before the request goes out so it covers the whole wait, and both
        // callbacks hide it.
        loadingIndicator.showInView(rootView);

        GoodwinApplication app = (GoodwinApplication) this.activity.getApplication();
        app.apiClient.goodwinAPI.getFeed(cb);
    }

    public void showNetworkErrorDialog() {
        NetworkErrorDialog networkErrorDialog = new NetworkErrorDialog();
        networkErrorDialog.setNetworkErrorDialogListener(this);
        // The fragment registers itself as the listener, so pressing Retry leads to
        // onNetworkErrorDialogRetry.
        networkErrorDialog.show(getFragmentManager(), "networkErrorDialog");
    }

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        // Because of the cast, this fragment can only be attached to a ScannerNativeActivity; any
        // other host throws ClassCastException.
        this.activity = (ScannerNativeActivity) a;
    }

    @Override
    public void onNetworkErrorDialogRetry() {
        loadFeed();
    }
}
