/*
 * Calls each share and save method of ScannerNativeActivity and checks what results: the intents
 * it starts, the dialogs and toasts it shows, the gallery row it inserts and the callbacks it
 * records for Unity. A missing app is reported through the error overlay, whose text overlayText
 * reads after idle().
 */
package com.lornetix.Goodwin;

import static com.lornetix.Goodwin.AppHarness.idle;
import static com.lornetix.Goodwin.AppHarness.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;
import com.lornetix.Goodwin.Scanner.ScannerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {
    /**
     * No file is created at this path; the tests only check that it is handed on as a file URI or
     * a column value.
     */
    private static final String IMAGE = "/sdcard/uploads/shot.png";
    private ScannerNativeActivity activity;

    @Before
    public void launch() throws Exception {
        activity = AppHarness.launch().get();
    }

    /**
     * Reads the text whether or not the overlay is visible, unlike the helper in ScannerTest.
     */
    private String overlayText() {
        idle();
        return ((TextView) activity.findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void instagramGetsTheImageWhenInstalledElseTheOverlaySaysItIsMissing() {
        // Without Instagram installed the overlay reports it. Once the package is installed, the
        // started activity carries the send intent in EXTRA_INTENT, as a chooser does.
        activity.shareInstagram(IMAGE, "My AR");
        assertEquals(activity.getString(R.string.error_no_instagram), overlayText());
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(activity.getPackageManager()).installPackage(instagram);
        activity.shareInstagram(IMAGE, "My AR");
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", send.getPackage());
        assertEquals(Uri.fromFile(new File(IMAGE)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("My AR", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void savedImageIsEnteredInTheGallery() {
        activity.saveToGallery(IMAGE);
        // Only the first insert is checked: its DATA column holds the given path and its MIME type
        // is image/jpeg.
        ContentValues image = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(IMAGE, image.getAsString(MediaStore.Images.ImageColumns.DATA));
        assertEquals("image/jpeg", image.getAsString(MediaStore.Images.Media.MIME_TYPE));
    }

    @Test
    public void facebookLinkStartsTheSdkShareDialogWhoseResultReachesUnity() {
        // The link share opens the Facebook SDK's own activity. Cancelling it must reach Unity as
        // facebookShareCompleteFail, while a photo share with no Facebook app shows
        // error_no_facebook.
        activity.shareFacebookLink("http://goodwin.example/ar", "Goodwin", "", "An AR picture");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", share.getComponent().getClassName());
        // The user closes it: FacebookActivity answers as the SDK does
        shadowOf(activity).receiveResult(share, Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(share, null, new FacebookOperationCanceledException()));
        idle();
        assertTrue(unity().contains("GoodwinInterfaceCallbacksImplementation.facebookShareCompleteFail(null)"));
        activity.shareFacebookPhoto(IMAGE, "");
        assertEquals(activity.getString(R.string.error_no_facebook), overlayText());
    }

    private AlertDialog shareVk() {
        activity.shareVkontakte("Look", "http://goodwin.example/ar", "Goodwin", "photo1_2", "");
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void vkShareDialogShowsThePostAndReportsPostAndCancelToUnity() {
        AlertDialog dialog = shareVk();
        // The message is built from the text, then "title: link", then the attachment count; the
        // single attachment "photo1_2" gives "1 photo(s)".
        assertEquals("Look\nGoodwin: http://goodwin.example/ar\n1 photo(s)", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(unity().contains("GoodwinInterfaceCallbacksImplementation.vkShareCompleteSuccess(null)"));
        assertEquals(activity.getString(R.string.vk_success), ShadowToast.getTextOfLatestToast());
        // Each share opens a new dialog. Positive gives vkShareCompleteSuccess and the vk_success
        // toast, and negative gives vkShareCompleteFail.
        shareVk().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(unity().contains("GoodwinInterfaceCallbacksImplementation.vkShareCompleteFail(null)"));
    }

    @Test
    public void tweetTextAndImageAreHandedOn() {
        activity.shareTwitter("My AR", IMAGE);
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertEquals("My AR", tweet.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(new File(IMAGE)), tweet.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
