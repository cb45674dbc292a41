// Stand-in for the VK SDK 1.5 API (VK sign-in is not rebuilt here; never logged in).
package com.vk.sdk;

public class VKScope {
    public static final String WALL = "wall";
    public static final String PHOTOS = "photos";
}
