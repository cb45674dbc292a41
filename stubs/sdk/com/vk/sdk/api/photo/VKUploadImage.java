// Stand-in for the VK SDK 1.5 API (VK sign-in is not rebuilt here; never logged in).
package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

public class VKUploadImage {
    public final Bitmap image;

    public VKUploadImage(Bitmap image, VKImageParameters parameters) {
        this.image = image;
    }
}
