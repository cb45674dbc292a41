// Stand-in for the support library's MultiDex (not served here): with one class path there is nothing to install.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    public static void install(Context context) {
    }
}
