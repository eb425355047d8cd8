/*
 * Holds one day's schedule entry read from a JSON object as strings, with the day, text and type
 * defaulting to "-1", "" and "1".
 */
package jp.co.torsavex.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class ScheduleData implements Serializable {

	// スケジュール情報項目
	public static final String DAY      = "DAY";      // 日
	public static final String SCHEDULE = "SCHEDULE"; // スケジュール
	public static final String TYPE     = "TYPE";     // タイプ

	private int mIndex = 0;

	private String mDay      = "-1"; // 日
	private String mSchedule = "";   // スケジュール
	private String mType     = "1";  // タイプ

	public ScheduleData(int index, JSONObject jsonData) {
		this.mIndex = index;
		this.init(jsonData);
	}

	/**
	 * Reads DAY, SCHEDULE and TYPE in that order; a missing key throws JSONException, which is
	 * caught, so that field and any later field keep their defaults.
	 */
	private void init(JSONObject jsonData) {
		try {
			this.mDay      = jsonData.getString(ScheduleData.DAY);
			this.mSchedule = jsonData.getString(ScheduleData.SCHEDULE);
			this.mType     = jsonData.getString(ScheduleData.TYPE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getIndex() {
		return mIndex;
	}

	public String getDay() {
		return mDay;
	}
	public String getSchedule() {
		return mSchedule;
	}
	public String getType() {
		return mType;
	}
}
