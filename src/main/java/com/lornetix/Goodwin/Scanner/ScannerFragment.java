/*
 * Hosts a UnityPlayer view in a portrait scanner screen, passing every touch on the root view to
 * Unity and layering native menu, flash and close buttons plus an error overlay above it. The
 * fragment sends commands to Unity objects by name through UnitySendMessage. Public callbacks such
 * as onARTargetFound, onARModelLoad and onARModelDestroyed update the AR model state. The flags
 * isUnityLoad, isControlsHided and isARModelActive, together with errorText, outlive view
 * recreation and pause/resume, and are replayed to restore the UI. Loading a bundle while a model
 * is shown takes two steps: destroyARModel is sent first, and the pending thread starts in
 * onARModelDestroyed.
 */
package com.lornetix.Goodwin.Scanner;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lornetix.Goodwin.API.NetworkErrorDialog;
import com.lornetix.Goodwin.GoodwinApplication;
import com.lornetix.Goodwin.Models.RecognitionTarget;
import com.lornetix.Goodwin.R;
import com.lornetix.Goodwin.Support.HighlighterOnTouchListener;
import com.lornetix.Goodwin.Support.LoadingIndicator;
import com.unity3d.player.UnityPlayer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ScannerFragment
        extends Fragment
        implements NetworkErrorDialog.NetworkErrorDialogListener
{
    /**
     * Set only through newInstance; the lifecycle methods dereference it without a null check.
     */
    private UnityPlayer unityPlayer;

    private ScannerNativeActivity activity;
    private ViewGroup rootView;
    private FrameLayout errorOverlay;
    private TextView errorTextView;
    private ImageButton menuButton;
    private ImageButton flashButton;
    private ImageButton closeButton;
    private LoadingIndicator loadingIndicator;
    private ViewGroup wrapper;
    private boolean isUnityLoad = false;
    /**
     * True only when hideControls ran while no error overlay was shown, so onResume knows the
     * user-facing controls were deliberately hidden.
     */
    private boolean isControlsHided = false;
    private boolean isFlashEnabled = false;
    private boolean isARModelActive = false;
    /**
     * Non-null exactly while the error overlay is shown; onResume uses it to redisplay the
     * overlay.
     */
    private String errorText;
    /**
     * Pending download thread. It is started either at once or from onARModelDestroyed, and clears
     * itself at the end of run.
     */
    private Thread loadBundleThread;

    public static ScannerFragment newInstance(UnityPlayer unityPlayer) {
        ScannerFragment fragment = new ScannerFragment();
        fragment.unityPlayer = unityPlayer;
        return fragment;
    }
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // The activity field was cast in onAttach, which the framework runs before onCreateView.
        activity.hideActionBar();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        rootView = (ViewGroup)inflater.inflate(R.layout.fragment_scanner, container, false);

        // Returning true consumes every event on the root so Unity receives the whole gesture; the
        // buttons above still get their own touches first.
        rootView.setOnTouchListener(
                new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        unityPlayer.injectEvent(event);
                        return true;
                    }
                }
        );

        errorOverlay = (FrameLayout)rootView.findViewById(R.id.error_overlay);
        errorOverlay.setVisibility(View.GONE);
        errorTextView = (TextView)errorOverlay.findViewById(R.id.textView);

        wrapper = (ViewGroup)rootView.findViewById(R.id.wrapper);

        menuButton = (ImageButton)rootView.findViewById(R.id.menuButton);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openMenu();
            }
        });
        menuButton.setOnTouchListener(HighlighterOnTouchListener.createWithImageView(activity, R.color.violet, R.color.violet, menuButton));

        flashButton = (ImageButton)rootView.findViewById(R.id.flashButton);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFlashEnabled) {
                    disableFlash();
                } else {
                    enableFlash();
                }
            }
        });

        closeButton = (ImageButton)rootView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only asks Unity to remove the model; the button is hidden later in
                // onARModelDestroyed.
                UnityPlayer.UnitySendMessage("CloudRecognition", "destroyARModel", "null");
            }
        });

        // After a recreated view, replaying the load completion raises the native UI above the
        // newly added player.
        rootView.addView(unityPlayer);
        if (isUnityLoad) {
            onUnityLoadComplete();
        }
        // Restores the close button when a model was already active before the view was rebuilt.
        if (isARModelActive) {
            closeButton.setVisibility(View.VISIBLE);
        }

        loadingIndicator = new LoadingIndicator(activity);

        return rootView;
    }

    /**
     * errorText is set before hideControls, so hiding here does not set isControlsHided, and
     * hideErrorOverlay can bring the controls back.
     */
    public void showErrorOverlay(String message) {
        errorText = message;
        hideControls();
        errorTextView.setText(errorText);
        errorOverlay.setVisibility(View.VISIBLE);
        errorOverlay.bringToFront();
    }

    public void showErrorOverlay(int stringId) {
        showErrorOverlay(getString(stringId));
    }

    public void hideErrorOverlay() {
        errorOverlay.setVisibility(View.GONE);
        errorText = null;
        // Controls that were hidden on purpose before the error stay hidden.
        if (!isControlsHided) {
            showControls();
        }
    }

    public void hideControls() {
        menuButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        flashButton.setVisibility(View.GONE);
        if (errorText == null) {
            isControlsHided = true;
        }
    }

    public void showControls() {
        menuButton.setVisibility(View.VISIBLE);
        flashButton.setVisibility(View.VISIBLE);
        if (isARModelActive) {
            closeButton.setVisibility(View.VISIBLE);
        }
        isControlsHided = false;
    }

    public void onUnityLoadComplete() {
        // The flag lets later view recreations and resumes raise the UI again.
        moveUIToFront();
        isUnityLoad = true;
    }

    public void moveUIToFront() {
        // Order matters: each call puts its view on top, so the error overlay ends above the
        // wrapper and menu button.
        wrapper.bringToFront();
        menuButton.bringToFront();
        errorOverlay.bringToFront();
    }

    public void onARModelLoad() {
        loadingIndicator.hideFromView(rootView);
        closeButton.setVisibility(View.VISIBLE);
        isARModelActive = true;
    }

    public void onARModelLoadFail() {
        loadingIndicator.hideFromView(rootView);
        closeButton.setVisibility(View.GONE);
        isARModelActive = false;
        Toast.makeText(activity, getString(R.string.error_download_bundle), Toast.LENGTH_SHORT).show();
    }

    /**
     * This is the second half of loadBundle: once the old model is gone, any pending download
     * starts.
     */
    public void onARModelDestroyed() {
        closeButton.setVisibility(View.GONE);
        isARModelActive = false;
        if (loadBundleThread != null) {
            loadBundleThread.start();
        }
    }

    void disableFlash() {
        flashButton.setImageResource(R.drawable.flash_button);
        UnityPlayer.UnitySendMessage("FlashButton", "disableFlash", "null");
        isFlashEnabled = false;
    }

    void enableFlash() {
        flashButton.setImageResource(R.drawable.flash_button_a);
        UnityPlayer.UnitySendMessage("FlashButton", "enableFlash", "null");
        isFlashEnabled = true;
    }

    /**
     * Looks up the target by uuid through the API and downloads its bundle on success. On failure
     * it sends onARModelLoadFail to Unity rather than calling the local method.
     */
    public void onARTargetFound(String uuid) {
        Callback<RecognitionTarget> callback = new Callback<RecognitionTarget>() {
            @Override
            public void success(RecognitionTarget recognitionTarget, Response response) {
                // downloadAssetBundle blocks whichever thread Retrofit delivers this callback on.
                recognitionTarget.downloadAssetBundle();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                UnityPlayer.UnitySendMessage("CloudRecognition", "onARModelLoadFail", "null");
            }
        };
        showLoadingIndicator();
        GoodwinApplication application = (GoodwinApplication)activity.getApplication();
        application.apiClient.goodwinAPI.getRecognitionTarget(uuid, callback);
    }

    /**
     * The work runs on a new thread because downloadAssetBundle blocks until the file is written.
     */
    public void loadBundle(final String url) {
        loadBundleThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Cloud recognition is stopped before the download so no new target is found
                // meanwhile.
                UnityPlayer.UnitySendMessage("CloudRecognition", "stopCloudReco", "null");
                // Works from this worker thread because showLoadingIndicator posts to the UI
                // thread.
                showLoadingIndicator();
                RecognitionTarget target = new RecognitionTarget();
                target.assetBundleUrl = url;
                target.downloadAssetBundle();
                // Clearing the field stops a later onARModelDestroyed from starting a finished
                // thread again, which Thread.start rejects.
                loadBundleThread = null;
            }
        });
        // An active model is destroyed first; the thread is started from onARModelDestroyed
        if (isARModelActive) {
            // Deferred: onARModelDestroyed starts loadBundleThread once Unity has removed the
            // current model.
            UnityPlayer.UnitySendMessage("CloudRecognition", "destroyARModel", "null");
        } else {
            loadBundleThread.start();
        }
    }

    public void showLoadingIndicator() {
        // Posting to the UI thread lets worker threads and network callbacks call this method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingIndicator.showInView(rootView);
            }
        });
    }

    public void showNetworkErrorDialog() {
        NetworkErrorDialog errorDialog = new NetworkErrorDialog();
        errorDialog.setNetworkErrorDialogListener(this);
        // The fragment registers itself as listener, so a retry goes to onNetworkErrorDialogRetry.
        errorDialog.show(getFragmentManager(), "networkErrorDialog");
    }

    @Override
    public void onDestroy() {
        // The player is shut down only when the fragment itself is destroyed, not on pause.
        unityPlayer.quit();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Flash is turned off, with its icon reset, before Unity pauses, so it does not stay lit
        // while the screen is away.
        if (isFlashEnabled) {
            disableFlash();
        }
        unityPlayer.pause();
        // Detaching the player lets onResume or a recreated view add it again without it already
        // having a parent.
        rootView.removeView(unityPlayer);
    }

    @Override
    public void onResume() {
        super.onResume();
        unityPlayer.resume();
        // The parent check stops the player being added a second time when onCreateView has
        // already attached it.
        if (unityPlayer.getParent() == null) {
            rootView.addView(unityPlayer);
            if (isUnityLoad) {
                onUnityLoadComplete();
            }
        }
        // Reapplies state kept across the pause: hidden controls, then the error overlay, then the
        // loading indicator.
        if (isControlsHided) {
            hideControls();
        }
        if (errorText != null) {
            showErrorOverlay(errorText);
        }
        if (loadingIndicator.active) {
            loadingIndicator.onResume();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a ScannerNativeActivity, or this cast throws.
        this.activity = (ScannerNativeActivity)activity;
    }

    @Override
    public void onNetworkErrorDialogRetry() {
    }
}
