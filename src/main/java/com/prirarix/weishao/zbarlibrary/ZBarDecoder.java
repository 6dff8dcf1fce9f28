package com.prirarix.weishao.zbarlibrary;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * The scanner's second decoder, tried when the first finds nothing. The native ZBar library is
 * not part of this build, so it hands the frame's luminance (the first width*height bytes of a
 * YUV buffer) to ZXing with the hybrid binarizer, which copes with uneven light better than the
 * global histogram the first attempt uses.
 */
public final class ZBarDecoder {

    private static final ZBarDecoder INSTANCE = new ZBarDecoder();

    private ZBarDecoder() {
    }

    public static ZBarDecoder getInstance() {
        return INSTANCE;
    }

    /**
     * The text of the code in the frame, or null when none is found.
     */
    public String decode(byte[] yuv, int width, int height) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
