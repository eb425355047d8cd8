/*
 * Holds one hospital entry (name, phone, address text and hospital ID) read from a server JSON
 * object, together with the list index it was created at.
 */
package jp.co.torsavex.entity;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class HospitalData implements Serializable
{
    private int                mIndex          = 0;
    private String             mName           = "NoData";
    private String             mPhone          = "NoData";
    private String             mStreetAddress  = "NoData";
    private String             mHospitalId     = "NoData";
    public static final String HOSPITAL        = "HOSPITAL";
    public static final String NAME            = "HOSPITAL_NAME";
    public static final String TEL             = "HOSPITAL_TEL";
    public static final String TEXT            = "HOSPITAL_TEXT";
    public static final String PRIMARY_HOSPITAL_ID = "PRIMARY_HOSPITAL_ID";
    public static final String PUPIL_ID        = "PUPIL_ID";
    
    public HospitalData()
    {
        
    }
    
    /**
     * JSONからかかりつけ病院情報を生成する
     * 
     * @param index
     * @param obj
     */
    public HospitalData(final int index, final JSONObject obj)
    {
        mIndex = index;
        try
        {
            // Values are read in order, and the first missing key leaves that field and every
            // later one at "NoData". For example, a missing HOSPITAL_TEXT also leaves the hospital
            // ID unset. The street address comes from the HOSPITAL_TEXT key.
            mName = obj.getString(NAME);
            mPhone = obj.getString(TEL);
            mStreetAddress = obj.getString(TEXT);
            mHospitalId = obj.getString(PRIMARY_HOSPITAL_ID);
        } catch (JSONException e)
        {
            e.printStackTrace();
            Log.e("JSONException", e.toString());
        }
    }
    
    public int getIndex()
    {
        return mIndex;
    }
    
    public String getName()
    {
        return mName;
    }
    
    public String getPhone()
    {
        return mPhone;
    }
    
    public String getStreetAddress()
    {
        return mStreetAddress;
    }
    
    public String getHospitalId()
    {
        return mHospitalId;
    }
}
