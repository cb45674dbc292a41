// Stand-in for the madx update checker (the app store's update check, not rebuilt here): checks nothing.
package com.madx.updatechecker.lib;

import android.content.Context;
import android.os.Handler;

public class UpdateRunnable {
    public UpdateRunnable(Context context, Handler handler) {
    }

    public void start() {
    }
}
