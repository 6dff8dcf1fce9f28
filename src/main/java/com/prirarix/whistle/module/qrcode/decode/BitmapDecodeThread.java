/*
 * Decodes a single still image, given either as a Bitmap or as a file path, on its own thread and
 * reports the outcome through messages to a Handler. The constructors fill the hint map with
 * AZTEC, PDF_417 and QR_CODE and build a DecodeCore from it. run loads the image if needed,
 * repacks its pixels into I420, and hands them to DecodeCore.decode with no crop rectangle and no
 * rotation. When handler is set, the outcome is posted as decode_succeeded (with the Result and a
 * JPEG of the image) or decode_failed_toast, followed by restart_camera. The latch is counted down
 * last.
 */
package com.prirarix.whistle.module.qrcode.decode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.BitmapUtils;
import com.prirarix.whistle.module.qrcode.opencv.ScanResultPreProcess;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

@SuppressWarnings("ALL")
public final class BitmapDecodeThread extends Thread {

    /**
     * Counted down once at the end of run, on the load-failure path and on the decode path alike.
     */
    private final CountDownLatch latch;
    private final Map<DecodeHintType, Object> hints;
    private String path;
    private Bitmap bitmap;
    /**
     * Assigned by the caller before the thread starts; while it is null, run still decodes but
     * posts no messages.
     */
    public Handler handler;
    private DecodeCore decoder;

    private Set<BarcodeFormat> productFormats;
    private Set<BarcodeFormat> industrialFormats;
    private Set<BarcodeFormat> allOneDFormats;
    private Set<BarcodeFormat> qrFormats;

    public BitmapDecodeThread(Bitmap bitmap) {
        this.bitmap = bitmap;
        latch = new CountDownLatch(1);
        hints = new EnumMap<>(DecodeHintType.class);
        initFormats();
    }

    public BitmapDecodeThread(String path) {
        this.path = path;
        latch = new CountDownLatch(1);
        hints = new EnumMap<>(DecodeHintType.class);
        initFormats();
    }

    /**
     * The hint map is filled before DecodeCore is created, because the constructor passes it to
     * the reader; only the collection put under POSSIBLE_FORMATS (AZTEC, PDF_417, QR_CODE) reaches
     * the decoder.
     */
    private void initFormats(){
        productFormats = EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED);
        industrialFormats = EnumSet.of(BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR);
        allOneDFormats = EnumSet.copyOf(productFormats);
        allOneDFormats.addAll(industrialFormats);
        qrFormats = EnumSet.of(BarcodeFormat.QR_CODE);
        Collection<BarcodeFormat> decodeFormats = new ArrayList<BarcodeFormat>();
        decodeFormats.addAll(EnumSet.of(BarcodeFormat.AZTEC));
        decodeFormats.addAll(EnumSet.of(BarcodeFormat.PDF_417));
        decodeFormats.addAll(qrFormats);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        decoder = new DecodeCore(hints);
    }


    @Override
    public final void run() {
        // A path-based instance has no bitmap yet, so it is loaded here through
        // BitmapUtils.decodeBitmap with the fixed arguments shown.
        if (bitmap == null) {
            bitmap = BitmapUtils.decodeBitmap(path, 720, 1080, Bitmap.Config.ARGB_8888);
        }
        // Covers both a missing bitmap and a path that could not be loaded.
        if (bitmap == null) {
            if (handler != null) {
                Message message = Message.obtain(handler, R.id.decode_failed_toast);
                message.sendToTarget();
                Message restartMessage = Message.obtain(handler, R.id.restart_camera);
                restartMessage.sendToTarget();
            }
            latch.countDown();
        } else {
            int[] argb;
            int bm_width;
            int bm_height;
            Result rawResult = null;
            Bitmap binaryMap = bitmap;

            bm_width = binaryMap.getWidth();
            bm_height = binaryMap.getHeight();
            argb = new int[bm_width * bm_height];
            binaryMap.getPixels(argb, 0, bm_width, 0, 0, bm_width, bm_height);
            // Width and height are cut down to multiples of 6, dropping the right and bottom
            // edges; for example, 725x1083 becomes 720x1080. The argb array still uses the full
            // width as its row stride, which is why the loop indexes it with binaryMap.getWidth().
            bm_height = bm_height - bm_height % 6;
            bm_width = bm_width - bm_width % 6;
            // Four bytes per pixel in R, G, B, A order, with alpha forced to 0xff; this is the
            // layout that RGBAToI420 receives.
            byte[] rgba = new byte[bm_height * bm_width * 4];
            for (int i = 0; i < bm_height; i++) {
                for (int j = 0; j < bm_width; j++) {
                    rgba[(i * bm_width + j) * 4] = (byte) ((argb[i * binaryMap.getWidth() + j] >> 16) & 0xff);//R
                    rgba[(i * bm_width + j) * 4 + 1] = (byte) ((argb[i * binaryMap.getWidth() + j] >> 8) & 0xff);//G
                    rgba[(i * bm_width + j) * 4 + 2] = (byte) (argb[i * binaryMap.getWidth() + j] & 0xff);//B
                    rgba[(i * bm_width + j) * 4 + 3] = (byte) (0xff);//A
                }
            }
            // I420 holds a full-size Y plane plus two quarter-size chroma planes; for 720x1080
            // that is 777600 + 388800 = 1166400 bytes.
            byte[] rgb_i420 = new byte[(bm_height * bm_width) * 3 / 2];
            ScanResultPreProcess.RGBAToI420(rgba, bm_width, bm_height, rgb_i420);
            // The whole trimmed image is decoded in its stored orientation, because no crop
            // rectangle and no rotation are given.
            rawResult = decoder.decode(rgb_i420, bm_width, bm_height, null,false);

            if (rawResult != null) {
                Log.v("ddd", "rawResult: " + rawResult.getText());
                if (handler != null) {
                    Message message = Message.obtain(handler, R.id.decode_succeeded, rawResult);
                    Bundle bundle = new Bundle();
                    Bitmap sourceBmp = bitmap;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The source image is re-encoded as JPEG at quality 50 and attached under
                    // "barcode_bitmap", so the receiver gets the picture along with the Result.
                    sourceBmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                    byte[] b = baos.toByteArray();
                    bundle.putByteArray("barcode_bitmap", b);
                    message.setData(bundle);
                    message.sendToTarget();
                }
            } else {
                if (handler != null) {
                    Message message = Message.obtain(handler, R.id.decode_failed_toast);
                    message.sendToTarget();
                }
            }
            // restart_camera is posted after the success message and after the failure message
            // alike.
            if (handler != null) {
                Message restartMessage = Message.obtain(handler, R.id.restart_camera);
                restartMessage.sendToTarget();
            }
            latch.countDown();
        }
    }
}
