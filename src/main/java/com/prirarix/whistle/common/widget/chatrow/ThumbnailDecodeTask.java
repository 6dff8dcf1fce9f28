/*
 * Decodes an image message thumbnail off the main thread for ImageMessageBubble. doInBackground
 * takes the first existing file among three sources, in order: the requested path, the body's
 * thumbnail path and, for sent messages only, the original local image. It decodes that file
 * within the bubble's bounds. onPostExecute then sizes the view to the bitmap and caches it; when
 * nothing was decoded for a failed message, it starts a retry.
 */
package com.prirarix.whistle.common.widget.chatrow;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.model.EaseImageCache;
import com.prirarix.baselib.util.LogUtils;
import com.prirarix.whistle.common.utils.BitmapUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.io.File;

final class ThumbnailDecodeTask extends AsyncTask {
    final ImageMessageBubble bubble;
    final String path;
    final EMMessage message;
    final String localUrl;
    final ImageView view;

    ThumbnailDecodeTask(ImageMessageBubble bubble, String path, EMMessage message, String localUrl,
                        ImageView view) {
        this.bubble = bubble;
        this.path = path;
        this.message = message;
        this.localUrl = localUrl;
        this.view = view;
    }

    @SuppressLint("WrongThread")
    protected Object doInBackground(Object[] objArr) {
        // Bitmaps from the first two sources go through scaleBitmap; the original local image is
        // returned as decoded. null means no source file exists.
        if (new File(path).exists()) {
            Bitmap bitmap =
                    BitmapUtils.decodeBitmap(path, bubble.maxWidth, bubble.maxWidth, Bitmap.Config.ARGB_8888);
            return scaleBitmap(bitmap);
        } else if (new File(bubble.imageBody.thumbnailLocalPath()).exists()) {
            Bitmap bitmap =
                    BitmapUtils
                            .decodeBitmap(bubble.imageBody.thumbnailLocalPath(), bubble.maxWidth, bubble.maxWidth,
                                    Bitmap.Config.ARGB_8888);
            return scaleBitmap(bitmap);
        } else if (message.direct() == EMMessage.Direct.SEND && localUrl != null && new File(localUrl).exists()) {
            return BitmapUtils
                    .decodeBitmap(localUrl, bubble.maxWidth, bubble.maxWidth, Bitmap.Config.ARGB_8888);
        } else {
            return null;
        }
    }

    private Bitmap scaleBitmap(Bitmap bitmap) {
        Bitmap targetBitmap = bitmap;
        // Same rule as the admin path in the bubble. Scaling is skipped when the bitmap is null or
        // the message has relation info; otherwise a landscape bitmap fits maxWidth and any other
        // fits maxHeight.
        if (bitmap != null && !bubble.hasRelationInfo()) {
            float ratio = 1;
            if (bitmap.getWidth() > bitmap.getHeight()) {
                ratio = (float) bubble.maxWidth / (float) bitmap.getWidth();

            } else {
                ratio = (float) bubble.maxHeight / (float) bitmap.getHeight();
            }
            LogUtils.log("lihua", "-------:  " + ratio);
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            targetBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
        }
        return targetBitmap;
    }

    protected void onPostExecute(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        if (bitmap != null) {
            this.view.getLayoutParams().width = bitmap.getWidth();
            this.view.getLayoutParams().height = bitmap.getHeight();
            this.view.setImageDrawable(new BitmapDrawable(this.bubble.getResources(), bitmap));
            this.view.requestLayout();
            // The bitmap is cached under the requested path even when a fallback file was decoded,
            // so the next loadThumbnail with that path hits the cache.
            EaseImageCache.getInstance().put(this.path, bitmap);
        } else if (this.message.status() == EMMessage.Status.FAIL && WhistleUtils.isNetworkAvailable
                (this.bubble.activity)) {
            // With no bitmap, a failed message starts MessageRetryRunnable on a new thread, and
            // only while the network is available.
            new Thread(new MessageRetryRunnable(this)).start();
        }
    }

}
