/*
 * Shows an alert with the no-internet message and one Retry button; pressing Retry calls back
 * whichever listener was set through setNetworkErrorDialogListener, and the dialog closes either
 * way.
 */
package com.lornetix.Goodwin.API;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lornetix.Goodwin.R;

public class NetworkErrorDialog extends DialogFragment {

    public interface NetworkErrorDialogListener {
        void onNetworkErrorDialogRetry();
    }

    private NetworkErrorDialogListener listener;

    public void setNetworkErrorDialogListener(NetworkErrorDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.error_no_internet)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener set, Retry only dismisses the dialog, as AlertDialog
                        // buttons do once their click handler returns.
                        if (listener != null) {
                            listener.onNetworkErrorDialogRetry();
                        }
                    }
                })
                .create();
    }
}
