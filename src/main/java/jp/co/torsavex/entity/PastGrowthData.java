/*
 * Holds one past height and weight entry read from a JSON object, along with section fields that a
 * list can use for header rows built with the no-argument constructor. A missing or JSON-null key
 * leaves the year-month null and a measurement 0.
 */
package jp.co.torsavex.entity;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PastGrowthData implements Serializable{

	// 履歴データ項目
	public static final String DATE   = "DATE";   // 年月
	public static final String HEIGHT = "HEIGHT"; // 身長
	public static final String WEIGHT = "WEIGHT"; // 体重

	public boolean mIsSection;
	public String mSectionTitle;
	public String mYear;
	private int mIndex = 0;

	private String mYearMonth;
	private float mHeight = 0;
	private float mWeight = 0;

	public PastGrowthData() {
        mHeight = 0;
        mWeight = 0;
        mIsSection = false;
        mSectionTitle = "";
        mYear = "";
    }

	public PastGrowthData(JSONObject json) {
	    mHeight = 0;
        mWeight = 0;
        mIsSection = false;
        mSectionTitle = "";
        mYear = "";

		try {
			mYearMonth = !json.isNull(DATE) ? json.getString(DATE) : null;
			// A height that is not a number throws NumberFormatException, which is caught, so both
			// it and the weight read next stay 0 while the date already read is kept.
			mHeight    = !json.isNull(HEIGHT) ? Float.parseFloat(json.getString(HEIGHT)) : 0;
			mWeight    = !json.isNull(WEIGHT) ? Float.parseFloat(json.getString(WEIGHT)) : 0;
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("JSONException", e.toString());
		} catch (NumberFormatException e) {
		    e.printStackTrace();
		}
	}

	public int getIndex() {
		return mIndex;
	}

	public String getYearMonth() {
		if (mYearMonth != null) {
			// Full-width spaces and then ASCII spaces are removed, and the result is stored back
			// into the field.
			mYearMonth = mYearMonth.replaceAll("　", "");
			mYearMonth = mYearMonth.replaceAll(" ", "");
		}
		return mYearMonth;
	}
	public float getHeight() {
		return mHeight;
	}
	public float getWeight() {
		return mWeight;
	}
}
