/*
 * Holds one emergency contact read from a JSON object. Each field becomes null when its key is
 * missing or JSON null, so "NoData" remains only after the no-argument constructor. getPhoneType
 * maps the stored type code to a Japanese label.
 */
package jp.co.torsavex.entity;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyContactData implements Serializable {

    private int mIndex = 0;

    private String mLastName = "NoData";
    private String mFirstName = "NoData";
    private String mPhone = "NoData";
    private String mPhoneType = "NoData";

    public static final String EMERGENCY = "EMERGENCY";
    public static final String LAST_NAME = "LAST_NAME";
    public static final String FIRST_NAME = "FIRST_NAME";
    public static final String PHONENO = "PHONENO";
    public static final String PHONETYPE = "PHONETYPE";

    public EmergencyContactData() {}

    /**
     * Each key is checked with isNull before getString, so an absent key gives null instead of
     * throwing.
     */
    public EmergencyContactData(final int index, final JSONObject jsonObject) {
        mIndex = index;
        try {
            mLastName = jsonObject.isNull(LAST_NAME) ? null : jsonObject.getString(LAST_NAME);
            mFirstName = jsonObject.isNull(FIRST_NAME) ? null : jsonObject.getString(FIRST_NAME);
            mPhone = jsonObject.isNull(PHONENO) ? null : jsonObject.getString(PHONENO);
            mPhoneType = jsonObject.isNull(PHONETYPE) ? null : jsonObject.getString(PHONETYPE);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("JSONException", e.toString());
        }
    }

    public int getIndex() {
        return mIndex;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getPhone() {
        return mPhone;
    }

    /**
     * "1", "2" and "3" map to the mobile, workplace and other labels; null or any other code
     * returns null.
     */
    public String getPhoneType() {
        if (mPhoneType != null) {
            if (mPhoneType.equals("1")) {
                return "携帯電話";
            } else if (mPhoneType.equals("2")) {
                return "勤務先";
            } else if (mPhoneType.equals("3")) {
                return "その他";
            }
        }
        return null;
    }
}
