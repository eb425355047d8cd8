/*
 * Lets the user crop the photo passed in as mPhoto and returns a circular result. afterViews hooks
 * up the buttons and shows the photo scaled to the screen width; OK scales the cropped area to 800
 * pixels wide, masks it to a circle with BitmapTrimer, passes it to the activity listener and pops
 * back; close only pops.
 */
package jp.co.torsavex.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import com.isseiaoki.simplecropview.CropImageView;

import jp.co.torsavex.util.BitmapTrimer;

public class TrimmingFragment extends BasisFragment {

    View mTrimmingCloseButton;
    View mTrimmingOkButton;
    CropImageView mCropImageView;

    /**
     * Target size for the result; scaleBitmap uses these instead of the screen size when isCrop is
     * true.
     */
    final int CROP_MAX_WIDTH = 800;
    final int CROP_MAX_HEIGHT = 800;

    Bitmap mPhoto;

    void afterViews(){
        mTrimmingCloseButton.setOnClickListener(view -> onTrimmingCloseButton(view));
        mTrimmingOkButton.setOnClickListener(view -> onTrimmingOkButton(view));

        mCropImageView.setImageBitmap(scaleBitmap(mPhoto, false));
    }

    private void onTrimmingCloseButton(View view) {
        getFragmentManager().popBackStack();
    }

    private void onTrimmingOkButton(View view) {
        Bitmap bitmap = scaleBitmap(mCropImageView.getCroppedBitmap(), true);

        BitmapTrimer trimer = new BitmapTrimer(bitmap.getWidth(), bitmap.getHeight());
        // Circle centred on the bitmap with a radius of half its width.
        trimer.setTrimCircle(bitmap.getWidth()/2, bitmap.getHeight()/2, bitmap.getWidth()/2);
        trimer.drawBitmap(bitmap, 0, 0);

        bitmap = trimer.getBitmap();

        mMainActivityCooperationListener.onTrimming(bitmap, true);
        getFragmentManager().popBackStack();
    }

    private Bitmap scaleBitmap(final Bitmap bitmap, final boolean isCrop) {
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        // From API level R the real metrics come from the activity's display; older levels read
        // the window manager's default display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getActivity().getDisplay().getRealMetrics(displaymetrics);
        } else {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        }

        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;

        width = isCrop ? CROP_MAX_WIDTH : width;
        height = isCrop ? CROP_MAX_HEIGHT : height;

        // The scale comes from width alone, keeping the aspect ratio: a 400×300 crop with isCrop
        // gives scale 2.0 and an 800×600 result; paddingTop is integer-divided before becoming a
        // float, (800−300)/2 = 250.
        float paddingTop = (height - bmpHeight) / 2;
        float bmpScale = (float) width / bmpWidth;

        Matrix matrix = new Matrix();

        matrix.postScale(bmpScale, bmpScale,0,0);

        matrix.postTranslate(0,paddingTop);

        return Bitmap.createBitmap( bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
    }
}
