// Stand-in for the VK SDK 1.5 API (VK sign-in is not rebuilt here; never logged in).
// The share dialog shows what it was given; Post and Cancel are reported to its listener.
package com.vk.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.photo.VKUploadImage;

/**
 * Shows the given text, link and photo count in a plain alert and reports Post with the next
 * number of a local counter starting at 1, sending nothing to VK, unlike the VK SDK, which posts
 * to the wall first.
 */
public class VKShareDialog extends DialogFragment {
    private static int lastPostId;

    private CharSequence text;
    private String linkTitle;
    private String linkUrl;
    private VKPhotoArray uploadedPhotos;
    private VKUploadImage[] attachmentImages;
    private VKShareDialogListener listener;

    public interface VKShareDialogListener {
        void onVkShareComplete(int postId);

        void onVkShareCancel();
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public void setAttachmentLink(String title, String url) {
        this.linkTitle = title;
        this.linkUrl = url;
    }

    public void setUploadedPhotos(VKPhotoArray photos) {
        this.uploadedPhotos = photos;
    }

    public void setAttachmentImages(VKUploadImage[] images) {
        this.attachmentImages = images;
    }

    public void setShareDialogListener(VKShareDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        StringBuilder message = new StringBuilder(String.valueOf(text));
        if (linkUrl != null) message.append('\n').append(linkTitle).append(": ").append(linkUrl);
        int photos = (uploadedPhotos == null ? 0 : uploadedPhotos.size())
                + (attachmentImages == null ? 0 : attachmentImages.length);
        if (photos > 0) message.append('\n').append(photos).append(" photo(s)");
        return new AlertDialog.Builder(getActivity())
                .setTitle("VK")
                .setMessage(message)
                .setPositiveButton("Post", this::onButton)
                .setNegativeButton(android.R.string.cancel, this::onButton)
                .create();
    }

    private void onButton(DialogInterface dialog, int which) {
        if (listener == null) return;
        if (which == DialogInterface.BUTTON_POSITIVE) listener.onVkShareComplete(++lastPostId);
        else listener.onVkShareCancel();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) listener.onVkShareCancel();
    }
}
