/*
 * Downloads a URL into an image file on a background thread and reports "success" or "error" to a
 * CallBackTask on the main thread. AsyncRunnable queues onPreExecute on the UI thread, runs
 * doInBackground on the worker thread, and posts onPostExecute through a main-looper Handler.
 * doInBackground calls connect to open the input and create the output: a MediaStore entry on
 * Android 10 and later, otherwise the plain File. It then copies the data in 1024-byte chunks
 * while counting bytes, calls close, and finally either broadcasts a media scan or deletes the
 * partial output of a cancelled download. setOnCallBack must be called before execute, because
 * onPostExecute calls the callback unconditionally.
 */
package jp.co.torsavex.download;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import jp.co.torsavex.enums.DetailEnum;
import jp.co.torsavex.util.FmUtil;

public class AsyncFileDownload {

    private final String TAG = "AsyncFileDownload";
    public Activity owner;
    private String urlString;
    private CallBackTask callbacktask;
    private URL url;
    private URLConnection urlConnection;
    private InputStream inputStream;
    private BufferedInputStream bufferedInputStream;
    private FileOutputStream fileOutputStream;

    private ContentResolver contentResolver;
    private ContentValues contentValues;
    private Uri saveUri;

    /**
     * Timeouts are in milliseconds and are passed to URLConnection in connect.
     */
    private final int TIMEOUT_READ = 5000; // 読込タイムアウト（ミリ秒）
    private final int TIMEOUT_CONNECT = 30000; // 接続タイムアウト
    private final int BUFFER_SIZE = 1024; // バッファーサイズ
    /**
     * Set from getContentLength, which gives -1 when the length is unknown.
     */
    private int totalByte = 0; // ファイルの総Byte数
    private int currentByte = 0; // 現在までに読み込んだファイルのByte数
    private byte[] buffer = new byte[BUFFER_SIZE]; // 読込バッファ

    /**
     * Declared volatile because cancel is called from another thread while the worker loop reads
     * the flag.
     */
    private volatile boolean isCancelled;
    private boolean isFinished = false;

    private File outputFile;

    /**
     * On Android 10 and later, connect writes to contentValues and contentResolver, and only the
     * four-argument constructor sets those fields.
     */
    public AsyncFileDownload(Activity a, String url, File oFile){
        owner = a;
        urlString = url;
        outputFile = oFile;
    }
    public AsyncFileDownload(Activity a, String url, File oFile, ContentResolver cr){
        owner = a;
        urlString = url;
        outputFile = oFile;

        contentResolver = cr;
        contentValues = new ContentValues();
    }

    private class AsyncRunnable implements Runnable {
        private String result; //onBackgroundの返り値をpostにセットする変数
        /**
         * Bound to the main looper, so a posted runnable runs on the main thread even though the
         * handler is created on the worker.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper()); //メインのルーパーをセット

        public AsyncRunnable() {
        }

        @Override
        public void run() {

            //バックグラウンド処理の前にUIスレッドで前処理を行う
            owner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPreExecute();
                }
            });

            //バッググランド作業
            result = doInBackground();

            //ポストする
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(result);
                    // Set only after the callback returns, so isFinished() turning true means the
                    // result has already been delivered.
                    isFinished = true;
                }
            });
        }
    }

    public void execute(){
        // A new single-thread executor is created per call. shutdown lets the submitted task
        // finish and then ends the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new AsyncRunnable());
        // 実行後にスレッドを終わらせる
        executor.shutdown();
    }

    public void executeOnExecutor(){
        // Uses a cached pool, so several downloads started this way can run at the same time.
        Executors.newCachedThreadPool().submit(new AsyncRunnable());
    }

    protected void onPreExecute() {
    }

    protected String doInBackground() {
        try {
            connect();
        } catch (IOException err) {
            //接続エラー
            FmUtil.debugLog(TAG, "ConnectError:"+err.toString());
            // If the failure happened before the input stream was opened, bufferedInputStream
            // stays null and the else branch below returns "error" without deleting anything.
            this.cancel(true);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        // 読込処理
        if(bufferedInputStream != null) {
            String result = "success"; // 正常終了
            try {
                URLConnection conn = this.urlConnection;

                // Only HTTPS responses are status-checked. A non-200 code throws into the generic
                // catch, which sets the result to "error".
                if(conn instanceof HttpsURLConnection) {
                    HttpsURLConnection httpsURLConn = (HttpsURLConnection)conn;
                    int statusCode = httpsURLConn.getResponseCode();
                    if(statusCode != HttpsURLConnection.HTTP_OK) {
                        throw new Exception("Status Code Invalid: "+String.valueOf(statusCode));
                    }
                }

                int readBytes = 0;
                while(true) {
                    // Reads up to 1024 bytes per pass and writes exactly readBytes of them, since
                    // the last chunk is usually shorter. A return of -1 marks the end of the
                    // stream.
                    readBytes = this.bufferedInputStream.read(this.buffer);
                    if (readBytes == -1) break;
                    this.fileOutputStream.write(this.buffer, 0, readBytes);
                    this.currentByte += readBytes;

                    // The flag is read only after a chunk has been written. A cancelled download
                    // is not a success.
                    if(this.isCancelled) {
                        result = "error";
                        break;
                    }
                }

            } catch (IOException err) {
                result = "error";
                Log.d(TAG, err.toString());
            } catch(Exception err) {
                result = "error";
                Log.d(TAG, err.toString());
            }

            // 出力ファイルへの書込とクローズ
            try {
                // close runs for success, error and cancel alike, so the input is closed and the
                // MediaStore pending flag is cleared in every case.
                this.close();
            } catch (IOException err) {
                FmUtil.debugLog(TAG, "CloseError:"+err.toString());
                // 正常に閉じれなかった場合はエラー扱い、Throwはしない。
                result = "error";
            }

            //ダウンロードに成功したファイルはギャラリーに追加する
            if(result.equals("success")){
                // The scan broadcast uses the path of outputFile in both the MediaStore and
                // plain-file cases.
                addPictureToGallery(outputFile);
            } else if (this.isCancelled) {
                // 中止した途中までのファイルは残さない
                if (saveUri != null) {
                    // On Android 10 and later, the partial entry is the MediaStore row. Otherwise
                    // it is the file on disk.
                    contentResolver.delete(saveUri, null, null);
                } else {
                    outputFile.delete();
                }
            }

            return result;

        } else {
            FmUtil.debugLog(TAG, "bufferedInputStream == null");
            return "error"; // 読込準備が正常に終わっていない場合はエラーで返す
        }
    }

    protected void onPostExecute(String result) {
        Log.v("DOWNLOAD", "POST EXECUTE");
        // callbacktask is dereferenced here, so setOnCallBack must have been called first.
        callbacktask.CallBack(result);
    }

    protected void onCancelled(String result){
        Log.v("DOWNLOAD", "CANCELLED");
        callbacktask.CallBack(result);
        isFinished = true;
    }

    private void connect() throws IOException, NoSuchAlgorithmException, KeyManagementException {
        this.url = new URL(this.urlString);
        this.urlConnection = this.url.openConnection();

        if(this.urlConnection instanceof HttpsURLConnection) {
            // 端末標準の証明書検証とホスト名検証を使う
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // Passing null for all three arguments selects the default key managers, trust
            // managers and random source.
            sslContext.init(null, null, null);
            ((HttpsURLConnection)this.urlConnection).setSSLSocketFactory(sslContext.getSocketFactory());
        }

        this.urlConnection.setReadTimeout(TIMEOUT_READ);
        this.urlConnection.setConnectTimeout(TIMEOUT_CONNECT);
        this.inputStream = this.urlConnection.getInputStream();
        this.bufferedInputStream = new BufferedInputStream(this.inputStream, BUFFER_SIZE);

        //Android 10(Q)以降の書き込み方法の変更
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            /*
                保存先をRELATIVE_PATHで指定する
             */
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH,Environment.DIRECTORY_PICTURES + File.separator + DetailEnum.UCHINOKO_DIRECTORY);

            /*
            ファイル名とMIMETYPEを指定する
             */
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME,outputFile.getName());
            // The MIME type comes from the file extension; for example, "a.jpg" gives image/jpeg.
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(outputFile.getName()));
            /*
            「書き込み中フラグ」を立てる
             */
            contentValues.put(MediaStore.Images.Media.IS_PENDING,true);
            /*
            書き込む場所の決定
             */
            Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            // insert can return null, and in that case fileOutputStream is left null.
            saveUri = contentResolver.insert(collection, contentValues);
            fileOutputStream = saveUri == null ? null : (FileOutputStream) contentResolver.openOutputStream(saveUri);
        } else {
            fileOutputStream = new FileOutputStream(outputFile);
        }

        // currentByte is reset here so that progress counts only this connection's bytes.
        this.totalByte = this.urlConnection.getContentLength();
        this.currentByte = 0;
    }

    private void close() throws IOException {
        // 出力先を作れなかったときは入力だけ閉じる
        if (this.fileOutputStream != null) {
            this.fileOutputStream.flush();
            this.fileOutputStream.close();
        }
        // bufferedInputStream is non-null here, because doInBackground calls close only in the
        // branch where it was opened.
        this.bufferedInputStream.close();

        //Android 10(Q) 以降の書き込み方法の変更
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && saveUri != null) {
            /*
            書き込み終わったので「書き込み中フラグ」をたおす
             */
            contentValues.put(MediaStore.Images.Media.IS_PENDING,false);
            // The pending flag is cleared only after the output stream has been flushed and
            // closed, so the entry becomes visible with its full content.
            contentResolver.update(saveUri,contentValues,null,null);
            contentValues.clear();
            contentValues = null;
        }
    }

    public int getLoadedBytePercent() {
        // Returns 0 when the length is unknown (-1) or zero, which also avoids dividing by zero.
        if(this.totalByte <= 0) return 0;
        // The long cast keeps currentByte*100 from overflowing int on large files. For example,
        // 512 bytes read of 2048 gives 51200/2048 = 25.
        return (int)Math.floor((long)this.currentByte*100/this.totalByte);
    }

    public static class CallBackTask{
        /**
         * The default does nothing; callers override it to receive "success" or "error".
         */
        public void CallBack(String result){ }
    }

    public void setOnCallBack(CallBackTask callBackTask){
        callbacktask = callBackTask;
    }

    private void addPictureToGallery(File imageFile) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Builds a file: Uri from the absolute path of the image file.
        Uri contentUri = Uri.fromFile(imageFile);
        mediaScanIntent.setData(contentUri);
        owner.sendBroadcast(mediaScanIntent);
    }

    public void cancel(Boolean b){
        // This only sets the flag. The copy loop checks it after each written chunk, and
        // doInBackground also sets it on a connection error.
        isCancelled = b;
    }

    public boolean isCancelled(){
        return isCancelled;
    }

    public boolean isFinished(){
        return isFinished;
    }
}
