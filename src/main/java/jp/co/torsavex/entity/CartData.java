/*
 * Holds one cart item read from a JSON object: image id, point, image URL, kind, title and image
 * datetime. All values are read with getString and kept as strings. A JSON null point becomes "0"
 * and a JSON null title becomes "タイトルなし". The no-argument constructor leaves every field at
 * "NoData" and the index at 0, and only the indexed constructor sets the index.
 */
package jp.co.torsavex.entity;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CartData implements Serializable {
	
	public final static String IMAGE_ID = "IMAGE_ID";
	public final static String POINT = "POINT";
	public final static String IMAGE_URL = "IMAGE_URL";
	public final static String KIND = "KIND";
	public final static String TITLE = "TITLE";
	public final static String IMAGE_DATETIME = "IMAGE_DATETIME";


	private int mIndex = 0; // 再利用する時に使用するindex
	
	private String mImageId = "NoData";
	private String mPoint = "NoData";
	private String mImageUrl = "NoData";
	private String mKind = "NoData";
	private String mTitle = "NoData";
	private String mImageDatetime = "NoData";
	
	public CartData(){}
	
	public CartData(int pIndex, JSONObject pJson) {
		this.mIndex = pIndex;
		init(pJson);
	}
	
	public CartData(JSONObject pJson) {
		init(pJson);
	}
	
	
	
	public String getmImageDatetime() {
		return mImageDatetime;
	}

	public String getmImageId() {
		return mImageId;
	}

	public String getmPoint() {
		return mPoint;
	}

	public String getmImageUrl() {
		return mImageUrl;
	}

	public String getmKind() {
		return mKind;
	}

	public String getmTitle() {
		return mTitle;
	}
	
	public int getmIndex() {
		return mIndex;
	}

	private void init(JSONObject pJson) {
		try {	
			this.mImageId = pJson.getString(IMAGE_ID);
			this.mPoint = pJson.getString(POINT);
			// Android's org.json getString returns a JSON null as the text "null", so the point is
			// checked against that string and replaced with "0".
			if(null == mPoint || "null".equals(mPoint)){
				this.mPoint = "0";				
			}
			this.mImageUrl = pJson.getString(IMAGE_URL);
			this.mKind = pJson.getString(KIND);
			this.mTitle = pJson.getString(TITLE);
			// A title that is JSON null is replaced with a fixed placeholder so the item still has
			// display text.
			if(null == mTitle || "null".equals(mTitle)){
				this.mTitle = "タイトルなし";		
			}
			this.mImageDatetime = pJson.getString(IMAGE_DATETIME);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("JSONException", e.toString());
		}
	}
	
	
	
}
