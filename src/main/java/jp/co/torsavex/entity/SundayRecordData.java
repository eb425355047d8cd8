/*
 * Holds one hour of a Sunday record for one name: a date, the hour, and twelve status strings, one
 * per five-minute mark. The constructor allocates the array and sets the calendar to now before
 * init reads the JSON. If parsing fails part way, the fields not yet read keep those defaults.
 */
package jp.co.torsavex.entity;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;

import jp.co.torsavex.util.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SundayRecordData  implements Serializable {

	// 日曜特別状況情報項目
	public static final String DATE        = "DATE"; // 日付
	public static final String HOUR        = "HOUR"; // 時間
	public static final String NAME        = "NAME"; // 名前
	public static final String RECORD_00   = "RECORD_00"; // 00分時点の状況
	public static final String RECORD_05   = "RECORD_05"; // 05分時点の状況
	public static final String RECORD_10   = "RECORD_10"; // 10分時点の状況
	public static final String RECORD_15   = "RECORD_15"; // 15分時点の状況
	public static final String RECORD_20   = "RECORD_20"; // 20分時点の状況
	public static final String RECORD_25   = "RECORD_25"; // 25分時点の状況
	public static final String RECORD_30   = "RECORD_30"; // 30分時点の状況
	public static final String RECORD_35   = "RECORD_35"; // 35分時点の状況
	public static final String RECORD_40   = "RECORD_40"; // 40分時点の状況
	public static final String RECORD_45   = "RECORD_45"; // 45分時点の状況
	public static final String RECORD_50   = "RECORD_50"; // 50分時点の状況
	public static final String RECORD_55   = "RECORD_55"; // 55分時点の状況

	private static final int RECORD_MAX = 12;
	/**
	 * Formats a minute count as two digits, so 0 gives RECORD_00 and 55 gives RECORD_55, matching
	 * the RECORD_xx keys above.
	 */
	private static final String RECORD = "RECORD_%1$02d";

	private int mIndex = 0;

	private Calendar mCalendar;
	private int mHour    = 0;
	private String mName = "NoData";  // 名前
	private String[] mRecords;        // 状況

	public SundayRecordData(int index, JSONObject jsonData) {
		mCalendar = Calendar.getInstance();
		mRecords  = new String[RECORD_MAX];
		this.mIndex = index;
		this.init(jsonData);
	}

	private void init(JSONObject jsonData) {
		try {
			this.mCalendar =  DateUtil.getCalendar(jsonData.getString(SundayRecordData.DATE), "yyyy-MM-dd");
			this.mName     = jsonData.getString(SundayRecordData.NAME);
			// HOUR is read as a string and parsed in base 10; a non-numeric value ends init with
			// the hour at 0 and every record still null.
			this.mHour     = Integer.parseInt(jsonData.getString(SundayRecordData.HOUR), 10);

			for (int i = 0; i < RECORD_MAX; i++) {
				// Slot i holds minute i*5, so i = 3 reads RECORD_15. A missing key stops the loop,
				// leaving that slot and the ones after it null.
				mRecords[i] = jsonData.getString(String.format(RECORD, i * 5));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
		    e.printStackTrace();
		}
	}

	public int getIndex() {
		return mIndex;
	}

	public Calendar getCalendar() {
		return mCalendar;
	}

	public int getHour() {
		return mHour;
	}

	public String getName() {
		return mName;
	}

	public String[] getRecords() {
		return mRecords;
	}
}
