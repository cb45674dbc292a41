// Stand-in for Google Play services' ConnectionResult (not served here in the API the app calls).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
