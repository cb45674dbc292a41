/*
 * Shows a message box and a send button inside the scanner activity and sets its action bar on
 * with the Feedback title. On send, a trimmed non-empty message becomes a mail intent to the
 * configured feedback address, with the app name as subject; an empty one only gets a short toast.
 * The host is captured in onAttach, which runs before onCreateView, so the action bar calls there
 * find it set.
 */
package com.lornetix.Goodwin.Feedback;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.lornetix.Goodwin.R;
import com.lornetix.Goodwin.Scanner.ScannerNativeActivity;

public class FeedbackFragment extends Fragment {

    private ScannerNativeActivity activity;
    private EditText messageText;

    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity.showActionBar();
        activity.setActionbarTitle(getString(R.string.feedback));

        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        messageText = (EditText) rootView.findViewById(R.id.feedbackMessage);
        rootView.findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
        return rootView;
    }

    // Hands the message to Android as an e-mail to the feedback address
    private void sendFeedback() {
        String message = messageText.getText().toString().trim();
        // Trimming first means a message of only spaces, such as "  ", counts as empty and starts
        // nothing.
        if (message.isEmpty()) {
            Toast.makeText(activity, getString(R.string.feedback_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(intent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host is a ScannerNativeActivity, which the
        // action bar calls and the toast both use.
        this.activity = (ScannerNativeActivity) activity;
    }
}
