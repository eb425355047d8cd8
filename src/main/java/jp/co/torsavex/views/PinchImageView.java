/*
 * All placement lives in one Matrix. fit() resets it to a centred fit whenever the bitmap or the
 * view size changes. The scale detector multiplies pinch scaling into it around the focus point,
 * and single-finger moves add translations. mScale records the zoom relative to the fitted size so
 * the pinch can be clamped. Dragging has no bounds.
 */
package jp.co.torsavex.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ピンチで拡大縮小、ドラッグで移動できるImageView。
 * 画像はまずビューに収まる大きさで中央に表示し、その大きさから最大4倍まで拡大できる。
 */
public class PinchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    // ビューに収めた大きさに対する倍率
    private float mScale = 1f;
    private float mLastX;
    private float mLastY;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView draws with the image matrix only in MATRIX mode, so without this the manual
        // matrix would have no effect.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the target zoom to the range 1 to 4. For example, at mScale 3.5 a gesture
                // factor of 1.5 gives 5.25, which is clamped to 4, so the applied factor is 4 /
                // 3.5 ≈ 1.14.
                float scale = Math.max(1f, Math.min(mScale * detector.getScaleFactor(), MAX_SCALE));
                float factor = scale / mScale;
                mScale = scale;
                // Scaling about the focus keeps the point between the fingers fixed. postScale
                // applies after the earlier fit and moves.
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // This does nothing until the view has a size. onSizeChanged fits the image later.
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress below is up to date.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // No pan happens during a pinch or with several fingers down. The last position is
                // still updated, so the next pan starts without a jump.
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    setImageMatrix(mMatrix);
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // 指が一本離れたら、残った指の位置から移動を続ける
                int remain = event.getActionIndex() == 0 ? 1 : 0;
                // For example, if index 0 lifts, index 1 is used. If any other index lifts, index
                // 0 is used, and it is still down.
                mLastX = event.getX(remain);
                mLastY = event.getY(remain);
                break;
            default:
                break;
        }
        // Returning true keeps the MOVE and UP events of this gesture coming to the view.
        return true;
    }

    /**
     * 画像をビューに収まる大きさで中央に置き、倍率を戻す。
     */
    private void fit() {
        Drawable drawable = getDrawable();
        // Without a drawable or a laid-out size there is nothing to fit. The next setImageBitmap
        // or onSizeChanged call tries again.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        // CENTER scales evenly so the whole image fits, then centres it. For example, 2000x1000
        // placed into 500x500 gives a scale of 0.25 and 125px bands above and below.
        mMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        // The matrix was replaced, so earlier zoom and pans are gone and the zoom count starts
        // again at 1.
        mScale = 1f;
        setImageMatrix(mMatrix);
    }
}
