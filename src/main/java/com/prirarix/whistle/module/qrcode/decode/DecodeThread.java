/*
 * Owns the background thread on which camera frames are decoded. The constructor turns decodeType
 * into the ZXing hint map. run prepares a Looper, creates a DecodeHandler with those hints and
 * opens the latch. getHandler blocks on that latch, which lets other threads obtain the handler
 * once it exists.
 */
package com.prirarix.whistle.module.qrcode.decode;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.prirarix.whistle.module.qrcode.view.QRDecodeActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public final class DecodeThread extends Thread {
    private final QRDecodeActivity activity;
    private final CountDownLatch latch;
    private final Map<DecodeHintType, Object> hints;
    private Handler handler;

    private Set<BarcodeFormat> productFormats;
    private Set<BarcodeFormat> industrialFormats;
    private Set<BarcodeFormat> oneDFormats;
    private Set<BarcodeFormat> qrFormats;

    public DecodeThread(QRDecodeActivity activity, int decodeType) {
        this.activity = activity;
        latch = new CountDownLatch(1);
        hints = new EnumMap<>(DecodeHintType.class);
        productFormats = EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.UPC_EAN_EXTENSION, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED);
        industrialFormats = EnumSet.of(BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR);
        oneDFormats = EnumSet.copyOf(productFormats);
        oneDFormats.addAll(industrialFormats);
        qrFormats = EnumSet.of(BarcodeFormat.QR_CODE);

        // Any other decodeType leaves the list empty, and that empty collection is still put into
        // the hints.
        Collection<BarcodeFormat> decodeFormats = new ArrayList<>();
        // 256: 一维码, 512: 二维码, 768: 两者
        switch (decodeType) {
            case 256:
                decodeFormats.addAll(oneDFormats);
                break;
            case 512:
                decodeFormats.addAll(qrFormats);
                break;
            case 768:
                decodeFormats.addAll(oneDFormats);
                decodeFormats.addAll(qrFormats);
                break;
            default:
                break;
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        // TRY_HARDER and the UTF-8 character set apply to every decodeType.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
    }

    /**
     * Blocks until run has created the handler; an interrupt is swallowed, in which case the
     * returned handler may still be null.
     */
    public final Handler getHandler() {
        try {
            latch.await();
        } catch (InterruptedException e) {
        }
        return handler;
    }

    @Override
    public final void run() {
        // The Looper must exist before the DecodeHandler is built, because a Handler created with
        // no arguments binds to the current thread's Looper.
        Looper.prepare();
        handler = new DecodeHandler(activity, hints);
        // Counted down only after the handler field is set, so getHandler returns before that
        // assignment only if it was interrupted.
        latch.countDown();
        // Blocks here until DecodeHandler quits this Looper.
        Looper.loop();
    }
}
