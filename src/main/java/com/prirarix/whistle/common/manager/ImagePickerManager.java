package com.prirarix.whistle.common.manager;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.prirarix.whistle.common.entity.LocalImageInfo;
import com.prirarix.whistle.common.utils.FileUtils;
import com.prirarix.whistle.common.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Picks images through the system's picker (ACTION_GET_CONTENT). The answer comes back to a
 * small fragment without a view, added to the calling activity for the time of the pick; a
 * picked image that is not a plain file is copied into the app's cache, so callers always get a
 * file path.
 */
public class ImagePickerManager {

    private static final String TAG = "ImagePickerManager";
    private static final String FRAGMENT_TAG = "image_picker";

    /** Hears the picked image. */
    public interface SingleImageCallback {
        /** fromCamera is true for a photo just taken; path is null when nothing could be read. */
        void onImageSelected(boolean fromCamera, String path);
    }

    /**
     * Lets the user pick one image. The system picker offers no camera, so showCamera has no
     * effect; requestCode is the code the pick is started with. Nothing is heard on cancel.
     */
    public void pickSingleImage(Activity activity, boolean showCamera, int requestCode, SingleImageCallback callback) {
        PickFragment fragment = new PickFragment();
        fragment.callback = callback;
        fragment.requestCode = requestCode;
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        activity.getFragmentManager().executePendingTransactions();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(intent, requestCode);
    }

    /** Hears the picked images. */
    public interface MultiImageCallback {
        /** isCanceled is true when the user picked nothing. */
        void onResult(boolean isCanceled, ArrayList<LocalImageInfo> result);
    }

    /**
     * Lets the user pick up to max images; the system picker offers no camera and its own
     * buttons, so showCamera and buttonTexts have no effect.
     */
    public void pickImages(Activity activity, int max, boolean showCamera, int[] buttonTexts, MultiImageCallback callback) {
        PickFragment fragment = new PickFragment();
        fragment.multiCallback = callback;
        fragment.max = max;
        fragment.requestCode = 2;
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        activity.getFragmentManager().executePendingTransactions();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        fragment.startActivityForResult(intent, 2);
    }

    /** Receives the picker's answer and removes itself. */
    public static class PickFragment extends Fragment {
        SingleImageCallback callback;
        MultiImageCallback multiCallback;
        int max;
        int requestCode;
        private static int pickedCount;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != this.requestCode) {
                return;
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (multiCallback != null) {
                ArrayList<LocalImageInfo> images = new ArrayList<>();
                ClipData clip = data == null ? null : data.getClipData();
                for (int i = 0; resultCode == Activity.RESULT_OK && clip != null && i < clip.getItemCount() && i < max; i++) {
                    images.add(new LocalImageInfo(toPath(clip.getItemAt(i).getUri())));
                }
                if (resultCode == Activity.RESULT_OK && clip == null && data != null && data.getData() != null) {
                    images.add(new LocalImageInfo(toPath(data.getData())));
                }
                multiCallback.onResult(images.isEmpty(), images);
                return;
            }
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null && callback != null) {
                callback.onImageSelected(false, toPath(data.getData()));
            }
        }

        private String toPath(Uri uri) {
            if ("file".equals(uri.getScheme())) {
                return uri.getPath();
            }
            File file = new File(getActivity().getCacheDir(), "picked_" + System.currentTimeMillis() + "_" + (pickedCount++));
            try (InputStream in = getActivity().getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                FileUtils.copy(in, out);
                return file.getPath();
            } catch (IOException | RuntimeException e) {
                LogUtils.e(TAG, "cannot read the picked image " + uri + ": " + e);
                return null;
            }
        }
    }
}
