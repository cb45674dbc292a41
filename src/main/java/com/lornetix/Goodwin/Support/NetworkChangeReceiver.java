/*
 * Turns each broadcast it receives into a connect or disconnect callback on the listener set
 * through setNetworkChangeReceiverListener, judged by the system's currently active network rather
 * than by the intent's contents.
 */
package com.lornetix.Goodwin.Support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChangeReceiver extends BroadcastReceiver {

    public interface NetworkChangeReceiverListener {
        void onNetworkConnect();

        void onNetworkDisconnect();
    }

    private NetworkChangeReceiverListener listener;

    public void setNetworkChangeReceiverListener(NetworkChangeReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a listener the broadcast is dropped before the connectivity service is queried.
        if (listener == null) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network at all gives null, which counts as disconnected.
        if (networkInfo != null && networkInfo.isConnected()) {
            listener.onNetworkConnect();
        } else {
            listener.onNetworkDisconnect();
        }
    }
}
