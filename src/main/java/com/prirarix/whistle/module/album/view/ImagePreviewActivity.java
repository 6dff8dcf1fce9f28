/*
 * Shows a full-screen, swipeable preview of images whose list and start index come from the
 * launching Intent. Local-cache entries are turned into file paths, entries with no file are
 * dropped, and the list goes to an ImageViewer that opens with an animation from the tapped
 * thumbnail's bounds. Each page loads through ImageLoaderUtils. A finished bitmap is kept by
 * position so the save button can write the current image to a folder on storage and register it
 * with the media store. Save-button visibility follows load results, page changes and the
 * "key_long_click" extra, and Back first resets zoom, then closes the viewer.
 */
package com.prirarix.whistle.module.album.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoView;
import com.liyi.viewer.ImageLoader;
import com.liyi.viewer.ViewData;
import com.liyi.viewer.widget.ImageViewer;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagePreviewActivity extends AppCompatActivity {

    final String tag = ImagePreviewActivity.class.getSimpleName();
    ImageViewer imageViewer;
    /**
     * One ViewData per entry of imageList, at the same index; only the start entry gets real
     * thumbnail bounds, the rest keep placeholder geometry.
     */
    protected List<ViewData> imageInfos = new ArrayList<>();
    List<String> imageList;
    /**
     * Keyed by viewer position and filled only when a load completes; saveImage does nothing for a
     * position missing here.
     */
    Map<Integer, Bitmap> bitmapCache = new HashMap<>();
    View saveButton;
    /**
     * Points at the viewer's current page and is reassigned on every page change, so zoom resets
     * and Back act on the visible image.
     */
    PhotoView photoView;

    /**
     * Works out a vertical offset for an item, taking each other item as 210dp tall. Example:
     * viewer 1000px, item 200px gives offset 400; at position 0, above is 0, which is less than
     * 400, so the result is 0. If above and below both reach the offset, the offset itself is
     * returned; if only below falls short, 0 is returned. A zero or negative offset is returned as
     * is.
     */
    private int getTopOffset(int position) {
        float itemHeight = Float.valueOf(imageInfos.get(position).height);
        int offset = (int) ((imageViewer.getHeight() - itemHeight) / 2.0F);
        int result;
        if (offset <= 0) {
            result = offset + 0;
        } else {
            float above = 0.0F;
            for (int i = 0; i < position; i++) {
                above = DensityUtils.dp2px(this, 210.0F) + above;
            }
            float below = 0.0F;
            for (int i = position + 1; i < imageInfos.size(); i++) {
                below += (float) DensityUtils.dp2px(this, 210.0F);
            }
            result = above >= offset && below >= offset ? offset + 0 : above < offset ? (int) (0.0F + above) : 0;
        }
        return result;
    }

    /**
     * Saves the bitmap of the current page, if one was loaded, into the whistle_Images folder
     * under the app storage directory. It toasts either the failure or the target folder.
     */
    private void saveImage() {
        int formatType = -1;
        int position = imageViewer.getCurrentPosition();
        LogUtils.debug(tag, "---save position: " + position);
        if (bitmapCache.containsKey(position)) {
            Bitmap bitmap = bitmapCache.get(position);
            if (bitmap != null) {
                String url = imageList.get(position);
                String fileName;
                // The name is the text after the last slash, and ".jpg" is added when there is no
                // dot after that slash. Examples: ".../a/pic.png" gives "pic.png", ".../a.b/pic"
                // gives "pic.jpg".
                if (url.lastIndexOf(".") != -1 && url.lastIndexOf(".") > url.lastIndexOf("/")) {
                    fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                } else {
                    fileName = url.substring(url.lastIndexOf("/") + 1, url.length()) + ".jpg";
                }
                String lowerName = fileName.toLowerCase();
                // Any other extension gets ".jpg" appended, so "pic.gif" becomes "pic.gif.jpg",
                // and the encoder below then writes JPEG.
                if (!lowerName.endsWith("jpg") && !lowerName.endsWith("jpeg") && !lowerName.endsWith("png")
                        && !lowerName.endsWith("webp")) {
                    fileName = fileName + ".jpg";
                }
                File dir = new File(WhistleUtils.getStorageDirectory() + "/whistle_Images");
                dir.mkdirs();
                File imageFile = new File(dir, fileName);
                try {
                    // An existing file with the same name is reused and overwritten, so saving the
                    // same image twice keeps one file.
                    if (!imageFile.exists()) {
                        imageFile.createNewFile();
                    }
                    FileOutputStream stream = new FileOutputStream(imageFile);
                    // The encoder follows the final extension: png gives PNG, webp gives WEBP, and
                    // jpg, jpeg and everything else give JPEG.
                    switch (fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase()) {
                        case "png":
                            formatType = 0;
                            break;
                        case "webp":
                            formatType = 1;
                            break;
                        default:
                            break;
                    }
                    Bitmap.CompressFormat format;
                    switch (formatType) {
                        case 0:
                            format = Bitmap.CompressFormat.PNG;
                            break;
                        case 1:
                            format = Bitmap.CompressFormat.WEBP;
                            break;
                        default:
                            format = Bitmap.CompressFormat.JPEG;
                            break;
                    }
                    try {
                        // Quality 100 at full size. A false return becomes an IOException, so the
                        // outer catch shows the failure toast and the media-store steps are
                        // skipped.
                        if (!bitmap.compress(format, 100, stream)) {
                            throw new IOException("cannot encode " + fileName);
                        }
                        stream.flush();
                    } finally {
                        stream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getApplicationContext();
                    MessageToast.showText(getString(R.string.image_copy_failure));
                    return;
                }
                // Adds an entry for the saved file to the system image store. A
                // FileNotFoundException is only logged, and the scan broadcast and success toast
                // still follow.
                try {
                    MediaStore.Images.Media.insertImage(getContentResolver(), imageFile.getAbsolutePath(), fileName,
                            null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    LogUtils.error("ImagePreview", "update failed , image not found");
                }
                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                        WhistleUtils.getUriForFile(imageFile)));
                getApplicationContext();
                MessageToast.showText(getString(R.string.image_copy, dir));
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw under the status bar: a transparent status bar from API 21, a
        // translucent one on 19–20, and plain fullscreen below that.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_image_preview);
        imageViewer = (ImageViewer) findViewById(R.id.imagePreview);
        saveButton = findViewById(R.id.save_btn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });
        List<String> images = getIntent().getStringArrayListExtra("image_list");
        List<String> list = new ArrayList<>();
        int start = getIntent().getIntExtra("image_position", 0);
        // Counts dropped local entries that came before the start index, so the start index can be
        // moved onto the filtered list. Example: [missing local, remote, remote] with start 2
        // gives skipped 1 and position 1.
        int skipped = 0;
        int index = 0;
        for (String image : images) {
            // Local entries are resolved through the local file cache after the scheme and
            // media-type suffix are stripped. Entries with no file on disk are dropped, so every
            // later index shifts down by one.
            if (image.startsWith("wslocal://")) {
                image = image.replace("wslocal://", "");
                image = image.replace("&mediaType=image", "");
                image = image.replace("&mediaType=video", "");
                String localPath = WhistleApplication.getInstance().localFileCache.getPath(image);
                if (new File(localPath).exists()) {
                    list.add(localPath);
                } else if (index < start) {
                    skipped++;
                }
            } else {
                list.add(image);
            }
            index++;
        }
        imageList = list;
        Point screen = new Point();
        getWindowManager().getDefaultDisplay().getSize(screen);
        int size = imageList.size();
        // Placeholder geometry for each page: 10dp from the left, screen width minus 20dp, and
        // 200dp tall.
        for (int i = 0; i < size; i++) {
            ViewData info = new ViewData();
            info.x = DensityUtils.dp2px(this, 10.0F);
            info.width = screen.x - DensityUtils.dp2px(this, 20.0F);
            info.height = DensityUtils.dp2px(this, 200.0F);
            imageInfos.add(info);
        }
        imageViewer.setImageData(imageList);
        imageViewer.setPlayExitAnim(false);

        // Called by the viewer for each page. Paths of existing local files are turned into URIs
        // through WhistleUtils before loading, and any other string is passed through as a URL.
        imageViewer.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(final int pos, Object url, ImageView imageView) {
                String urlStr = (String) url;
                LogUtils.debug(tag, "---displayImage     position: " + pos + "             url: " + urlStr);
                // The button stays hidden while an image loads and reappears only after a
                // successful load of the page being shown.
                saveButton.setVisibility(View.GONE);
                File file = new File(urlStr);
                if (file.exists()) {
                    urlStr = WhistleUtils.getUriForFile(file).toString();
                }
                ImageLoaderUtils.displayImage(imageView, urlStr, ImageLoaderUtils.PREVIEW_OPTIONS, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        saveButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The size check guards against a position beyond the ViewData list before
                        // the loaded dimensions and bitmap are stored.
                        if (imageInfos.size() > pos) {
                            imageInfos.get(pos).imageWidth = loadedImage.getWidth();
                            imageInfos.get(pos).imageHeight = loadedImage.getHeight();
                            bitmapCache.put(pos, loadedImage);
                            // The visibility check is posted to the current thread's looper, so it
                            // runs after this callback. The button shows only if the loaded page
                            // is still current and long-click mode is off.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (pos == imageViewer.getCurrentPosition()
                                            && !getIntent().getBooleanExtra("key_long_click", false)) {
                                        saveButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }
        });
        imageViewer.setShowIndex(false);
        // image_location must be present, because its first two values become the start entry's x
        // and y. image_w_h is optional and replaces the placeholder size.
        int[] location = getIntent().getIntArrayExtra("image_location");
        int[] wh = getIntent().getIntArrayExtra("image_w_h");
        int position = start - skipped;
        ViewData info = imageInfos.get(position);
        info.x = location[0];
        info.y = location[1];
        if (wh != null) {
            info.width = wh[0];
            info.height = wh[1];
        }
        imageInfos.set(position, info);
        imageViewer.setViewData(imageInfos);
        // open the viewer at the start position, animating from the thumbnail bounds
        imageViewer.watch(position);
        // Taken after watch so the double-tap listener attaches to the start page's view.
        photoView = imageViewer.getCurrentView();

        photoView.setOnDoubleTapListener(new ScaleDoubleTapListener());

        // On a page change, the double-tap listener is moved to the new page. The button shows at
        // scale 1 without checking for a cached bitmap, so pressing it before the load finishes
        // saves nothing.
        imageViewer.setOnItemChangedListener(new ImageViewer.OnItemChangedListener() {
            @Override
            public void onItemChanged(int position, String url) {
                photoView = imageViewer.getCurrentView();
                photoView.setOnDoubleTapListener(new ScaleDoubleTapListener());
                float scale = imageViewer.getCurrentScale();
                if (scale == 1 && !getIntent().getBooleanExtra("key_long_click", false)) {
                    saveButton.setVisibility(View.VISIBLE);
                } else {
                    saveButton.setVisibility(View.GONE);
                }
            }
        });
        // With "key_long_click", an empty long-click handler is installed and the save button
        // is hidden.
        if (getIntent().getBooleanExtra("key_long_click", false)) {
            imageViewer.setOnItemLongClickListener(new ImageViewer.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(final int position, final String url, ImageView imageView) {
                }
            });
            saveButton.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the zoom to 1 with animation on a double tap, whatever the current scale. Every
     * method returns false.
     */
    private class ScaleDoubleTapListener implements GestureDetector.OnDoubleTapListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (imageViewer.getCurrentScale() == 1) {
                photoView.setScale(1.0F, true);
            } else {
                photoView.setScale(1.0F, true);
            }
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }
    }

    /**
     * Back is consumed while the viewer is visible: a zoomed page animates back to scale 1,
     * otherwise the viewer runs its close. Other keys, and Back with the viewer hidden, go to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && imageViewer.getVisibility() == View.VISIBLE) {
            if (imageViewer.getCurrentScale() > 1.0F && photoView != null) {
                photoView.setScale(1.0F, true);
            } else {
                imageViewer.close();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Every caller's animation IDs are replaced with 0, so transitions this activity requests
        // run without animation.
        super.overridePendingTransition(0, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Asks for no transition animation while the activity leaves the foreground; through the
        // override above this always passes 0 and 0.
        overridePendingTransition(0, 0);
    }

}
