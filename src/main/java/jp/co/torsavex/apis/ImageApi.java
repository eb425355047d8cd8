/*
 * Downloads an image from a URL on a worker thread, optionally scales it and trims it to a circle,
 * then shows it on the main thread in a layout or a single ImageView and reports to an
 * ImageApiCallback. Callers set options through the setters, then call execute or
 * executeOnExecutor; both store the URL and reset isCancelled before an AsyncRunnable posts
 * onPreExecute, runs doInBackground and posts onPostExecute. The isCancelled flag is the shared
 * state. The "null" or "NoData" URLs, failed requests and null results set it, and onPostExecute
 * then takes the onCancelled path, which shows the fallback drawable and passes mErrorMessage to
 * the callback.
 */
package jp.co.torsavex.apis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import jp.co.torsavex.R;
import jp.co.torsavex.interfaces.ImageApiCallback;
import jp.co.torsavex.util.BitmapTrimer;

public class ImageApi {
    /**
     * Set only through cancel and reset by each execute call; read only in onPostExecute to choose
     * between the display path and the cancel path.
     */
    private boolean isCancelled;
    /**
     * Sent to the callback on cancel. It stays "NoData" when no exception occurred; otherwise it
     * holds the exception message, which can be null.
     */
    private String mErrorMessage;
    private ImageApiCallback mImageApiCallback;
    private int mDisplayHeight;
    private int mDisplayWidth;
    private boolean mIsScale;
    private boolean mRound;
    /**
     * Layout whose child views are found by the three ids below. When set, it takes priority over
     * mImageView in both the post and the cancel paths.
     */
    private View mSampleView;
    private ImageView mImageView;
    /**
     * Drawable resource used as the photo view's background when a load is cancelled.
     */
    private int mImageId;
    private  String url;

    /**
     * Ids looked up inside mSampleView. They default to the full-size views, and the two-argument
     * layout constructor may switch them to the mini ones.
     */
    int mPhotoId = R.id.photoView;
    int mPhotoHindranceIconId = R.id.photoHindranceIcon;
    int mPhotoProgressBarId = R.id.photoProgressBar;

    public ImageApi() {
        mSampleView = null;
        mImageView = null;
        mErrorMessage = "NoData";
        mImageId = R.drawable.noimage;
        mIsScale = false;
        mRound = false;
        mDisplayWidth = 1080;
        mDisplayHeight = 1920;
        // No-op callback, so the post and cancel paths can call mImageApiCallback without a null
        // check when no callback was set.
        this.mImageApiCallback = new ImageApiCallback() {
            @Override
            public void onPostExecute(final Bitmap result, final View target) {

            }

            @Override
            public void onCancelled(final String errMsg, final View target) {

            }
        };
    }

    public ImageApi(final View sampleView) {
        mSampleView = null;
        mImageView = null;
        mErrorMessage = "NoData";
        mImageId = R.drawable.noimage;
        mIsScale = false;
        mRound = false;
        mDisplayWidth = 1080;
        mDisplayHeight = 1920;
        this.mImageApiCallback = new ImageApiCallback() {
            @Override
            public void onPostExecute(final Bitmap result, final View target) {

            }

            @Override
            public void onCancelled(final String errMsg, final View target) {

            }
        };
        mSampleView = sampleView;
    }

    /**
     * isFullSize true selects the full-size view ids and false selects the mini ones.
     */
    public ImageApi(final View sampleView, final boolean isFullSize) {
        mSampleView = null;
        mImageView = null;
        mErrorMessage = "NoData";
        mImageId = R.drawable.noimage;
        mIsScale = false;
        mRound = false;
        mDisplayWidth = 1080;
        mDisplayHeight = 1920;
        this.mImageApiCallback = new ImageApiCallback() {
            @Override
            public void onPostExecute(final Bitmap result, final View target) {

            }

            @Override
            public void onCancelled(final String errMsg, final View target) {

            }
        };
        mSampleView = sampleView;
        // The ids are chosen after the field initializers have already set the full-size defaults,
        // so only the false case changes them.
        this.mPhotoId = (isFullSize ? R.id.photoView : R.id.miniPhotoView);
        this.mPhotoHindranceIconId = (isFullSize ? R.id.photoHindranceIcon : R.id.miniPhotoHindranceIcon);
        this.mPhotoProgressBarId = (isFullSize ? R.id.photoProgressBar : R.id.miniPhotoProgressBar);
    }

    /**
     * On success the ImageView gets the bitmap and a Boolean true tag; on cancel it is left as it
     * was.
     */
    public ImageApi(final ImageView imageView) {
        mSampleView = null;
        mImageView = null;
        mErrorMessage = "NoData";
        mImageId = R.drawable.noimage;
        mIsScale = false;
        mRound = false;
        mDisplayWidth = 1080;
        mDisplayHeight = 1920;
        this.mImageApiCallback = new ImageApiCallback() {
            @Override
            public void onPostExecute(final Bitmap result, final View target) {

            }

            @Override
            public void onCancelled(final String errMsg, final View target) {

            }
        };
        mImageView = imageView;
    }

    /**
     * Creates a new single-thread executor on each call. shutdown still lets the submitted task
     * finish, and the thread ends after that.
     */
    public void execute(String url) {
        this.url = url;
        this.isCancelled = false;
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(new AsyncRunnable());
        // 実行後にスレッドを終わらせる
        executorService.shutdown();
    }

    /**
     * Creates a new cached pool on each call and leaves it running; its idle thread ends after the
     * pool's keep-alive. url and isCancelled are instance fields, so overlapping calls on one
     * instance share them.
     */
    public void executeOnExecutor(String url) {
        this.url = url;
        this.isCancelled = false;
        ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.submit(new AsyncRunnable());
    }

    private class AsyncRunnable implements Runnable {

        /**
         * Bound to the main looper, so both posted phases run on the UI thread, where views may be
         * touched.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper());
        /**
         * Kept in a field so the posted runnable can read it after run has returned.
         */
        private Bitmap result;

        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPreExecute();
                }
            });

            // Runs on the executor thread. onPreExecute was only posted, not awaited, so it may
            // still be pending here; the main queue runs it before onPostExecute because both are
            // posted in that order.
            result = doInBackground();

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });

        }
    }

    /**
     * Replaces the no-op callback. Its methods are called on the main thread.
     */
    public void setImageApiCallback(final ImageApiCallback imageApiCallback) {
        this.mImageApiCallback = imageApiCallback;
    }

    public void setImageId(final int imageId) {
        this.mImageId = imageId;
    }

    public void setScale(final boolean isScale) {
        this.mIsScale = isScale;
    }

    public void setRound(final boolean round) {
        this.mRound = round;
    }

    public void setDisplayWidth(final int width) {
        this.mDisplayWidth = width;
    }

    public void setDisplayHeight(final int height) {
        this.mDisplayHeight = height;
    }

    protected void onPreExecute() {

    }

    protected Bitmap doInBackground() {
        Bitmap result;
        Log.d("edit_url",url);
        if (url.equals("null") || this.url.equals("NoData")) {
            result = null;
            this.cancel(true);
        } else {
            // HTTPSかどうかで接続方法を切り替える。
            if (url.startsWith("https://")) {
                result = communication(url);
            } else {
                result = httpCommunication(url);
            }
        }
        if (result == null) {
            this.cancel(true);
        }
        return result;
    }

    /**
     * Runs on the main thread. For a layout it clears the photo background, sets the bitmap, shows
     * the hindrance icon and hides the progress bar. The callback gets whichever view was updated,
     * or null if none was set.
     */
    protected void onPostExecute(final Bitmap result) {
        if (this.isCancelled) {
            onCancelled(result);
        } else {
            View postView = null;
            if (mSampleView != null) {
                Log.d("edit_post_!sample", "true");
                final ImageView imageView = this.mSampleView.findViewById(this.mPhotoId);
                imageView.setBackgroundColor(Color.TRANSPARENT);
                imageView.setImageBitmap(result);
                mSampleView.findViewById(this.mPhotoHindranceIconId).setVisibility(View.VISIBLE);
                mSampleView.findViewById(this.mPhotoProgressBarId).setVisibility(View.INVISIBLE);
                postView = mSampleView;
            } else if (mImageView != null) {
                Log.d("edit_post_!image", "true");
                mImageView.setImageBitmap(result);
                mImageView.setTag(Boolean.valueOf(true));
                postView = mImageView;
            }
            this.mImageApiCallback.onPostExecute(result, postView);
        }
    }

    /**
     * For a layout it shows mImageId as the photo background and hides the progress bar, leaving
     * the hindrance icon as it was. An ImageView target is passed to the callback unchanged.
     */
    protected void onCancelled(final Bitmap result) {
        View view = null;
        if (mSampleView != null) {
            Log.d("edit_post_!sample", "true");
            final ImageView imageView = this.mSampleView.findViewById(this.mPhotoId);
            imageView.setBackgroundResource(this.mImageId);
            mSampleView.findViewById(this.mPhotoProgressBarId).setVisibility(View.INVISIBLE);
            view = mSampleView;
        } else if (mImageView != null) {
            Log.d("edit_post_!image", "true");
            view = mImageView;
        }
        this.mImageApiCallback.onCancelled(this.mErrorMessage, view);
    }

    /**
     * SSLContext.init with three nulls uses the default key managers, trust managers and
     * SecureRandom. Every failure returns null. Algorithm and key-management errors only print and
     * do not call cancel, but doInBackground still cancels because the result is null.
     */
    private Bitmap communication(final String url) {
        Bitmap resultImage = null;
        HttpsURLConnection httpsURLConnection = null;
        try {
            // 接続情報を設定する。
            // 証明書はプラットフォーム標準の検証に任せる
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, null, null);
            httpsURLConnection = (HttpsURLConnection) new URL(url).openConnection();
            // 60000 ms, so reading and connecting can each wait up to 60 seconds.
            httpsURLConnection.setReadTimeout(60000);
            httpsURLConnection.setConnectTimeout(60000);
            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setSSLSocketFactory(sslContext.getSocketFactory());

            httpsURLConnection.connect();

            // The body is read only after connect. An HTTP error status makes getInputStream throw
            // an IOException, which the catch below handles.
            resultImage = readBitmap(httpsURLConnection);

        } catch (ProtocolException e) {
            e.printStackTrace();
            this.cancel(true);
            this.mErrorMessage = e.getMessage();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            this.cancel(true);
            this.mErrorMessage = e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            this.cancel(true);
            this.mErrorMessage = e.getMessage();
        } catch (RuntimeException e) {
            e.printStackTrace();
            this.cancel(true);
            this.mErrorMessage = e.getMessage();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } finally {
            // Runs on both the success and the failure path, so the connection is released either
            // way.
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }
        return resultImage;
    }

    /**
     * Same contract as communication, over a plain connection with no SSL setup.
     */
    private Bitmap httpCommunication(final String url) {
        Bitmap resultImage = null;
        HttpURLConnection httpURLConnection = null;
        try {
            // 接続情報を設定する。
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setReadTimeout(60000);
            httpURLConnection.setConnectTimeout(60000);
            httpURLConnection.setRequestMethod("POST");

            httpURLConnection.connect();

            resultImage = readBitmap(httpURLConnection);

        } catch (ProtocolException e) {
            e.printStackTrace();
            this.cancel(true);
            this.mErrorMessage = e.getMessage();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            this.cancel(true);
            this.mErrorMessage = e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            this.cancel(true);
            this.mErrorMessage = e.getMessage();
        } catch (RuntimeException e) {
            e.printStackTrace();
            this.cancel(true);
            this.mErrorMessage = e.getMessage();
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return resultImage;
    }

    /**
     * Each intermediate bitmap is recycled once its copy exists, and the caller gets a fresh
     * mutable ARGB_8888 bitmap.
     */
    private Bitmap readBitmap(final URLConnection httpURLConnection) throws IOException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        final BufferedInputStream bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream());
        Bitmap bitmap = BitmapFactory.decodeStream(bufferedInputStream, null, options);
        Bitmap copiedBitmap;
        if (this.mIsScale) {
            // The larger of the two ratios is used, so the shorter side becomes 500 px. For
            // example, 1000 wide by 2000 high gives 0.5 and 0.25, so the scale is 0.5 and the
            // result is 500 by 1000. A 250 by 250 image is enlarged by 2 to 500 by 500.
            final float adjHeight = 500.0f / bitmap.getHeight();
            final float adjWidth = 500.0f / bitmap.getWidth();
            float scale;
            if (adjWidth > adjHeight) {
                scale = adjWidth;
            } else {
                scale = adjHeight;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale, 0.0f, 0.0f);
            // Scales from the origin with filtering, then copies the result to a mutable ARGB_8888
            // bitmap.
            copiedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true)
                    .copy(Bitmap.Config.ARGB_8888, true);
        } else {
            copiedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        //解放
        bitmap.recycle();

        Bitmap resultImage;
        if (mRound) {
            final BitmapTrimer bitmapTrimer = new BitmapTrimer(copiedBitmap.getWidth(), copiedBitmap.getHeight());
            // Passes the centre and half the width. For 500 by 1000 that is (250, 500) with 250.
            bitmapTrimer.setTrimCircle(copiedBitmap.getWidth() / 2, copiedBitmap.getHeight() / 2, copiedBitmap.getWidth() / 2);
            bitmapTrimer.drawBitmap(copiedBitmap, 0.0f, 0.0f);
            resultImage = bitmapTrimer.getBitmap();
        } else {
            // Copies again so that copiedBitmap can be recycled below on both branches.
            resultImage = copiedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        //解放
        copiedBitmap.recycle();
        bufferedInputStream.close();
        return resultImage;
    }

    /**
     * Only stores the flag; it does not stop a running request. The flag is read later, in
     * onPostExecute.
     */
    public void cancel(final Boolean mayInterruptIfRunning) {
        this.isCancelled = mayInterruptIfRunning;
    }
}
