/*
 * Holds one vaccination record parsed from a JSONObject row: name, date, id and count, plus the
 * caller's list position. The constructor reads the keys in order and stops at the first failure,
 * so later fields keep their defaults.
 */
package jp.co.torsavex.entity;

import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;

import jp.co.torsavex.util.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class VaccinatedData implements Serializable {
    public static final String VACCINATED = "VACCINATED";
    public static final String VACCINATED_NAME = "VACCINATED_NAME";
    public static final String VACCINATED_COUNT = "VACCINATED_COUNT";
    public static final String VACCINATED_ID = "VACCINATED_ID";
    public static final String VACCINATED_DATE = "VACCINATED_DATE";

    private int mIndex = 0;
    private String mName = "NoData";
    /**
     * Defaults to the moment of construction; the JSON constructor may replace it with a parsed
     * date or with null.
     */
    private Calendar mDate = Calendar.getInstance();
    private String mVaccinatedId = "NoData";
    /**
     * Count starts at 1 and is kept when VACCINATED_COUNT is missing or not a number.
     */
    private int mCount = 1;

    public VaccinatedData(){

    }

    public VaccinatedData(final int index, final JSONObject json) {
        mIndex = index;
        try {
            mName = json.getString(VACCINATED_NAME);

            String date = json.getString(VACCINATED_DATE);
            // "0000-00-00" means not vaccinated yet
            if(date.equals("0000-00-00")){
                // getDate returns null for such records, so callers must check for it before
                // reading the Calendar.
                mDate = null;
            } else {
                mDate = DateUtil.getCalendar(json.getString(VACCINATED_DATE), "yyyy-MM-dd");
            }
            mVaccinatedId = json.getString(VACCINATED_ID);
            // Parsed in base 10; text that is not a number throws NumberFormatException, which is
            // caught below and leaves mCount at 1.
            mCount = Integer.parseInt(json.getString(VACCINATED_COUNT), 10);
        } catch (final JSONException e) {
            e.printStackTrace();
            Log.e("JSONException", e.toString());
        } catch (final ParseException e) {
            e.printStackTrace();
        } catch (final NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public int getIndex() {
        return mIndex;
    }

    public String getName() {
        return mName;
    }

    public Calendar getDate() {
        return mDate;
    }

    public int getCount() {
        return mCount;
    }

    public String getVaccinatedId() {
        return mVaccinatedId;
    }

}
