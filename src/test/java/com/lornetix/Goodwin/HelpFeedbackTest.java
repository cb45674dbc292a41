/*
 * Checks that Help opens with a visible action bar, its title and the help text, and that
 * Feedback, reached through the side menu, sends a mail intent to the feedback address or, for a
 * blank message, only shows the empty-message toast. Each test launches the app afresh.
 */
package com.lornetix.Goodwin;

import static com.lornetix.Goodwin.AppHarness.findText;
import static com.lornetix.Goodwin.AppHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lornetix.Goodwin.Scanner.ScannerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpFeedbackTest {
    private ScannerNativeActivity activity;

    @Before
    public void launch() throws Exception {
        activity = AppHarness.launch().get();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString();
    }

    @Test
    public void helpOpensWithItsTitleAndText() {
        activity.openHelp();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.actionbar).getVisibility());
        assertEquals("Help", title());
        assertTrue(findText(activity.getWindow().getDecorView(), activity.getString(R.string.help_text)).isShown());
    }

    private void openFeedbackAndSend(String message) {
        // After opening the menu, the click goes to the row holding the Feedback title text, not
        // to the text itself.
        activity.openMenu();
        ((View) findText(activity.getWindow().getDecorView(), "Feedback").getParent()).performClick();
        idle();
        assertEquals("Feedback", title());
        ((EditText) activity.findViewById(R.id.feedbackMessage)).setText(message);
        activity.findViewById(R.id.sendButton).performClick();
    }

    @Test
    public void feedbackIsSentAsAnEmailToTheFeedbackAddress() {
        openFeedbackAndSend("Great app");
        // getNextStartedActivity returns the intent passed to startActivity, with no mail app
        // involved.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + activity.getString(R.string.feedback_email), mail.getDataString());
        // The subject is the app name string, which reads Goodwin.
        assertEquals("Goodwin", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Great app", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        // Spaces only: the fragment trims them away, so nothing is started and the toast text is
        // checked instead.
        openFeedbackAndSend("  ");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
    }
}
