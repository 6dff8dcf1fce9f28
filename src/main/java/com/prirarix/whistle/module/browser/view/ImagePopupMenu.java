/*
 * Shows a bottom popup for a browser image with save, decode-QR and cancel buttons. show() takes
 * the bitmap from the constructor, decodes it from the web resource cache, or loads it
 * asynchronously through ImageLoadCallback, and starts QR decoding once a bitmap exists. Saving
 * writes the bitmap to the system gallery; if the image is still loading, a loading dialog appears
 * and loadFinishReceiver waits for the BC_LOAD_FINISH broadcast to finish the save. A decoded QR
 * result is kept in qrResult and reveals the QR layout.
 */
package com.prirarix.whistle.module.browser.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.google.zxing.Result;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WebResourceCache;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.qrcode.decode.BitmapDecodeThread;
import com.prirarix.whistle.module.qrcode.decode.QRCodeResultHandler;

/**
 * 显示图片保存的popup对话框
 */
public class ImagePopupMenu {
    static final String tag = ImagePopupMenu.class.getSimpleName();
    private PopupWindow popupWindow;
    private Activity activity;
    private View qrCodeLayout;
    //图片的链接
    String imageUrl;
    /**
     * Null until the image is given, decoded or loaded; with loadFailed it decides whether a save
     * proceeds, reports failure or waits.
     */
    Bitmap bitmap;
    public Result qrResult;
    //是否加载失败
    boolean loadFailed;
    //图片下载完成广播
    private BroadcastReceiver loadFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (bitmap != null) {
                MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "", "");
                LogUtils.e(tag, "save to album finish --> " + imageUrl);
                MessageToast.showText(activity.getString(R.string.image_copy, "系统相册"));
                BroadcastUtils.unregister(loadFinishReceiver);
            } else if (loadFailed) {
                MessageToast.showResId(activity, R.string.image_copy_failure);
                BroadcastUtils.unregister(loadFinishReceiver);
            } else {
                loadingDialog = WhistleUtils.showLoadingDialog(activity, "", true);
                BroadcastUtils.register(loadFinishReceiver, "BC_LOAD_FINISH");
            }
            // Any loading dialog still showing is dismissed at the end.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    };
    private Dialog loadingDialog;

    /**
     * The bitmap starts null and loadFailed false, so the image is fetched when show() runs.
     */
    public ImagePopupMenu(Activity activity, String imageUrl) {
        this.activity = activity;
        this.imageUrl = imageUrl;
        this.bitmap = null;
        this.loadFailed = false;
    }

    /**
     * imageUrl stays null, so show() skips loading and decodes this bitmap straight away.
     */
    public ImagePopupMenu(Activity activity, Bitmap imageBitmap) {
        this.activity = activity;
        this.bitmap = imageBitmap;
        this.loadFailed = false;
    }

    public final void show() {
        if (TextUtils.isEmpty(imageUrl)) {
            decodeQrCode(bitmap);
        } else {
            // A cache hit is decoded synchronously; decodeByteArray returns null for data it
            // cannot decode, and that is recorded as a failure.
            WebResourceCache entry = WebResourceCache.get(imageUrl);
            if (entry == null) {
                ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadCallback(this));
            } else {
                byte[] imageData = entry.data;
                bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                if (bitmap == null) {
                    loadFailed = true;
                } else {
                    decodeQrCode(bitmap);
                }
                // Sent whether or not decoding succeeded, so a registered receiver always gets an
                // answer.
                BroadcastUtils.sendBroadcast("BC_LOAD_FINISH");
            }
        }
        View layout = LayoutInflater.from(activity).inflate(R.layout.popup_inner_browser_image, null);
        qrCodeLayout = layout.findViewById(R.id.ll_popup_image_qr_code);
        View saveBtn = layout.findViewById(R.id.btn_popup_save_img);
        View decodeBtn = layout.findViewById(R.id.btn_decode_qr_code);
        View cancelBtn = layout.findViewById(R.id.btn_popup_img_cancel);
        // The two -1 values are MATCH_PARENT, so the popup layout covers the screen.
        popupWindow = new PopupWindow(layout, -1, -1, true);
        popupWindow.setFocusable(false);
        saveBtn.setOnClickListener(new ContinuousClickListener(500) {
            @Override
            public void onContinuousClick(View v) {
                // Saves now, reports an earlier failure, or shows a loading dialog and registers
                // the receiver so the save completes on BC_LOAD_FINISH.
                if (bitmap != null) {
                    MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "", "");
                    LogUtils.e(tag, "save to album finish --> " + imageUrl);
                    MessageToast.showText(activity.getString(R.string.image_copy, "系统相册"));
                    BroadcastUtils.unregister(loadFinishReceiver);
                } else if (loadFailed) {
                    MessageToast.showResId(activity, R.string.image_copy_failure);
                } else {
                    loadingDialog = WhistleUtils.showLoadingDialog(activity, "", true);
                    BroadcastUtils.register(loadFinishReceiver, "BC_LOAD_FINISH");
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        decodeBtn.setOnClickListener(new ContinuousClickListener(500) {
            @Override
            public void onContinuousClick(View v) {
                // qrResult is set only once decodeQrCode's handler has received a result.
                new QRCodeResultHandler(activity).handleResult(qrResult);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        cancelBtn.setOnClickListener(new ContinuousClickListener(500) {
            @Override
            public void onContinuousClick(View v) {
                // Stops the shared ImageLoader and unregisters the receiver, so a load result
                // arriving later triggers no save.
                ImageLoader.getInstance().stop();
                BroadcastUtils.unregister(loadFinishReceiver);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
    }
    /**
     * Decodes on a BitmapDecodeThread, handing it a DecodeHandler whose resultHandler keeps the
     * result and shows the QR layout only if the popup is showing. It can be called from show() or
     * ImageLoadCallback before popupWindow or qrCodeLayout exist, hence the null checks.
     */
    final void decodeQrCode(Bitmap bitmap) {
        BitmapDecodeThread thread = new BitmapDecodeThread(bitmap);
        DecodeHandler handler = new DecodeHandler();
        handler.resultHandler = new QRCodeResultHandler(activity) {
            @Override
            public void handleResult(Result result) {
                qrResult = result;
                if (popupWindow != null && popupWindow.isShowing()) {
                    if (qrCodeLayout != null) {
                        qrCodeLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        thread.handler = handler;
        thread.start();
    }
}
