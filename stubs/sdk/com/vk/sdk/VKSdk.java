// Stand-in for the VK SDK 1.5 API (VK sign-in is not rebuilt here; never logged in).
package com.vk.sdk;

public class VKSdk {
    public static void initialize(VKSdkListener sdkListener, String appId) {
    }

    public static boolean isLoggedIn() {
        return false;
    }

    /**
     * Opens no login.
     */
    public static void authorize(String[] scope, boolean revokeAccess, boolean forceOAuth) {
    }
}
