/*
 * Receives the image picker's result for the announcement screen. The first picked path is written
 * into the activity's imagePath; for a plain file path, the image is previewed on the add button
 * and the delete button is shown.
 */
package com.prirarix.whistle.module.chat.view;

import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.prirarix.whistle.common.entity.LocalImageInfo;
import com.prirarix.whistle.common.manager.ImagePickerManager;
import com.prirarix.baselib.util.CollectionUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;

import java.util.ArrayList;

final class CreateGroupAnnounceImageCallback implements ImagePickerManager.MultiImageCallback {

    final CreateGroupAnnounceActivity activity;
    CreateGroupAnnounceImageCallback(CreateGroupAnnounceActivity activity){
        this.activity = activity;
    }

    @Override
    public void onResult(boolean isCanceled, ArrayList<LocalImageInfo> imageData) {
        // A null or empty result, including a cancel, leaves the previous image unchanged.
        if (!CollectionUtils.isEmpty(imageData)) {
            activity.imagePath = imageData.get(0).getImagePath();
            if (!TextUtils.isEmpty(activity.imagePath) && !activity.imagePath.contains("://")) {
                String url = ImageDownloader.Scheme.FILE.wrap(activity.imagePath);
                ImageLoaderUtils.displayImage(activity.addImageButton, url);
                activity.deleteImageButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
