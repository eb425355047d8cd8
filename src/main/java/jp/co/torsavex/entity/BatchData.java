/*
 * Reads three update counts from one JSON response: information, contact board and height/weight.
 * Each count is the CNT string of the first element in the array under its key. The counts stay
 * strings, and if one read fails, that count and the later ones keep "0".
 */
package jp.co.torsavex.entity;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * バッチのデータ
 */
public class BatchData implements Serializable {
	
	public final static String INFORMATION = "INFOMATION";
	public final static String CONTACT = "CONTACT";
	public final static String WT_HT = "WT_HT";
	public final static String COUNT = "CNT";

	private String mInformationCount = "0"; //インフォメーション更新件数
	private String mContactCount = "0"; //連絡ボード更新件数
	private String mWtHtCount = "0"; //身長体重更新件数
	
	public BatchData(JSONObject pJson) {
		try {	
			// getJSONObject(0) throws JSONException on an empty array, and the reads run in order,
			// so a failure here leaves the contact and height/weight counts at "0".
			this.mInformationCount = pJson.getJSONArray(INFORMATION).getJSONObject(0).getString(COUNT);
			this.mContactCount = pJson.getJSONArray(CONTACT).getJSONObject(0).getString(COUNT);
			this.mWtHtCount = pJson.getJSONArray(WT_HT).getJSONObject(0).getString(COUNT);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("JSONException", e.toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	public String getInformationCount() {
		return mInformationCount;
	}

	public String getContactCount() {
		return mContactCount;
	}

	public String getWtHtCount() {
		return mWtHtCount;
	}


}
