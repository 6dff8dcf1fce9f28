package com.prirarix.whistle.common.manager;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;

import com.prirarix.whistle.common.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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

    /** Receives the picker's answer and removes itself. */
    public static class PickFragment extends Fragment {
        SingleImageCallback callback;
        int requestCode;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != this.requestCode) {
                return;
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null && callback != null) {
                callback.onImageSelected(false, toPath(data.getData()));
            }
        }

        private String toPath(Uri uri) {
            if ("file".equals(uri.getScheme())) {
                return uri.getPath();
            }
            File file = new File(getActivity().getCacheDir(), "picked_" + System.currentTimeMillis());
            try (InputStream in = getActivity().getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return file.getPath();
            } catch (IOException | RuntimeException e) {
                LogUtils.e(TAG, "cannot read the picked image " + uri + ": " + e);
                return null;
            }
        }
    }
}
