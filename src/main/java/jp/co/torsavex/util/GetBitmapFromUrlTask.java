/*
 * Downloads an image over HTTP on a worker thread and hands the decoded bitmap to the main thread.
 * Both execute methods store the URL and submit an AsyncRunnable, which runs onPreExecute and
 * doInBackground on the worker and then posts onPostExecute to the main looper. Subclasses
 * override these protected hooks, and cancel sets a flag that doInBackground checks once, before
 * the download starts.
 */
package jp.co.torsavex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GetBitmapFromUrlTask {
    // バックグラウンド処理をスキップさせるためのキャンセルフラグ.
    private boolean isCancelled;
    // URL
    private String url;

    /**
     * タスク実行
     */
    public void execute(String url){
        // doInBackground reads this field later on the worker thread, so it has to be set before
        // the task is submitted.
        this.url = url;
        // The single worker runs one task; shutdown below lets that task finish but refuses new
        // ones.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new AsyncRunnable());
        // 実行後にスレッドを終わらせる
        executor.shutdown();
    }

    /**
     * タスク実行
     */
    public void executeOnExecutor(String url){
        this.url = url;
        // Each call builds a new cached pool and submits one runnable to it.
        Executors.newCachedThreadPool().submit(new AsyncRunnable());
    }

    private class AsyncRunnable implements Runnable {
        private Bitmap result;
        /**
         * Bound to the main looper, so posted runnables run on the UI thread.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper());

        // 非同期処理実行
        @Override
        public void run() {
            onPreExecute();
            // Kept in a field so the posted runnable can read it after this method returns.
            result = doInBackground();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }
    }

    // 非同期処理実行前、ワーカースレッドで実行されるメソッド.
    protected void onPreExecute() {
    }

    // 非同期処理実行部、非同期でのバックグラウンド処理.
    protected Bitmap doInBackground() {
        // Cancel takes effect only if set before this point; onPostExecute still runs and receives
        // null.
        if (isCancelled) {
            return null;
        }
        return getBitmapFromURL(url);

    }

    // 非同期処理が実行後、メインスレッドで実行されるメソッド.
    protected void onPostExecute(Bitmap result) {
    }

    private Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
            // RGB_565 stores 2 bytes per pixel with no alpha, so a 1000x1000 image takes about 2
            // MB instead of about 4 MB as ARGB_8888.
            factoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap myBitmap = BitmapFactory.decodeStream(input, null, factoryOptions);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            // Any IOException from opening, connecting or reading ends in null, the same value a
            // failed decode gives.
            return null;
        }
    }

    // キャンセルリクエストが来た時のフラグ操作.
    public void cancel(Boolean cancelled) {
        this.isCancelled = cancelled;
    }
}
