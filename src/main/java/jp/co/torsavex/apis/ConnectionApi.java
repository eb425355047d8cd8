/*
 * Runs one HTTPS POST per call off the UI thread and hands the response, parsed as a JSON object,
 * to a ConnectionApiCallback. execute or executeOnExecutor stores the URL, and optionally a form
 * body, in instance fields and starts an AsyncRunnable. The runnable calls onPreExecute on the UI
 * thread to show a progress dialog, doInBackground on a worker thread to send the request, and
 * onPostExecute on the main looper to dismiss the dialog and call back. Most failures set the
 * shared isCancelled flag, which makes doInBackground return a non-JSON string, so the callback's
 * onCancelled receives the parse error message.
 */
package jp.co.torsavex.apis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import jp.co.torsavex.R;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.util.FmUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP通信APIクラス
 * 
 */
public class ConnectionApi {
    /**
     * プログレスダイアログの表示非表示
     */
    private boolean mDisplay = true;

    /**
     * Created by showProgress only when mDisplay is true; dismissProgress checks it for null
     * before use.
     */
    private ProgressDialog mProgressDialog;

    private ConnectionApiCallback mConnectionApiCallback = null;

    /**
     * Must be an Activity, because AsyncRunnable casts it to run onPreExecute on the UI thread;
     * also used to build the dialog and read its message string.
     */
    private final Context mContext;

    /**
     * Used both to encode the POST body and to decode the response stream.
     */
    protected static final String CHARACTER_CODE = "UTF-8";

    /**
     * Set by execute or executeOnExecutor just before the worker starts, and read once by
     * doInBackground.
     */
    private String url;

    /**
     * POSTの本文(application/x-www-form-urlencoded)。null なら本文なし
     */
    private String body;

    /**
     * Set through cancel(true) by the communication methods and the test path; doInBackground
     * checks it after the request to replace the response.
     */
    private boolean isCancelled;

    /**
     * コンストラクタ
     * 
     * @param context 呼び出し元Context
     * @param callback 非同期処理コールバック
     */
    public ConnectionApi(final Context context, final ConnectionApiCallback callback) {
        // This constructor leaves mDisplay at its default true, so a progress dialog is shown.
        mContext = context;
        mConnectionApiCallback = callback;
    }

    /**
     * コンストラクタ
     * 
     * @param context 呼び出し元Context
     * @param callback 非同期処理コールバック
     * @param display プログレスダイアログの表示非表示
     */
    public ConnectionApi(final Context context, final ConnectionApiCallback callback,
            final boolean display) {
        mContext = context;
        mConnectionApiCallback = callback;

        mDisplay = display;
    }

    private class AsyncRunnable implements Runnable {
        /**
         * Bound to the main looper, so onPostExecute runs on the UI thread whichever worker thread
         * runs this task.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper());

        private String result;

        public AsyncRunnable() {
        }

        /**
         * runOnUiThread only queues the call when invoked from a worker thread, so the dialog may
         * not be showing yet when doInBackground starts; the response is kept in a field so the
         * posted runnable can read it.
         */
        public void run() {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPreExecute();
                }
            });
            result = doInBackground();
            mHandler.post(new Runnable() {
                public void run() {
                    onPostExecute(result);
                }
            });
        }
    }

    public void execute(String url) {
        this.url = url;
        // shutdown after submitting lets the queued task finish, then the single thread exits.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new AsyncRunnable());
        // 実行後にスレッドを終わらせる
        executor.shutdown();
    }

    public void executeOnExecutor(String url) {
        this.url = url;
        // A new cached pool is created for each call; its thread ends on its own after the pool's
        // idle keep-alive time.
        Executor executor = Executors.newCachedThreadPool();
        executor.execute(new AsyncRunnable());
    }

    /**
     * パスワードなどURLに載せない値を、POSTの本文で送る
     */
    public void execute(String url, String body) {
        // The body is stored before execute(url) starts the worker, so doInBackground sees it.
        this.body = body;
        execute(url);
    }

    public void executeOnExecutor(String url, String body) {
        this.body = body;
        executeOnExecutor(url);
    }

    /**
     * 事前処理
     */
    protected void onPreExecute() {
        showProgress();
    }

    /**
     * 非同期処理
     * 
     * @return レスポンス
     */
    protected String doInBackground() {
        String url = this.url;
        FmUtil.log(Log.DEBUG, "Api", url);

        // テスト実行
        if ("{\"TEST_SUCCESS\":\"testSuccess\"}".equals(url) || "TEST_FAILURE".equals(url)) {
            if ("TEST_FAILURE".equals(url)) {
                cancel(true);
            }
            // Test inputs skip the network and return the URL itself as the response: the success
            // string parses as a JSON object and reaches the callback's onPostExecute, while
            // TEST_FAILURE is not a JSON object, so the callback's onCancelled gets the parse
            // error.
            return url;
        }
        String result = communication(url);
        // For example, a 404 sets the result to "other" and calls cancel(true); this replacement
        // text is not JSON, so onPostExecute ends in the callback's onCancelled.
        if (isCancelled) {
            result = "doInBackground() cancel.";
        }
        return result;
    }

    /**
     * 事後処理
     * 
     * @param result レスポンス
     */
    protected void onPostExecute(String result) {
        FmUtil.log(Log.DEBUG, "jsonString", result);
        dismissProgress();
        try {
            // A response that is not a JSON object throws JSONException, which is reported to the
            // callback as a cancel with the exception message.
            JSONObject jsonObject = new JSONObject(result);

            mConnectionApiCallback.onPostExecute(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            mConnectionApiCallback.onCancelled(e.getMessage());
        }
    }

    /**
     * 非同期処理タスクのキャンセル処理
     * 
     * @param result レスポンス
     */
    protected void onCancelled(String result) {
        // The dialog is dismissed before forwarding, so the UI is unblocked when the callback
        // runs.
        dismissProgress();
        mConnectionApiCallback.onCancelled(result);
    }

    /**
     * 通信実行
     * 
     * @param url URL
     * @return response 結果
     */
    protected String communication(final String url) {

        String result = null;
        HttpsURLConnection conn = null;
        try {

            // 既定のトラストマネージャーで証明書を検証する
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // Null key and trust managers make init use the platform defaults, so the server
            // certificate is checked against the default trust store.
            sslContext.init(null, null, null);

            URL httpsUrl = new URL(url);
            conn = (HttpsURLConnection) httpsUrl.openConnection();
            // 60000 ms is 60 seconds, for both the read and the connect timeout.
            conn.setReadTimeout(60000);// ミリ秒
            conn.setConnectTimeout(60000);// ミリ秒
            conn.setRequestMethod("POST");
            // Redirects are not followed, so a 3xx status counts as a non-200 result.
            conn.setInstanceFollowRedirects(false);
            conn.setDoInput(true);
            conn.setRequestProperty("Accept-Language", "ja");
            // Output is enabled only when a body is set; otherwise the POST is sent with no
            // content.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }

            conn.setSSLSocketFactory(sslContext.getSocketFactory());

            // HttpsURLConnection インスタンスが持つ connect メソッド
            // をコールする
            conn.connect();
            // The body is written after connect() and before getResponseCode(), which sends the
            // request and waits for the reply.
            if (body != null) {
                OutputStream os = conn.getOutputStream();
                os.write(body.getBytes(CHARACTER_CODE));
                os.close();
            }

            final int status = conn.getResponseCode();
            // Any status other than 200, including 201 or 204, takes the failure path.
            if (status != HttpURLConnection.HTTP_OK) {
                result = "other";
                cancel(true);
            } else {
                InputStream in = conn.getInputStream();
                result = readInputStream(in);
                in.close();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            result = e.getMessage();
            cancel(true);

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            result = e.getMessage();
            cancel(true);

        } catch (IOException e) {
            e.printStackTrace();
            result = e.getMessage();
            cancel(true);

        } catch (NoSuchAlgorithmException e) {
            // These two catches leave the result null and do not set the cancel flag.
            e.printStackTrace();

        } catch (KeyManagementException e) {
            e.printStackTrace();

        } finally {
            // disconnect runs on every path, including after an exception, to release the
            // connection.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

    /**
     * 通信実行
     * 
     * @param url URL
     * @return response 結果
     */
    protected String httpCommunication(final String url) {

        String result = null;
        HttpURLConnection conn = null;

        try {
            // Same flow as communication, but over plain HttpURLConnection with no SSL setup and
            // no request body.
            URL httpUrl = new URL(url);
            conn = (HttpURLConnection) httpUrl.openConnection();
            conn.setReadTimeout(60000);// ミリ秒
            conn.setConnectTimeout(60000);// ミリ秒
            conn.setRequestMethod("POST");
            conn.setInstanceFollowRedirects(false);
            conn.setDoInput(true);
            conn.setRequestProperty("Accept-Language", "ja");
            // HttpURLConnection インスタンスが持つ connect メソッド
            // をコールする
            conn.connect();

            final int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                result = "other";
                cancel(true);
            } else {
                InputStream in = conn.getInputStream();
                result = readInputStream(in);
                in.close();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            result = e.getMessage();
            cancel(true);

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            result = e.getMessage();
            cancel(true);

        } catch (IOException e) {
            e.printStackTrace();
            result = e.getMessage();
            cancel(true);

        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

    /**
     * InputStreamの値を文字列で返す
     * 
     * @param in 入力ストリーム
     * @return 読み込んだ文字列
     * @throws IOException 読み込みに失敗した場合
     */
    protected String readInputStream(InputStream in) throws IOException {
        StringBuffer buffer = new StringBuffer();
        String str = null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, CHARACTER_CODE));
        // readLine drops line terminators, so a body of "{", "\"a\":1", "}" on three lines becomes
        // "{\"a\":1}"; the reader is not closed here, and the caller closes the stream.
        while ((str = reader.readLine()) != null) {
            buffer.append(str);
        }
        return buffer.toString();
    }

    /**
     * The Boolean is unboxed into the flag that doInBackground checks.
     */
    public void cancel(Boolean canceled) {
        isCancelled = canceled;
    }

    /**
     * プログレスダイアログ処理
     */
    private void showProgress() {
        if (mDisplay) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(mContext.getString(R.string.progress_dialog));
            // Not cancelable, so the back button cannot close it; only dismissProgress does.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    /**
     * プログレスダイアログ処理
     */
    private void dismissProgress() {
        // These checks make the call do nothing when the dialog is disabled, was never created, or
        // is already closed.
        if (mDisplay && mContext != null && mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
