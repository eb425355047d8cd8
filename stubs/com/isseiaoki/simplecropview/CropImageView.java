package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for simplecropview's CropImageView (the library is not served by any registry here).
 * An ImageView that shows the bitmap it is given; the crop is the centred square of that bitmap
 * (the caller cuts a circle of half its width out of it). No crop frame to drag.
 */
public class CropImageView extends ImageView {

    private Bitmap mBitmap;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    /** The centred square of the shown bitmap, its side the bitmap's shorter side; null when none is shown. */
    public Bitmap getCroppedBitmap() {
        if (mBitmap == null) {
            return null;
        }
        int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
        return Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - side) / 2,
                (mBitmap.getHeight() - side) / 2, side, side);
    }
}
