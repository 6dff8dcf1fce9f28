package com.prirarix.whistle.module.qrcode.opencv;

/**
 * Image work for the scanner on YUV 4:2:0 buffers (a width*height luminance plane, then the
 * chroma at half resolution), done in plain Java in place of the native library. The decoders
 * read only the luminance plane, so chroma is copied or set to neutral grey.
 */
public final class ScanResultPreProcess {

    /** Side of the square around each pixel whose mean is its threshold in adaptiveProcess. */
    private static final int BLOCK = 25;
    /** How much darker than its neighbourhood a pixel must be to count as dark. */
    private static final int OFFSET = 7;

    private ScanResultPreProcess() {
    }

    /**
     * Converts RGBA bytes (4 per pixel) to I420: the luminance plane, then U and V planes, each a
     * quarter of it (BT.601).
     */
    public static void RGBAToI420(byte[] rgba, int width, int height, byte[] i420) {
        int uIndex = width * height;
        int vIndex = uIndex + uIndex / 4;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = (y * width + x) * 4;
                int r = rgba[p] & 0xff;
                int g = rgba[p + 1] & 0xff;
                int b = rgba[p + 2] & 0xff;
                i420[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    i420[uIndex++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    i420[vIndex++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }

    /**
     * Copies the rect (left, top, width, height) of the source frame into dst: its luminance,
     * then its chroma rows as the camera's NV21 frames lay them out (interleaved, half height).
     */
    public static void getYUVCropRect(byte[] src, int srcWidth, int srcHeight, byte[] dst, int left, int top,
                                      int width, int height) {
        for (int row = 0; row < height; row++) {
            System.arraycopy(src, (top + row) * srcWidth + left, dst, row * width, width);
        }
        int srcChroma = srcWidth * srcHeight;
        int dstChroma = width * height;
        int chromaLeft = left & ~1;
        for (int row = 0; row < height / 2; row++) {
            System.arraycopy(src, srcChroma + (top / 2 + row) * srcWidth + chromaLeft, dst, dstChroma + row * width, width);
        }
    }

    /**
     * Adaptive threshold: each pixel turns black when it is darker than the mean of the square
     * around it by more than {@link #OFFSET}, white otherwise; chroma becomes neutral. This evens
     * out shadows and glare before another decoding attempt.
     */
    public static void adaptiveProcess(byte[] src, int width, int height, byte[] dst) {
        // sum[(y + 1) * (width + 1) + x + 1] is the sum of all pixels above and left of (x, y).
        long[] sum = new long[(width + 1) * (height + 1)];
        for (int y = 0; y < height; y++) {
            long rowSum = 0;
            for (int x = 0; x < width; x++) {
                rowSum += src[y * width + x] & 0xff;
                sum[(y + 1) * (width + 1) + x + 1] = sum[y * (width + 1) + x + 1] + rowSum;
            }
        }
        int half = BLOCK / 2;
        for (int y = 0; y < height; y++) {
            int y0 = Math.max(0, y - half);
            int y1 = Math.min(height, y + half + 1);
            for (int x = 0; x < width; x++) {
                int x0 = Math.max(0, x - half);
                int x1 = Math.min(width, x + half + 1);
                long area = sum[y1 * (width + 1) + x1] - sum[y0 * (width + 1) + x1]
                        - sum[y1 * (width + 1) + x0] + sum[y0 * (width + 1) + x0];
                long mean = area / ((long) (x1 - x0) * (y1 - y0));
                dst[y * width + x] = (src[y * width + x] & 0xff) < mean - OFFSET ? 0 : (byte) 255;
            }
        }
        java.util.Arrays.fill(dst, width * height, width * height * 3 / 2, (byte) 128);
    }

    /**
     * Finds where a code may be: the box around the pixels darker than half the frame's mean
     * luminance, widened by a small margin. Returns {left, top, width, height} with even sizes
     * inside the frame, or an empty array when there are no such pixels.
     */
    public static int[] cropCodeBarProcess(byte[] src, int width, int height) {
        long total = 0;
        for (int i = 0; i < width * height; i++) {
            total += src[i] & 0xff;
        }
        long dark = total / ((long) width * height) / 2;
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((src[y * width + x] & 0xff) < dark) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return new int[0];
        }
        int margin = 8;
        left = Math.max(0, left - margin) & ~1;
        top = Math.max(0, top - margin) & ~1;
        right = Math.min(width - 1, right + margin);
        bottom = Math.min(height - 1, bottom + margin);
        return new int[]{left, top, (right - left + 1) & ~1, (bottom - top + 1) & ~1};
    }
}
