/*
 * Builds a circular image in a transparent ARGB bitmap. setTrimCircle clips the canvas, drawBitmap
 * paints through that clip, and getBitmap reads the result. setTrimCircle must come first, because
 * a bitmap drawn before it is not clipped.
 */
package jp.co.torsavex.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * 透明な画像に円形の切り抜きを設定し、その内側だけに画像を描画する。
 */
public class BitmapTrimer {

    private final Bitmap mBitmap;
    private final Canvas mCanvas;

    public BitmapTrimer(int width, int height) {
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
    }

    /**
     * 以降の描画を中心(cx, cy)、半径radiusの円の内側に限る。
     */
    public void setTrimCircle(int cx, int cy, int radius) {
        Path path = new Path();
        path.addCircle(cx, cy, radius, Path.Direction.CW);
        // clipPath intersects with the clip already set, so a second circle narrows the area
        // rather than replacing the first one.
        mCanvas.clipPath(path);
    }

    public void drawBitmap(Bitmap bitmap, float left, float top) {
        mCanvas.drawBitmap(bitmap, left, top, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
    }

    public Bitmap getBitmap() {
        // Returns the bitmap that the canvas draws into, so later draws change the returned
        // bitmap.
        return mBitmap;
    }
}
