/*
 * Receives the JSON result, or a cancellation message, of an API call.
 */
package jp.co.torsavex.interfaces;

import org.json.JSONObject;

/**
 * APIコール後のコールバック
 * 実装後通信処理実行時に設定
 */
public interface ConnectionApiCallback {
	public void onPostExecute(final JSONObject jo);
	public void onCancelled(final String str);
}
