/*
 * ConnectionApi variant that POSTs a prebuilt multipart/form-data body instead of a text body. A
 * caller builds the body from the static helpers getTextByte, getImageByte and getBoundary, which
 * all use the mBoundary marker, and passes it to setBytes before running the request.
 * communication sends the body over HTTPS with a custom server certificate check, and
 * httpCommunication sends it over plain HTTP. Both return the response text on HTTP 200 and
 * "other" on any other status, and both return the exception message on URL or I/O failures; in
 * the last two cases they also cancel the task.
 */
package jp.co.torsavex.apis;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.util.FmUtil;

/**
 * <pre>
 * バイト情報をもとに通信処理を行うクラス
 * </pre>
 */
public class ByteConnectionApi extends ConnectionApi {
    /**
     * マルチパートのバウンダリ文字
     */
    public static final String mBoundary = "UchinokoBoundary";

    /**
     * 送信データ
     */
    private byte[] mBytes = null;

    /**
     * コンストラクタ
     *
     * @param context               コンテキスト
     * @param connectionApiCallback コールバック
     */
    public ByteConnectionApi(Context context, ConnectionApiCallback connectionApiCallback) {
        super(context, connectionApiCallback);
    }

    /**
     * コンストラクタ
     *
     * @param context               コンテキスト
     * @param connectionApiCallback コールバック
     * @param isDisplay             インジケータ表示制御
     */
    public ByteConnectionApi(Context context, ConnectionApiCallback connectionApiCallback, boolean isDisplay) {
        super(context, connectionApiCallback, isDisplay);
    }

    /**
     * HTTPS通信実行
     *
     * @param strUrl・・・リクエストURL
     * @return JSON
     */
    @Override
    protected String communication(String strUrl) {
        // Stays null if the SSLContext setup fails, because those two catches neither set a
        // message nor cancel.
        String result = null;
        HttpsURLConnection con = null;
        try {
            TrustManager[] tm = {new X509TrustManager() {
                @Override
                public void	checkClientTrusted(X509Certificate[] cert, String type)
                        throws CertificateException {
                    // 処理なし
                }

                // A null or empty chain or auth type is rejected with IllegalArgumentException
                // before any other check. These checks sit outside the try below, so those
                // exceptions are not rewrapped.
                @Override
                public void	checkServerTrusted(X509Certificate[] cert, String type)
                        throws CertificateException {
                    //引数の存在チェック
                    if (cert == null || cert.length == 0) {
                        throw new IllegalArgumentException("Certificate is null or empty");
                    }
                    //認可形式の存在チェック
                    if (type == null || type.length() == 0) {
                        throw new IllegalArgumentException("Authtype is null or empty");
                    }

                    //認可形式が既定かチェック(TLS 1.3 は鍵交換によらず GENERIC)
                    if (!(type.equalsIgnoreCase("ECDHE_RSA") ||
                            type.equalsIgnoreCase("ECDHE_ECDSA") ||
                            type.equalsIgnoreCase("RSA") ||
                            type.equalsIgnoreCase("ECDSA") ||
                            type.equalsIgnoreCase("GENERIC"))) {
                        // Only the listed auth types pass, compared ignoring case; any other
                        // value, such as "DHE_RSA", is refused.
                        throw new CertificateException("Certificate is not trust");
                    }

                    //信頼されているかチェック
                    try {
                        // Checks only the leaf certificate's validity dates. An expired or
                        // not-yet-valid leaf throws here, and the catch below turns that into a
                        // CertificateException.
                        cert[0].checkValidity();
                        // 端末の信頼ストアで証明書チェーンを検証
                        TrustManagerFactory factory = TrustManagerFactory
                                .getInstance(TrustManagerFactory.getDefaultAlgorithm());
                        // A null KeyStore makes the factory use the platform's default trust
                        // store, so the chain must lead to a CA the device already trusts.
                        factory.init((KeyStore) null);
                        boolean verified = false;
                        // The first X509TrustManager found makes the decision, and its check
                        // throws if the chain is refused. If the factory offers none, verified
                        // stays false.
                        for (TrustManager manager : factory.getTrustManagers()) {
                            if (manager instanceof X509TrustManager) {
                                ((X509TrustManager) manager).checkServerTrusted(cert, type);
                                verified = true;
                                break;
                            }
                        }
                        if (!verified) {
                            throw new CertificateException("Certificate is not valid or trusted");
                        }
                    } catch (Exception e) {
                        // Every failure inside the try, including the not-verified case above,
                        // leaves as one CertificateException with the same message, so the
                        // original cause is not passed on.
                        throw new CertificateException("Certificate is not valid or trusted");
                    }
                }

                //証明書返却用,返却しないのでnull
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            }};
            // The custom trust manager reaches the connection through this context's socket
            // factory. No key managers or random source are given, so the defaults apply.
            SSLContext sslc = SSLContext.getInstance("SSL");
            sslc.init(null, tm, null);

            URL url = new URL(strUrl);
            con = (HttpsURLConnection) url.openConnection();
            // Both timeouts are 60000 ms, i.e. one minute each.
            con.setReadTimeout(60000);
            con.setConnectTimeout(60000);
            con.setRequestMethod("POST");
            // Redirects are not followed, so a 3xx reply falls into the default branch and yields
            // "other".
            con.setInstanceFollowRedirects(false);
            con.setDoInput(true);
            con.setDoOutput(true);

            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundary);
            // mBytes must already be set through setBytes, because its length becomes the declared
            // body size.
            con.setRequestProperty("Content-Length", String.valueOf(mBytes.length));
            con.setSSLSocketFactory(sslc.getSocketFactory());

            con.connect();
            OutputStream os = con.getOutputStream();
            os.write(mBytes);
            os.close();

            // Only 200 reads the body through readInputStream. Any other status, including other
            // 2xx codes such as 201, returns "other" and cancels the task.
            switch (con.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                    InputStream in = con.getInputStream();
                    result = readInputStream(in);
                    in.close();
                    break;
                default:
                    result = "other";
                    cancel(true);
                    break;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // For these failures the exception message becomes the result and the task is
            // cancelled; an exception with no message gives null.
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
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } finally {
            // con stays null if the URL or openConnection failed, and disconnect is then skipped.
            if (con != null) {
                con.disconnect();
            }
        }

        return result;
    }

    /**
     * HttpUrlConnectionを使用して通信を行います
     *
     * @param strUrl・・・リクエストURL
     * @return JSON
     */
    @Override
    protected String httpCommunication(String strUrl) {

        String result = null;
        HttpURLConnection con = null;
        try {
            URL url = new URL(strUrl);
            con = (HttpURLConnection) url.openConnection();
            con.setReadTimeout(60000);
            con.setConnectTimeout(60000);
            con.setRequestMethod("POST");
            con.setInstanceFollowRedirects(false);
            con.setDoInput(true);

            // Sends the same request as communication, but over a plain HttpURLConnection with no
            // custom trust handling, and also writes the body length to the debug log.
            String contentLength = String.valueOf(mBytes.length);
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundary);
            con.setRequestProperty("Content-Length", contentLength);
            FmUtil.debugLog("Content-Length", contentLength);

            con.connect();
            OutputStream os = con.getOutputStream();
            os.write(mBytes);
            os.close();

            switch (con.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                    InputStream in = con.getInputStream();
                    result = readInputStream(in);
                    in.close();
                    break;
                default:
                    result = "other";
                    cancel(true);
                    break;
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
            if (con != null) {
                con.disconnect();
            }
        }
        return result;
    }

    /**
     * 送信データを設定します
     *
     * @param bytes 送信データ
     */
    public void setBytes(byte[] bytes) {
        // The array is stored as given, not copied. It must be the whole multipart body, already
        // joined from the helpers below.
        this.mBytes = bytes;
    }


    /**
     * BYTE型テキスト送信データ生成
     *
     * @param name  名前
     * @param value 値
     * @return BYTE型送信データ
     */
    public static byte[] getTextByte(final String name, final String value) throws IOException {
        // Produces one text part. For example, name "id" and value "5" give "--UchinokoBoundary"
        // and CRLF, then the line Content-Disposition: form-data;name="id", a blank line, and
        // finally "5" and CRLF.
        ByteArrayOutputStream textByte = new ByteArrayOutputStream();
        textByte.write(("--" + mBoundary + "\r\n").getBytes("UTF-8"));
        textByte.write("Content-Disposition: form-data;".getBytes("UTF-8"));
        textByte.write(String.format("name=\"%1$s\"\r\n\r\n", name).getBytes("UTF-8"));
        textByte.write(String.format("%1$s\r\n", value).getBytes("UTF-8"));
        byte[] bytes = textByte.toByteArray();
        textByte.close();
        return bytes;
    }

    /**
     * BYTE型画像送信データ生成
     *
     * @param fileData ファイルデータ情報
     * @param name     名前
     * @param file     ファイル情報
     * @return BYTE型画像送信データ
     */
    public static byte[] getImageByte(final Bitmap fileData, final String name, final String file) throws IOException {

        // The bitmap is always re-encoded as PNG, and the quality 100 has no effect on lossless
        // PNG. The part header builds the file name from file plus ".png", e.g. "icon" gives
        // filename="icon.png". It is followed by Content-Type: image/png, a blank line, the image
        // bytes and a closing CRLF.
        ByteArrayOutputStream imageByte = new ByteArrayOutputStream();
        ByteArrayOutputStream bitmapByteArray = new ByteArrayOutputStream();
        // 画像をbyte配列へ変換
        fileData.compress(Bitmap.CompressFormat.PNG, 100, bitmapByteArray);
        // データ作成
        imageByte.write(("--" + mBoundary + "\r\n").getBytes("UTF-8"));
        imageByte.write("Content-Disposition: form-data;".getBytes("UTF-8"));
        imageByte.write("type=\"file\";".getBytes("UTF-8"));
        imageByte.write(String.format("name=\"%1$s\";", name).getBytes("UTF-8"));
        imageByte.write(String.format("filename=\"%1$s.png\"\r\n", file).getBytes("UTF-8"));
        imageByte.write("Content-Type: image/png\r\n\r\n".getBytes("UTF-8"));
        imageByte.write(bitmapByteArray.toByteArray());
        imageByte.write("\r\n".getBytes("UTF-8"));

        byte[] bytes = imageByte.toByteArray();
        bitmapByteArray.close();
        imageByte.close();

        return bytes;
    }

    /**
     * BYTE型バウンダリ情報生成
     *
     * @return BYTE型バウンダリ情報
     */
    public static byte[] getBoundary() throws IOException {
        // Returns only an opening delimiter line, "--UchinokoBoundary" plus CRLF, which is the
        // same line that starts each part built above.
        ByteArrayOutputStream boundaryByte = new ByteArrayOutputStream();
        boundaryByte.write(("--" + mBoundary + "\r\n").getBytes("UTF-8"));
        byte[] bytes = boundaryByte.toByteArray();
        boundaryByte.close();
        return bytes;
    }
}
