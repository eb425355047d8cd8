/*
 * Keeps a reuse index and logs the received JSON. init splits the JSON text on commas and logs
 * each piece, and getYearList returns a new empty list on every call.
 */
package jp.co.torsavex.entity;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 所有年数のデータ
 */
public class BelongYear implements Serializable {
	private int mIndex = 0; // 再利用する時に使用するindex

	
	public BelongYear(int pIndex, JSONObject pJson) {
		this.mIndex = pIndex;
		init(pJson);
	}

	private void init(JSONObject pJson) {
		Log.d("BelongYear jsonObject",pJson.toString());
		String[] jsonArr;
		// The split runs on the serialized text, so the pieces keep their braces, quotes and keys,
		// e.g. {"a":1,"b":2} gives {"a":1 and "b":2}.
		jsonArr = pJson.toString().split(",");
		for (String year : jsonArr) {
			//１つずつ年を取得する
			Log.d("BelongYear year",year);
		}
	}

	public int getIndex() {
		return mIndex;
	}

	public List<String> getYearList() {
		List<String> yearList = new ArrayList<String>();
		
		return yearList;
	}
}
