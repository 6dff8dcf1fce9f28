/*
 * Turns a YUV frame into a barcode Result by trying several decoders in turn and stopping at the
 * first that succeeds. decode optionally rotates the frame by 90 degrees and crops it to a
 * rectangle. It then tries ZXing's MultiFormatReader and then ZBar on the same bytes. Next it
 * tries both again through decodeCropped, first on an adaptively processed copy and then on a
 * sub-region located by ScanResultPreProcess.cropCodeBarProcess. A single reader is reused across
 * all attempts and is reset after each one.
 */
package com.prirarix.whistle.module.qrcode.decode;

import android.graphics.Rect;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.prirarix.weishao.zbarlibrary.ZBarDecoder;
import com.prirarix.whistle.module.qrcode.zoom.CameraZoomController;
import com.prirarix.whistle.module.qrcode.opencv.ScanResultPreProcess;

import java.util.Map;

/**
 * 二维码解码器
 */
public final class DecodeCore {

    /**
     * Configured once in the constructor with the caller's hints, so the formats tried are those
     * listed in the hints.
     */
    private final MultiFormatReader reader;
    public static boolean enabled = true;

    /**
     * 根据二维码类型初始化解码器
     */
    public DecodeCore(Map<DecodeHintType, Object> hints) {
        reader = new MultiFormatReader();
        reader.setHints(hints);
    }

    /**
     * 对 YUV 数据截图
     *
     * @param src     源数据
     * @param srcW    源数据宽
     * @param srcH    源数据高
     * @param srcRect 目标区域
     * @return YUV 数据
     */
    private static byte[] cropYuv(byte[] src, int srcW, int srcH, Rect srcRect) {
        // The output holds w*h luma bytes plus half as many chroma bytes; callers round the
        // rectangle to multiples of 6 or 2 before calling.
        int w = srcRect.width();
        int h = srcRect.height();
        byte[] yuvData = new byte[w * h * 3 / 2];
        ScanResultPreProcess.getYUVCropRect(src, srcW, srcH, yuvData, srcRect.left, srcRect.top, srcRect.width(), srcRect.height());
        return yuvData;
    }

    /**
     * 对 yuv 数据进行解析
     *
     * @param rawData   当前帧数据
     * @param width     数据宽
     * @param height    数据高
     * @param srcRect   扫描框区域
     * @param isRotate  是否横竖切换
     * @return 解码成功返回 Result 否则返回 null
     */
    public final Result decode(byte[] rawData, int width, int height, Rect srcRect, boolean isRotate) {
        // Without rotation the caller's array is used as it is, and it may be replaced below by a
        // cropped copy; rawData itself is never written.
        byte[] rotatedData = rawData;
        if (isRotate) {
            rotatedData = new byte[width * height * 3 / 2];
            int pos = 0;
            // Luma is rotated 90 degrees clockwise: source column x becomes output row x, read
            // from bottom to top, so a width x height plane becomes height x width.
            for (int x = 0; x < width; x++) {
                for (int y = height - 1; y >= 0; y--) {
                    rotatedData[pos++] = rawData[y * width + x];
                }
            }

            // The interleaved chroma rows after the luma plane (height/2 rows of width bytes) are
            // written from the end backward, two bytes at a time, and each adjacent byte pair
            // keeps its original order.
            int offset = width * height * 3 / 2 - 1;
            for (int x = width - 1; x > 0; x = x - 2) {
                for (int y = 0; y < height / 2; y++) {
                    rotatedData[offset--] = rawData[width * height + y * width + x];
                    rotatedData[offset--] = rawData[width * height + y * width + (x - 1)];
                }
            }
        }

        // The dimensions are swapped after rotation, so the rest of the method sees the rotated
        // frame.
        if (isRotate) {
            int tmp = width;
            width = height;
            height = tmp;
        }
        // The scan rectangle is shrunk on its right and bottom edges to multiples of 6; for
        // example, a width of 500 becomes 498. This edits the caller's Rect in place.
        if (srcRect != null) {
            int rawW = srcRect.width();
            int rawH = srcRect.height();
            if (!(rawW % 6 == 0)) {
                rawW = rawW - rawW % 6;
                srcRect.right = srcRect.left + rawW;
            }
            if (!(rawH % 6 == 0)) {
                rawH = rawH - rawH % 6;
                srcRect.bottom = srcRect.top + rawH;
            }
            rotatedData = cropYuv(rotatedData, width, height, srcRect);
            width = srcRect.width();
            height = srcRect.height();
        }
        PlanarYUVLuminanceSource source = toLuminanceSource(rotatedData, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new GlobalHistogramBinarizer(source));
        Result rawResult = null;
        try {
            rawResult = reader.decodeWithState(bitmap);
            Log.v("DecodeCore", "zxing success " + rawResult.getText());
        } catch (Exception e) {
            // A NotFoundException also triggers CameraZoomController.getInstance followed by
            // release. Other exceptions are swallowed, and control falls through to the next
            // decoder.
            if (e instanceof NotFoundException) {
                CameraZoomController.getInstance();
                CameraZoomController.release();
            }
        } finally {
            // Runs whether or not decoding succeeded, clearing the reader's state before the next
            // attempt.
            reader.reset();
        }

        if (rawResult == null) {
            // ZBar gets the same bytes that ZXing failed on. Its text is wrapped in a Result with
            // no raw bytes, points or format, so getBarcodeFormat is null for such results.
            String codeStr = ZBarDecoder.getInstance().decode(rotatedData, width, height);
            if (codeStr != null) {
                rawResult = new Result(codeStr, null, null, null);
                Log.v("DecodeCore", "zbar success " + rawResult.getText());
            }
        }
        if (rawResult == null) {
            // adaptiveProcess writes a processed frame of the same size into a new buffer, leaving
            // rotatedData intact for the cropping step below.
            byte[] i420Data = new byte[width * height * 3 / 2];
            ScanResultPreProcess.adaptiveProcess(rotatedData, width, height, i420Data);
            rawResult = decodeCropped(i420Data, width, height);
            if (rawResult == null) {
                // The returned array is read as left, top, width, height; it is used only when it
                // has four entries and the width is above 100.
                int[] lrmm = ScanResultPreProcess.cropCodeBarProcess(rotatedData, width, height);
                if (lrmm.length == 4 && lrmm[2] > 100) {
                    Rect rect = new Rect();
                    rect.left = lrmm[0];
                    rect.top = lrmm[1];
                    rect.right = rect.left + lrmm[2];
                    rect.bottom = rect.top + lrmm[3];
                    // Odd sizes are rounded up to even; for example, a width of 151 becomes 152.
                    if (rect.width() %2 != 0) {
                        rect.right += rect.width() %2;
                    }
                    if (rect.height() %2 != 0) {
                        rect.bottom += rect.height() %2;
                    }
                    rawResult = decodeCropped(cropYuv(rotatedData, width, height, rect), rect.width(), rect.height());
                }
            }
        }

        return rawResult;
    }

    /**
     * 根据展示面积解码二维码
     */
    private Result decodeCropped(byte[] yuvData, int width, int height) {
        // Runs the same ZXing-then-ZBar sequence as the first two attempts in decode, but on data
        // that is already processed or cropped; the reader is reset here as well.
        Result rawResult = null;
        PlanarYUVLuminanceSource source = toLuminanceSource(yuvData, width, height);
        BinaryBitmap bitmap1 = new BinaryBitmap(new GlobalHistogramBinarizer(source));
        try {
            rawResult = reader.decodeWithState(bitmap1);
        } catch (Exception e) {
            if (e instanceof NotFoundException) {
                CameraZoomController.getInstance();
                CameraZoomController.release();
            }
            Log.v("DecodeCore", "crop " + e);
        } finally {
            reader.reset();
        }
        if (rawResult == null) {
            String codeStr = ZBarDecoder.getInstance().decode(yuvData, width, height);
            if (codeStr != null) {
                Log.v("DecodeCore", "zbar success with opencv " + codeStr);
                rawResult = new Result(codeStr, null, null, null);
            }
        }
        return rawResult;
    }

    /**
     * 将扫描框裁剪的 YUV 数据转换为 PlanarYUVLuminanceSource 进行解码
     *
     * @param srcData yuv 数据
     * @param w       数据宽
     * @param h       数据高
     * @return PlanarYUVLuminanceSource
     */
    private static PlanarYUVLuminanceSource toLuminanceSource(byte[] srcData, int w, int h) {
        // The source covers the whole buffer from (0,0) and is not mirrored, so w and h must
        // describe the buffer's full luma plane.
        Rect rect = new Rect(0, 0, w, h);
        return new PlanarYUVLuminanceSource(srcData, w, h, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }
}
