/*
 * Displays a sample print. The photo passed in is scaled to the screen width, the doubled header
 * logo is centred on it, and the result is centred vertically on a screen-sized canvas and shown
 * in a pinch-zoom view. afterViews chains scaleBitmap, blendBitmap and position in that order. A
 * close button pops the back stack, and onDestroyView recycles the bitmap on screen.
 */
package jp.co.torsavex.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import jp.co.torsavex.R;
import jp.co.torsavex.views.PinchImageView;

public class SamplePhotoFragment extends BasisFragment {
    View mPhotoCloseButton;
    PinchImageView mSamplePhoto;

    /**
     * Source photo, set from the fragment arguments before afterViews runs.
     */
    Bitmap mPhoto;

    void afterViews() {
        Bitmap mark = BitmapFactory.decodeResource(getResources(), R.drawable.header_logo); // 印画紙のロゴ画像
        // The logo is doubled in size without filtering; for example, 100×40 becomes 200×80.
        mark = Bitmap.createScaledBitmap(mark, mark.getWidth() * 2, mark.getHeight() * 2, false);
        Bitmap blend = position(blendBitmap(scaleBitmap(mPhoto), mark));

        mPhotoCloseButton.setOnClickListener(this::onPhotoCloseButton);
        mSamplePhoto.setImageBitmap(blend);
    }

    private void onPhotoCloseButton(View view) {
        getFragmentManager().popBackStack();
    }

    /**
     * Draws baseBitmap onto a new canvas of the same size, with blendBitmap centred on top. For a
     * 1080×600 base and a 200×80 mark, x = 440 and y = 260. A mark larger than the base gets
     * negative offsets and is clipped.
     */
    private Bitmap blendBitmap(final Bitmap baseBitmap, final Bitmap blendBitmap){
        int bw = baseBitmap.getWidth();
        int bh = baseBitmap.getHeight();
        int mw = blendBitmap.getWidth();
        int mh = blendBitmap.getHeight();
        // 元の位置に表示されるように座標計算
        int x = (bw - mw) / 2;
        int y = (bh - mh) / 2;

        Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        Paint p = null;
        c.drawBitmap(baseBitmap, 0, 0, p);
        c.drawBitmap(blendBitmap, x, y, p);

        return bitmap;
    }

    /**
     * Scales the image uniformly so that its width matches the screen width. For example, a
     * 540×300 photo on a 1080-pixel-wide screen gets scale 2.0 and becomes 1080×600; the height
     * follows the same factor.
     */
    private Bitmap scaleBitmap(Bitmap image) {
        // 画像の縦横幅を取得
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();

        //スクリーンの幅を調査
        DisplayMetrics deviceMetrics = new DisplayMetrics();
        // On API 30 and later the metrics come from the real metrics of the activity's display;
        // older versions use the metrics of the default display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getActivity().getDisplay().getRealMetrics(deviceMetrics);
        } else {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(deviceMetrics);
        }
        int deviceWidth = deviceMetrics.widthPixels;
        int deviceHeight = deviceMetrics.heightPixels;

        // 画像→スクリーンの座標変換用のパラメータを算出
        float positionX = 0;
        float positionY = (deviceHeight - imageHeight) / 2;
        float scale = (float) deviceWidth / (float) imageWidth;

        // 画像→スクリーンの座標変換行列をmに設定
        Matrix m = new Matrix();
        m.postScale(scale, scale, 0, 0);
        m.postTranslate(positionX, positionY);
        // 画像を座標変換
        return Bitmap.createBitmap(image, 0, 0, imageWidth, imageHeight, m, true);
    }

    /**
     * Places the image at the left edge of a transparent full-screen bitmap, centred vertically.
     * For example, a 600-pixel-high image on a 1920-pixel-high screen is drawn at y = 660. An
     * image taller than the screen gets a negative offset and is cut off at top and bottom.
     */
    private Bitmap position(Bitmap image) {
        // 画像の縦横幅を取得
        int imageHeight = image.getHeight();

        //スクリーンの縦横幅を取得
        DisplayMetrics deviceMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getActivity().getDisplay().getRealMetrics(deviceMetrics);
        } else {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(deviceMetrics);
        }

        int deviceWidth = deviceMetrics.widthPixels;
        int deviceHeight = deviceMetrics.heightPixels;

        // 画像→スクリーンの座標変換用のパラメータを算出
        float positionY = (deviceHeight - imageHeight) / 2;

        Bitmap temp = image.copy(Bitmap.Config.ARGB_8888, true);

        final Bitmap certificateBitmap = Bitmap.createBitmap(deviceWidth, deviceHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(certificateBitmap);
        canvas.drawBitmap(temp, 0, positionY, null);

        return certificateBitmap;
    }

    /**
     * The displayed bitmap is recycled before the superclass call, while mSamplePhoto is still
     * bound; the subclass clears that field only after this method returns.
     */
    @Override
    public void onDestroyView() {
        if (mSamplePhoto.getDrawable() != null) {
            if (mSamplePhoto.getDrawable() instanceof BitmapDrawable) {
                ((BitmapDrawable) mSamplePhoto.getDrawable()).getBitmap().recycle();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
