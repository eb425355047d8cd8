/*
 * Holds one point-history entry parsed from a JSON object into six strings that default to
 * "NoData". Both JSON constructors stamp mCalendar with the creation time and then call init. Only
 * the index constructor sets mIndex, so the others leave it 0.
 */
package jp.co.torsavex.entity;

import android.util.Log;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class PointData implements Serializable {

	// ポイント履歴情報項目
	public static final String ITEM_ID        = "ITEM_ID"; // 商品ID
	public static final String POINT          = "POINT"; // ポイント
	public static final String PRICE          = "PRICE"; //　価格
	public static final String EXPIRE_LIMIT   = "EXPIRE_LIMIT"; // 有効期限
	public static final String EXPIRE_DATE    = "EXPIRE_DATE"; // 有効期限日
	public static final String INVALID_FLAG   = "INVALID_FLAG"; // 無効フラグ
	public static final String INFORMATION    = "INFOMATION"; // インフォメーション
	public static final String URGENT         = "URGENT"; // 緊急テロップ

	private int mIndex = 0;
	private String mItemId       = "NoData"; // 商品ID
	private String mPoint        = "NoData"; // ポイント
	private String mPrice        = "NoData"; //　価格
	private String mExpireLimit  = "NoData"; // 有効期限
	private String mExpireDate   = "NoData"; // 有効期限日
	private String mInvalidFlag  = "NoData"; // 無効フラグ
	/**
	 * Set to the time the object is built, not read from the JSON.
	 */
	private Calendar mCalendar;


	public String getmItemId() {
		return mItemId;
	}

	public String getmPoint() {
		return mPoint;
	}

	public String getmPrice() {
		return mPrice;
	}

	public String getmExpireLimit() {
		return mExpireLimit;
	}

	public String getmInvalidFlag() {
		return mInvalidFlag;
	}

	public Calendar getmCalendar() {
		return mCalendar;
	}

	public PointData() {
	    mCalendar = Calendar.getInstance();
    }

	public PointData(int index, JSONObject jsonData) {
		mCalendar = Calendar.getInstance();
		mIndex = index;
		init(jsonData);
	}

	public PointData(JSONObject jsonData) {
		mCalendar = Calendar.getInstance();
		init(jsonData);
	}
	public String getmExpireDate() {
		return mExpireDate;
	}

	public int getmIndex() {
		return mIndex;
	}

	/**
	 * Reads the keys in order, and getString throws for a missing key, so that field and every one
	 * after it keep "NoData". For example, a missing EXPIRE_LIMIT leaves the limit, the expiry
	 * date and the invalid flag at their defaults. A JSON null is read as the string "null".
	 */
	private void init(JSONObject jsonData) {
		try {
			this.mItemId = jsonData.getString(PointData.ITEM_ID);
			this.mPoint = jsonData.getString(PointData.POINT);
			this.mPrice = jsonData.getString(PointData.PRICE);
			this.mExpireLimit = jsonData.getString(PointData.EXPIRE_LIMIT);
			this.mExpireDate = jsonData.getString(PointData.EXPIRE_DATE);
			this.mInvalidFlag = jsonData.getString(PointData.INVALID_FLAG);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("JSONException", e.toString());
		}
	}
}
