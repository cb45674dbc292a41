/*
 * Hosts a Unity player inside a NativeActivity and surrounds it with an Android shell made of a
 * fragment container, a custom action bar, a slide-out menu, connectivity monitoring and social
 * sharing. onCreate sets things up in order: analytics, window surface, the network receiver,
 * views and fragments, the menu, then the sharing SDKs. Unity drives the shell through the public
 * methods in the last section, most of which post their UI work with runOnUiThread. Results go
 * back to Unity through UnityPlayer.UnitySendMessage. The isNetworkAvailable flag is shared: the
 * connectivity callbacks write it, and the load-complete handler and showControls read it.
 */
package com.lornetix.Goodwin.Scanner;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.NativeActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.flurry.android.FlurryAgent;
import com.lornetix.Goodwin.Feed.FeedFragment;
import com.lornetix.Goodwin.Feedback.FeedbackFragment;
import com.lornetix.Goodwin.GoodwinApplication;
import com.lornetix.Goodwin.Help.HelpFragment;
import com.lornetix.Goodwin.Models.FileUpload;
import com.lornetix.Goodwin.Models.MenuItem;
import com.lornetix.Goodwin.R;
import com.lornetix.Goodwin.Support.FileDownloader;
import com.lornetix.Goodwin.Support.GCMRegistrationHelper;
import com.lornetix.Goodwin.Support.HighlighterOnTouchListener;
import com.lornetix.Goodwin.Support.NetworkChangeReceiver;
import com.lornetix.Goodwin.Support.ResideMenu.ResideMenu;
import com.lornetix.Goodwin.Support.ResideMenu.ResideMenuItem;
import com.lornetix.Goodwin.Support.WebViewFragment;
import com.madx.updatechecker.lib.UpdateRunnable;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.unity3d.player.UnityPlayer;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKScope;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ScannerNativeActivity extends NativeActivity implements NetworkChangeReceiver.NetworkChangeReceiverListener {
	protected UnityPlayer mUnityPlayer; // don't change the name of this variable; referenced from native code

	/**
	 * Starts false. Only onNetworkConnect and onNetworkDisconnect change it, and showControls and
	 * onUnityLoadComplete read it to decide whether the controls or the no-internet overlay may
	 * show.
	 */
	private boolean isNetworkAvailable;
	/**
	 * Set only when Flurry was initialised in onCreate, so logEvent skips Flurry calls for
	 * installs with no recorded installer.
	 */
	private boolean isFlurryActive = false;
	/**
	 * Registered in onResume and unregistered in onPause, so the two calls stay paired.
	 * Unregistering a receiver that is not registered throws IllegalArgumentException.
	 */
	private NetworkChangeReceiver networkChangeReceiver;

	// ActionBar //

    private View actionBarView;
    private Button titleButton;
    private ImageButton actionBarMenuButton;

	// Fragments //

	private ScannerFragment scannerFragment;
	private FeedFragment feedFragment;
	private FeedbackFragment feedbackFragment;
	private HelpFragment helpFragment;
	private WebViewFragment webViewFragment;

	/**
	 * Tags let createView find fragments the FragmentManager restored after recreation, and
	 * changeFragment attaches them again on each replace. The scanner fragment is never looked up
	 * by its tag.
	 */
	private static final String TAG_SCANNER_FRAGMENT = "scanner_fragment";
	private static final String TAG_FEED_FRAGMENT = "feed_fragment";
	private static final String TAG_FEEDBACK_FRAGMENT = "feedback_fragment";
	private static final String TAG_HELP_FRAGMENT = "help_fragment";
	private static final String TAG_WEB_FRAGMENT = "web_fragment";

	// Menu //

	private ResideMenu resideMenu;

	// Social //

	private CallbackManager callbackManager;
	/**
	 * Built once in onCreate and tied to callbackManager. Its results come back through
	 * onActivityResult.
	 */
	private ShareDialog facebookShareDialog;
	/**
	 * Replaced by a new dialog on every shareVkontakte call. The VK listener's access-denied
	 * branch dismisses whichever dialog was created last.
	 */
	private VKShareDialog vkShareDialog;

	////////////////////////////
	// Activity Lifecycle //
	////////////////////////////

	public boolean isAppInstalled(String packageName) {
		// getApplicationInfo throws NameNotFoundException for a package that is not installed, and
		// the catch turns that into false. Instagram and Facebook photo sharing use this check as
		// a gate.
		PackageManager pm = getPackageManager();
		try {
			pm.getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Enable Flurry only when the app was installed by an installer package
		PackageManager pm = getPackageManager();
		// getInstallerPackageName returns null when no installer was recorded, for example when
		// the app was installed with adb.
		String installationSource = pm.getInstallerPackageName(getPackageName());
		if (installationSource != null) {
			FlurryAgent.setLogEnabled(true);
			FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
			isFlurryActive = true;
		}

		super.onCreate(savedInstanceState);

		// Passing null to takeSurface keeps the NativeActivity from owning the window surface,
		// which leaves drawing to the view hierarchy that createView sets up.
		getWindow().takeSurface(null);
		getWindow().setFormat(PixelFormat.RGBX_8888);

		// The listener is attached here, before onResume first registers the receiver, so no
		// broadcast arrives without a listener.
		networkChangeReceiver = new NetworkChangeReceiver();
		networkChangeReceiver.setNetworkChangeReceiverListener(this);

		GCMRegistrationHelper gcmHelper = new GCMRegistrationHelper(this);
		gcmHelper.addDeviceToGoogleCloud();

        // createView must run first, since it sets the content view and builds the fragments that
        // the menu's click handlers open. createMenu then attaches the menu to the activity and
        // starts the server request for extra items.
        createView();
        createMenu();
        prepareTempDirs();

		// Check for upgrades
		UpdateRunnable updateRunnable = new UpdateRunnable(this, new Handler());
		updateRunnable.start();

		// Social

        // Facebook
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		facebookShareDialog = new ShareDialog(this);
		// Success reports to Unity as facebookShareCompleteSuccess. Cancel and error both report
		// facebookShareCompleteFail, with the literal string "null" as the argument.
		facebookShareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				UnityPlayer.UnitySendMessage("GoodwinInterfaceCallbacksImplementation", "facebookShareCompleteSuccess",
						"null");
			}

			@Override
			public void onCancel() {
				UnityPlayer.UnitySendMessage("GoodwinInterfaceCallbacksImplementation", "facebookShareCompleteFail",
						"null");
			}

			@Override
			public void onError(FacebookException e) {
				UnityPlayer.UnitySendMessage("GoodwinInterfaceCallbacksImplementation", "facebookShareCompleteFail",
						"null");
				Log.i("FACEBOOK", e.toString());
			}
		});

		// Captcha errors, expired tokens and denied access all show the vk_fail toast. Only denied
		// access also dismisses the share dialog.
		VKSdkListener vkSdkListener = new VKSdkListener() {
			@Override
			public void onCaptchaError(VKError vkError) {
				Log.i("TEST", "onCaptchaError");
				Toast.makeText(ScannerNativeActivity.this, getString(R.string.vk_fail), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onTokenExpired(VKAccessToken vkAccessToken) {
				Log.i("TEST", "onTokenExpired");
				Toast.makeText(ScannerNativeActivity.this, getString(R.string.vk_fail), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onAccessDenied(VKError vkError) {
				Log.i("TEST", "onAccessDenied");
				Toast.makeText(ScannerNativeActivity.this, getString(R.string.vk_fail), Toast.LENGTH_SHORT).show();
				vkShareDialog.dismiss();
			}

			@Override
			public void onReceiveNewToken(VKAccessToken newToken) {
				super.onReceiveNewToken(newToken);
			}
		};

		// VKUIHelper gets this activity before the SDK is initialised. onActivityResult forwards
		// to VKUIHelper as well, so login results reach the SDK.
		VKUIHelper.onCreate(this);
		VKSdk.initialize(vkSdkListener, "YOUR_VK_APP_ID");
	}

	/**
	 * Creates the Unity player and the fragments, inflates the layout, wires the action bar, and
	 * puts the scanner in the container as the first screen.
	 */
	private void createView() {
		// Init Unity Player
		mUnityPlayer = new UnityPlayer(this);

		// Fragments //

		scannerFragment = ScannerFragment.newInstance(mUnityPlayer);
		feedFragment = (FeedFragment) getFragmentManager().findFragmentByTag(TAG_FEED_FRAGMENT);
		if (feedFragment == null) {
			feedFragment = FeedFragment.newInstance();
		}
		feedbackFragment = (FeedbackFragment) getFragmentManager().findFragmentByTag(TAG_FEEDBACK_FRAGMENT);
		if (feedbackFragment == null) {
			feedbackFragment = FeedbackFragment.newInstance();
		}
		helpFragment = (HelpFragment) getFragmentManager().findFragmentByTag(TAG_HELP_FRAGMENT);
		if (helpFragment == null) {
			helpFragment = HelpFragment.newInstance();
		}
		webViewFragment = (WebViewFragment) getFragmentManager().findFragmentByTag(TAG_WEB_FRAGMENT);
		if (webViewFragment == null) {
			webViewFragment = WebViewFragment.newInstance();
		}

		// ActionBar //

		// Apply activity content
		setContentView(R.layout.activity_scanner);

        actionBarView = findViewById(R.id.actionbar);
        actionBarMenuButton = (ImageButton) actionBarView.findViewById(R.id.actionbar_menu_button);
        actionBarMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMenu();
            }
        });
        // The touch listener adds a violet highlight while the button is pressed. The click itself
        // is handled by the listener above.
        actionBarMenuButton.setOnTouchListener(HighlighterOnTouchListener.createWithImageView(this, R.color.violet,
				R.color.violet, actionBarMenuButton));
        titleButton = (Button) actionBarView.findViewById(R.id.actionbar_title);

		// Added without a tag or a back-stack entry, so pressing back on this first screen
		// finishes the activity instead of popping a fragment.
		getFragmentManager().beginTransaction().add(R.id.container, scannerFragment).commit();
	}

	// Adds a menu item loaded from the server; opens its content in a fullscreen web view
	void addMenuItem(final MenuItem item) {
		// Posting keeps every change to the menu on the UI thread, whatever thread calls this.
		// Items appear after the built-in entries, in the order the calls were made.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ResideMenuItem menuItem = new ResideMenuItem(ScannerNativeActivity.this, item.icon, item.title);
				menuItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openFullscreenWebView(item.content);
						resideMenu.closeMenu();
					}
				});
				resideMenu.addMenuItem(menuItem, ResideMenu.DIRECTION_LEFT);
			}
		});
	}

	private void createMenu() {
		// Only the left menu is used: right swipes are disabled, and every item goes to
		// DIRECTION_LEFT.
		resideMenu = new ResideMenu(this);
		resideMenu.setBackground(R.drawable.menu_bg);
		resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
		resideMenu.attachToActivity(this);

		ResideMenuItem itemScanner = new ResideMenuItem(this, R.drawable.menu_scanner, getString(R.string.scanner));
		itemScanner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openScanner();
				resideMenu.closeMenu();
			}
		});
		resideMenu.addMenuItem(itemScanner, ResideMenu.DIRECTION_LEFT);

		ResideMenuItem itemFeed = new ResideMenuItem(this, R.drawable.menu_feed, getString(R.string.feed));
		itemFeed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openFeed();
				resideMenu.closeMenu();
			}
		});
		resideMenu.addMenuItem(itemFeed, ResideMenu.DIRECTION_LEFT);

		ResideMenuItem itemFeedback = new ResideMenuItem(this, R.drawable.menu_feedback, getString(R.string.feedback));
		itemFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openFeedback();
				resideMenu.closeMenu();
			}
		});
		resideMenu.addMenuItem(itemFeedback, ResideMenu.DIRECTION_LEFT);

        // Each server item is appended in list order through addMenuItem. If the request fails,
        // the menu keeps only the three built-in items.
        Callback<List<MenuItem>> callback = new Callback<List<MenuItem>>() {
            @Override
            public void success(List<MenuItem> menu, Response response) {
                for (MenuItem item : menu) {
                    addMenuItem(item);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (retrofitError.getKind() == RetrofitError.Kind.NETWORK) {
                }
            }
        };

        GoodwinApplication app = (GoodwinApplication) getApplication();
        app.apiClient.goodwinAPI.getMenu(callback);

	}

	////////////////////////////
	// Java Methods //
	////////////////////////////

	private void changeFragment(Fragment fragment, String tag) {
		// Each call adds a back-stack entry, even when the fragment is already shown, so back
		// returns to the fragment that was replaced.
		getFragmentManager().beginTransaction().replace(R.id.container, fragment, tag).addToBackStack(null).commit();
	}

	public void openMenu() {
		resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
	}

	public void openScanner() {
		changeFragment(scannerFragment, TAG_SCANNER_FRAGMENT);
	}

	public void openScannerWithBundle(String bundleURL) {
		changeFragment(scannerFragment, TAG_SCANNER_FRAGMENT);
		// The fragment change is queued before the scanner is asked to load the bundle from the
		// given URL.
		scannerFragment.loadBundle(bundleURL);
	}

	public void openFeed() {
		changeFragment(feedFragment, TAG_FEED_FRAGMENT);
	}

	public void openFeedback() {
		changeFragment(feedbackFragment, TAG_FEEDBACK_FRAGMENT);
	}

	public void openHelp() {
		changeFragment(helpFragment, TAG_HELP_FRAGMENT);
	}

	public void openWebView(String url, boolean fullscreen) {
		// The same web fragment instance serves every page. Its url and fullscreen fields are
		// overwritten before it is shown, and the action bar is made visible first.
		showActionBar();
		webViewFragment.url = url;
		webViewFragment.fullscreen = fullscreen;
		changeFragment(webViewFragment, TAG_WEB_FRAGMENT);

	}

	@Override
	public void onBackPressed() {
		Log.i("TEST", "onBackPressed");
		// Steps back through the web view's history while it is visible and has history. Otherwise
		// the default handling pops the fragment back stack or finishes the activity.
		if (webViewFragment.isVisible() && webViewFragment.canGoBack()) {
			webViewFragment.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	////////////////////////////
	// Android Native Section //
	////////////////////////////

	@SuppressLint("InlinedApi")
	@Override
	public void onResume() {
		super.onResume();

		// Window fullscreen flags and the hidden status bar are applied again on every resume,
		// since both can be reset while the activity is in the background.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
		);

		View decorView = getWindow().getDecorView();
		// Hide the status bar.
		int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
		decorView.setSystemUiVisibility(uiOptions);

		// Unity is told it has focus on resume, whether or not a focus-change callback follows.
		mUnityPlayer.windowFocusChanged(true);

		// Connectivity broadcasts arrive only while the activity is resumed. Changes that happen
		// while paused are seen only through later broadcasts.
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(networkChangeReceiver, filter);
	}

	@Override
	public void onPause() {
		super.onPause();
		this.unregisterReceiver(networkChangeReceiver);
	}

	// Notify Unity of the configuration change.
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	// Notify Unity of the focus change.
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	public void hideActionBar() {
		actionBarView.setVisibility(View.GONE);
	}

	public void showActionBar() {
		actionBarView.setVisibility(View.VISIBLE);
	}

	public void setActionbarTitle(String title) {
		titleButton.setText(title);
	}

	/**
	 * Takes a string resource id, such as R.string.error_no_internet, and the scanner fragment
	 * shows it.
	 */
	public void showErrorOverlay(int text) {
		scannerFragment.showErrorOverlay(text);
	}

	public void hideErrorOverlay() {
			scannerFragment.hideErrorOverlay();
	}

    public void showBackButton() {
        // Shows the action bar's image button.
        actionBarMenuButton.setVisibility(View.VISIBLE);
    }

    public void showMenuButton() {
        // Hides the action bar's image button.
        actionBarMenuButton.setVisibility(View.GONE);
    }

    public void prepareTempDirs() {
		// Creates an "uploads" directory under the external storage root. The result of mkdirs is
		// ignored, so a directory that already exists is not an error.
		String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        File uploadsDir = new File(extStorageDirectory, "uploads");
		uploadsDir.mkdirs();
	}

	@Override
	public void onNetworkConnect() {
		// The overlay is hidden only on the change from offline to online. The CloudRecognition
		// object in Unity is notified on every connect.
		if (!isNetworkAvailable) hideErrorOverlay();
		isNetworkAvailable = true;

		UnityPlayer.UnitySendMessage("CloudRecognition", "onNetworkConnect", "null");
	}

	@Override
	public void onNetworkDisconnect() {
		isNetworkAvailable = false;
		// Shows the no-internet overlay and tells CloudRecognition in Unity on every disconnect,
		// even repeated ones.
		showErrorOverlay(R.string.error_no_internet);

		UnityPlayer.UnitySendMessage("CloudRecognition", "onNetworkDisconnect", "null");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result to both SDKs so Facebook share callbacks and VK login results are
		// delivered.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		VKUIHelper.onActivityResult(this, requestCode, resultCode, data);
	}

	//////////////////////////////////
	// Methods called from Unity //
	//////////////////////////////////

	// Unity loading has finished
	public void onUnityLoadComplete(final boolean success) {
		// Both checks run. When the network is down and initialisation also failed, error_ar_init
		// is the overlay shown last.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				scannerFragment.onUnityLoadComplete();
				if (!isNetworkAvailable) {
					showErrorOverlay(R.string.error_no_internet);
				}
				if (!success) {
					showErrorOverlay(R.string.error_ar_init);
				}
			}
		});
	}

	// AR Model script has finished loading
	public void onARModelLoad() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				scannerFragment.onARModelLoad();
			}
		});
	}

	// AR Model script has failed to load
	public void onARModelLoadFail() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				scannerFragment.onARModelLoadFail();
			}
		});
	}

	// AR Model script is destroyed
	public void onARModelDestroyed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				scannerFragment.onARModelDestroyed();
			}
		});
	}

	public void onARTargetFound(String recognizedCode) {
		// Unlike its neighbours, this forwards on the calling thread without posting to the UI
		// thread.
		scannerFragment.onARTargetFound(recognizedCode);
	}

	public void showErrorOverlayByCode(String errorCode) {
		// Resolves a string resource by name, for example "error_no_internet" to the id of
		// R.string.error_no_internet. The lookup returns 0 when no such string exists, and it runs
		// before the overlay is posted.
		final int id = getResources().getIdentifier(errorCode, "string", getPackageName());
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showErrorOverlay(id);
			}
		});
	}

	public void hideControls() {
		// The left swipe is disabled on the calling thread. Only the fragment's controls change on
		// the UI thread.
		resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				scannerFragment.hideControls();
			}
		});
	}

	public void showControls() {
		// While offline this does nothing, so swiping and the controls stay disabled until a later
		// call finds the network available.
		if (isNetworkAvailable) {
			resideMenu.setSwipeDirectionEnabled(ResideMenu.DIRECTION_LEFT);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					scannerFragment.showControls();
				}
			});
		}
	}

	/**
	 * Flurry gets the event only when it was initialised. The app's API client always gets the
	 * event with the same name and parameters.
	 */
	public void logEvent(final String eventName, HashMap<String, String> eventParams) {
		// Log event in Flurry
		if (isFlurryActive) {
			FlurryAgent.logEvent(eventName, eventParams);
		}

		// Log event in Goodwin
        GoodwinApplication app = (GoodwinApplication) getApplication();
        app.apiClient.postAnalyticsEvent(eventName, eventParams);
	}

	public void openInternalWebView(final String url) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				openWebView(url, false);
			}
		});
	}

	public void openFullscreenWebView(final String url) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				openWebView(url, true);
			}
		});
	}

	public void uploadFile(String filePath) {
		byte[] fileContent;
		try {
			// Reads the whole file into memory. If reading fails, Unity gets uploadFileComplete
			// with "null" and nothing is uploaded.
			fileContent = FileUtils.readFileToByteArray(new File(filePath));
		} catch (IOException e) {
			e.printStackTrace();
			UnityPlayer.UnitySendMessage("GoodwinInterfaceCallbacksImplementation", "uploadFileComplete", "null");
			return;
		}

		// Sending the command to upload file
		FileUpload file = new FileUpload();
		// Base64.DEFAULT pads the output and inserts line breaks, so 3 input bytes become 4
		// characters plus a newline.
		file.file = Base64.encodeToString(fileContent, Base64.DEFAULT);

        GoodwinApplication app = (GoodwinApplication) getApplication();
        app.apiClient.uploadFile(file);
	}

	public void loadBundle(String bundleUrl) {
		// Creates a FileDownloader for the URL without keeping a reference to it.
		new FileDownloader(bundleUrl);
	}

	public void shareInstagram(String textureFilePath, String caption) {
    	if (isAppInstalled("com.instagram.android")) {
	        // Sends the file as a file URI together with the caption. The chooser is limited to
	        // the Instagram package, and the overlay is posted to the UI thread when that app is
	        // missing.
	        Intent intent = new Intent(Intent.ACTION_SEND);
	        intent.setType("image/*");
	        File mediaFile = new File(textureFilePath);
	        Uri mediaUri = Uri.fromFile(mediaFile);
	        intent.putExtra(Intent.EXTRA_STREAM, mediaUri);
	        intent.putExtra(Intent.EXTRA_TEXT, caption);
	        intent.setPackage("com.instagram.android");
	        startActivity(Intent.createChooser(intent, "Share to"));
	    } else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showErrorOverlay(R.string.error_no_instagram);
				}
			});
	    }
	}

	public void saveToGallery(String imagePath) {
		// Registers an existing file as a JPEG row in the external image store through the DATA
		// column, without copying the file.
		ContentValues image = new ContentValues();
		image.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		image.put(MediaStore.Images.ImageColumns.DATA, imagePath);
		getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
	}

	public void shareFacebookLink(String contentURL, String contentTitle, String imageURL, String contentDescription) {
		// All arguments must be non-null, since isEmpty is called on each. Empty strings only
		// leave out the optional title, description and image.
		ShareLinkContent.Builder shareLinkContentBuilder = new ShareLinkContent.Builder().setContentUrl(Uri.parse(contentURL));
		if (!contentTitle.isEmpty()) {
			shareLinkContentBuilder.setContentTitle(contentTitle);
		}
		if (!contentDescription.isEmpty()) {
			shareLinkContentBuilder.setContentDescription(contentDescription);
		}
		if (!imageURL.isEmpty()) {
			shareLinkContentBuilder.setImageUrl(Uri.parse(imageURL));
		}
		ShareLinkContent shareLinkContent = shareLinkContentBuilder.build();
		facebookShareDialog.show(shareLinkContent);
	}

	public void shareFacebookPhoto(String imageUrl, String caption) {
		if (isAppInstalled("com.facebook.katana")) {
			Uri imageUri = Uri.parse("file://" + imageUrl);

			SharePhoto.Builder sharePhotoBuilder = new SharePhoto.Builder().setImageUrl(imageUri);
			if (!caption.isEmpty()) {
				sharePhotoBuilder.setCaption(caption);
			}
			SharePhoto sharePhoto = sharePhotoBuilder.build();

			SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
					.addPhoto(sharePhoto)
					.build();

			facebookShareDialog.show(sharePhotoContent);
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showErrorOverlay(R.string.error_no_facebook);
				}
			});
		}
	}

	public void shareVkontakte(String textContent, String contentURL, String contentTitle, String imageID, String imagePath) {
		final String[] vkScope = new String[]{VKScope.WALL, VKScope.PHOTOS};
		if (!VKSdk.isLoggedIn()) {
			// Authorization is only started here. The dialog below is built and shown right away,
			// without waiting for login to finish.
			VKSdk.authorize(vkScope, false, false);
		}
		vkShareDialog = new VKShareDialog();
		vkShareDialog.setText(textContent);
		// A link is attached only when both the URL and the title are non-empty.
		if (!contentURL.isEmpty() && !contentTitle.isEmpty()) {
			vkShareDialog.setAttachmentLink(contentTitle, contentURL);
		}
		if (!imageID.isEmpty()) {
			VKPhotoArray photoArray = new VKPhotoArray();
			photoArray.add(new VKApiPhoto(imageID));
			vkShareDialog.setUploadedPhotos(photoArray);
		}
		// imagePath may be null or empty to skip the image. The file is decoded as ARGB_8888 and
		// uploaded as PNG.
		if (imagePath != null && !imagePath.isEmpty()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath,options);
			vkShareDialog.setAttachmentImages(new VKUploadImage[]{new VKUploadImage(bitmap, VKImageParameters.pngImage())});
		}
		vkShareDialog.setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
			@Override
			public void onVkShareComplete(int postId) {
				Toast.makeText(ScannerNativeActivity.this, getString(R.string.vk_success), Toast.LENGTH_SHORT).show();
				UnityPlayer.UnitySendMessage("GoodwinInterfaceCallbacksImplementation", "vkShareCompleteSuccess", "null");
			}

			@Override
			public void onVkShareCancel() {
				UnityPlayer.UnitySendMessage("GoodwinInterfaceCallbacksImplementation", "vkShareCompleteFail", "null");
			}
		});
		vkShareDialog.show(getFragmentManager(), "VK_SHARE_DIALOG");
	}

	public void shareTwitter(String tweetText, String imagePath) {
		TweetComposer.Builder builder = new TweetComposer.Builder(this)
				.text(tweetText);
		// A null imagePath produces a text-only tweet. Any other path is passed as a file URI.
		if (imagePath != null) builder.image(Uri.fromFile(new File(imagePath)));
		builder.show();
	}

}
