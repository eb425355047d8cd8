/*
 * Holds one menu entry, a date string with main and side dish text, read once from JSON when
 * constructed.
 */
package jp.co.torsavex.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class MealData implements Serializable
{
    private int mIndex = 0;
    private String mDay = "-1";
    private String mMain = "";
    private String mSide = "";
    public static final String DAY = "MENU_DATE";
    public static final String MAIN = "MAIN";
    public static final String SIDE = "SIDE";
    
    public MealData(final int index, final JSONObject obj)
    {
        mIndex = index;
        init(obj);
    }
    
    /**
     * JSONから献立を読み込む
     * 
     * @param obj
     */
    private void init(final JSONObject obj)
    {
        try
        {
            // The day is kept as the raw string, not parsed. A missing MENU_DATE leaves the day at
            // "-1" and both dishes empty, and a missing MAIN also leaves the side dish empty.
            mDay = obj.getString(DAY);
            mMain = obj.getString(MAIN);
            mSide = obj.getString(SIDE);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    public int getIndex()
    {
        return mIndex;
    }
    
    public String getDay()
    {
        return mDay;
    }
    
    public String getMain()
    {
        return mMain;
    }
    
    public String getSide()
    {
        return mSide;
    }
}
