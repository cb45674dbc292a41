// Stand-in for the VK SDK 1.5 API (VK sign-in is not rebuilt here; never logged in).
package com.vk.sdk.api.model;

public class VKApiPhoto {
    public final String id;

    public VKApiPhoto(String id) {
        this.id = id;
    }
}
