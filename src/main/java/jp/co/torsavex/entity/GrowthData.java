/*
 * Holds one height and weight record with its date, built either from server JSON or from an index
 * and a calendar. The JSON constructors parse the date with the "yyyy-MM-dd" pattern through
 * DateUtil and the two measurements as floats; setters change the values afterwards. Two static
 * helpers sort a list of records or a list of chart Entry points in place and return that same
 * list.
 */
package jp.co.torsavex.entity;

import android.util.Log;

import com.github.mikephil.charting.data.Entry;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import jp.co.torsavex.util.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class GrowthData implements Serializable
{
    private int                mIndex       = 0;
    /**
     * Starts at the object's creation time, so a record whose DATE fails to parse still carries
     * that time as its date.
     */
    private Calendar           mCalendar    = Calendar.getInstance();
    private float              mHeight      = 0.0f;
    private float              mWeight      = 0.0f;
    public static final String DATE         = "DATE";
    public static final String HEIGHT       = "HEIGHT";
    public static final String WEIGHT       = "WEIGHT";
    public static final String STATUS       = "STATUS";
    public static final String WT_HT        = "WT_HT";
    public static final String WT_HT_PUPIL_ID = "PUPIL_ID";
    public static final String WT_HT_BRANCH_ID = "BRANCH_ID";
    public static final String WT_HT_CLASS_ID = "CLASS_ID";
    
    public GrowthData()
    {
        
    }
    
    public GrowthData(final int index, final Calendar cal)
    {
        mIndex = index;
        // Cloned so that later changes to the caller's Calendar do not move this record's date.
        mCalendar = (Calendar) cal.clone();
    }
    
    /**
     * JSONから成長記録を生成する（インデックス付き）
     * 
     * @param index
     * @param jsonObject
     */
    public GrowthData(final int index, final JSONObject jsonObject)
    {
        mIndex = index;
        try
        {
            // The date is read first. If it fails, both measurements stay 0.0; if HEIGHT fails,
            // the weight stays 0.0. Each failure is only logged.
            mCalendar = DateUtil.getCalendar(jsonObject.getString(DATE), "yyyy-MM-dd");
            mHeight = Float.parseFloat(jsonObject.getString(HEIGHT));
            mWeight = Float.parseFloat(jsonObject.getString(WEIGHT));
        } catch (JSONException e)
        {
            e.printStackTrace();
        } catch (ParseException e)
        {
            e.printStackTrace();
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * JSONから成長記録を生成する
     * 
     * @param jsonObject
     */
    public GrowthData(final JSONObject jsonObject)
    {
        try
        {
            mCalendar = DateUtil.getCalendar(jsonObject.getString(DATE), "yyyy-MM-dd");
            mHeight = Float.parseFloat(jsonObject.getString(HEIGHT));
            mWeight = Float.parseFloat(jsonObject.getString(WEIGHT));
        } catch (JSONException e)
        {
            e.printStackTrace();
            Log.e("JSONException", e.toString());
        } catch (ParseException e)
        {
            e.printStackTrace();
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
    }
    
    public int getIndex()
    {
        return mIndex;
    }
    
    public Calendar getCalendar()
    {
        // Returns the held Calendar itself, so changing the result changes this record's date.
        return mCalendar;
    }
    
    public float getHeight()
    {
        return mHeight;
    }
    
    public float getWeight()
    {
        return mWeight;
    }
    
    public void setHeight(final float height)
    {
        mHeight = height;
    }
    
    public void setWeight(final float weight)
    {
        mWeight = weight;
    }
    
    /**
     * 月の降順ソートにして出す
     * 
     * @param growthData
     * @return ソート済みの同じリスト
     */
    public static ArrayList<GrowthData> SortMonthDescendingOrder(final ArrayList<GrowthData> growthData)
    {
        // Orders by Calendar.MONTH alone, latest month first, ignoring year and day. For March (2)
        // against January (0) the comparator returns -1, putting March first. Two records in the
        // same month of different years compare equal and keep their current order, because
        // Collections.sort is stable.
        Collections.sort(growthData, new Comparator<GrowthData>()
            { // ソート
                public int compare(final GrowthData entry1, final GrowthData entry2)
                {
                    int res = 0;
                    if (entry1.getCalendar().get(Calendar.MONTH) + 1 != 0
                            && entry2.getCalendar().get(Calendar.MONTH) + 1 != 0
                            && entry1.getCalendar().get(Calendar.MONTH) != entry2.getCalendar().get(Calendar.MONTH))
                    {
                        res = entry1.getCalendar().get(Calendar.MONTH) + 1 < entry2
                                .getCalendar().get(Calendar.MONTH) + 1 ? 1 : -1;
                    }
                    return res;
                }
            });
        return growthData;
    }
    
    // Entry型の降順ソート
    public static ArrayList<Entry> SortEntryDescendingOrder(final ArrayList<Entry> entry)
    {
        // Sorts in place, descending by X (X 0, the first slot, sorts last).
        Collections.sort(entry, new Comparator<Entry>()
            { // ソート
                public int compare(final Entry entry1, final Entry entry2)
                {
                    int res = 0;
                    if (entry1.getX() != entry2.getX())
                    {
                        // For X 3 against X 5 this returns 1, so the point at 5 comes first. Equal
                        // X values return 0 and keep their order.
                        res = (entry1.getX() < entry2.getX()) ? 1 : -1;
                    }
                    return res;
                }
            });
        return entry;
    }
}
