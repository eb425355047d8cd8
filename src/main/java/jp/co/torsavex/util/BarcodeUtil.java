/*
 * Renders text as a CODABAR barcode bitmap whose size is fixed when the object is built. create
 * asks ZXing for a bit matrix, and createPixels turns that matrix into opaque black and white ARGB
 * values. The bitmap is then filled from that pixel array.
 */
package jp.co.torsavex.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.CodaBarWriter;

/**
 * バーコード(CODABAR)生成専用クラス
 */
public class BarcodeUtil {

    /**
     * These are defaults only; the single constructor always overwrites both.
     */
    int mWidth = 300;
    int mHeight = 100;

    // コンストラクタ
    public BarcodeUtil(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public Bitmap create (String message ) {
        Bitmap bitmap = null;
        try {
            BitMatrix matrix = new CodaBarWriter().encode(message, BarcodeFormat.CODABAR, mWidth, mHeight);

            bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);

            int[] pixels = createPixels(matrix);

            bitmap.setPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null when encoding fails, or a blank bitmap if the failure comes after the
        // bitmap was created.
        return bitmap;
    }

    private int[] createPixels(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++)
                pixels[offset + x] = (matrix.get(x, y)) ? 0xFF000000 : 0xFFFFFFFF;
        }
        return pixels;
    }
}
