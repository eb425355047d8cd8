/*
 * Holds one notice, parsed from JSON in two stages. init reads the fields every notice has and
 * maps INFORMATION_OPTION to an InformationEnum through initInformation. initEach then reads only
 * the extra keys that type carries: an attendance answer, an answer date or an option URL. Any
 * missing key, bad date or bad number stops parsing and is only logged, so later fields keep their
 * defaults. setAttendAns replaces the answer without reparsing.
 */
package jp.co.torsavex.entity;

import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;

import jp.co.torsavex.enums.InformationEnum;
import jp.co.torsavex.util.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class NoticeData implements Serializable
{
    private int mIndex = 0;
    private String mTitle = "";
    private String mText = "";
    private String mInformationId = "";
    private String mInformationKey = "";
    private String mImageUrl = "NoData";
    private String mBranchId = "NoData";
    private String mClassId = "NoData";
    private String mName = "NoData";
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * NORMAL is also the type kept when INFORMATION_OPTION is missing or not a number.
     */
    private InformationEnum mInformationEnum = InformationEnum.NORMAL;
    private String mInformationOptionUrl = "NoData";
    private int mAttendAns = 0;
    /**
     * Set only for INFORMATION notices; other types keep the creation time here.
     */
    private Calendar mAttendAnsDate = Calendar.getInstance();
    private boolean mReadFlag = false;
    private boolean mOtherAnswered = false;
    public static final String INFORMATION = "INFOMATION";
    public final static String INFORMATION_ID = "INFOMATION_ID";
    public final static String INFORMATION_KEY = "INFOMATION_KEY";
    public final static String INFORMATION_TITLE = "INFOMATION_TITLE";
    public final static String INFORMATION_DATETIME = "INFOMATION_DATETIME";
    public final static String INFORMATION_OPTION = "INFOMATION_OPTION";
    public final static String INFORMATION_OPTION_URL = "INFOMATION_OPTION_URL";
    public final static String INFORMATION_TEXT = "INFOMATION_TEXT";
    public final static String URGENT = "URGENT";
    public final static String BRANCH_ID = "BRANCH_ID";
    public final static String CLASS_ID = "CLASS_ID";
    public final static String READ_FLAG = "READ_FLAG";
    public final static String IMAGE_URL = "IMAGE_URL";
    public final static String NAME = "NAME";
    public final static String ANSWER = "ANSWER";
    public final static String DATE = "DATE";
    public final static String ATTEND_ANS = "ATTEND_ANS";
    public final static String ATTEND_ANS_DATE = "ATTEND_ANS_DATE";
    public final static String OTHER_ANSWERED = "OTHER_ANSWERED";
    
    public NoticeData()
    {
        
    }
    
    /**
     * JSONからお知らせを生成する（インデックス付き）
     * 
     * @param index
     * @param obj
     */
    public NoticeData(final int index, final JSONObject obj)
    {
        mIndex = index;
        init(obj);
    }
    
    /**
     * JSONからお知らせを生成する
     * 
     * @param obj
     */
    public NoticeData(final JSONObject obj)
    {
        init(obj);
    }
    
    private void init(final JSONObject obj)
    {
        try
        {
            mTitle = obj.getString(INFORMATION_TITLE);
            mText = obj.getString(INFORMATION_TEXT);
            mInformationId = obj.getString(INFORMATION_ID);
            mInformationKey = obj.getString(INFORMATION_KEY);
            mImageUrl = obj.getString(IMAGE_URL);
            mBranchId = obj.getString(BRANCH_ID);
            mClassId = obj.getString(CLASS_ID);
            // The datetime uses "yyyy-MM-dd HH:mm:ss". A ParseException here skips the read flag,
            // the type and the type-specific fields.
            mCalendar = DateUtil.getCalendar(obj.getString(INFORMATION_DATETIME), "yyyy-MM-dd HH:mm:ss");
            // The read flag is true only when READ_FLAG is exactly "0".
            mReadFlag = obj.getString(READ_FLAG).equals("0");
            mInformationEnum = initInformation(Integer.parseInt(obj.getString(INFORMATION_OPTION), 10));
            // initEach switches on mInformationEnum, so it must run after the assignment above.
            // Exceptions it throws reach the catches below, leaving the type set but its extra
            // fields at their defaults.
            initEach(obj);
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
    
    private InformationEnum initInformation(final int enumId)
    {
        InformationEnum informationEnum = InformationEnum.NORMAL;
        // Option 2 gives ATTEND, 3 gives INFORMATION and 4 gives PDF; 0, 1 and any other number
        // give NORMAL.
        switch (enumId)
        {
        case 0:
            break;
        case 1:
            informationEnum = InformationEnum.NORMAL;
            break;
        case 2:
            informationEnum = InformationEnum.ATTEND;
            break;
        case 3:
            informationEnum = InformationEnum.INFORMATION;
            break;
        case 4:
            informationEnum = InformationEnum.PDF;
            break;
        default:
            break;
        }
        return informationEnum;
    }
    
    private void initEach(final JSONObject obj) throws JSONException, ParseException,
            NumberFormatException
    {
        switch (mInformationEnum)
        {
        case ATTEND:
            mAttendAns = Integer.parseInt(obj.getString(ATTEND_ANS), 10);
            mOtherAnswered = obj.getString(OTHER_ANSWERED).equals("1");
            // When OTHER_ANSWERED is "1", NAME fills mName and ANSWER overrides the ATTEND_ANS
            // code: "YES" gives 1 and anything else gives 2.
            if (mOtherAnswered)
            {
                mName = obj.getString(NAME);
                mAttendAns = obj.getString(ANSWER).equals("YES") ? 1 : 2;
            }
            break;
        
        case INFORMATION:
            // INFORMATION notices carry an answer code and its date, parsed with the same pattern
            // as the notice datetime.
            mAttendAns = Integer.parseInt(obj.getString(ATTEND_ANS), 10);
            mAttendAnsDate = DateUtil.getCalendar(obj.getString(ATTEND_ANS_DATE),
                    "yyyy-MM-dd HH:mm:ss");
            break;
        
        case PDF:
            mInformationOptionUrl = obj.getString(INFORMATION_OPTION_URL);
            break;
        default:
            break;
        }
    }
    
    /**
     * Replaces only the answer code; mOtherAnswered and the answer date stay as parsed.
     */
    public void setAttendAns(final int ans)
    {
        mAttendAns = ans;
    }
    
    public int getIndex()
    {
        return mIndex;
    }
    
    public String getTitle()
    {
        return mTitle;
    }
    
    public String getText()
    {
        return mText;
    }
    
    public String getInformationId()
    {
        return mInformationId;
    }
    
    public String getInformationKey()
    {
        return mInformationKey;
    }
    
    public String getImageUrl()
    {
        return mImageUrl;
    }
    
    public String getBranchId()
    {
        return mBranchId;
    }
    
    public String getClassId()
    {
        return mClassId;
    }
    
    public Calendar getCalendar()
    {
        return mCalendar;
    }
    
    public InformationEnum getInformationEnum()
    {
        return mInformationEnum;
    }
    
    public String getInformationOptionUrl()
    {
        return mInformationOptionUrl;
    }
    
    public int getAttendAns()
    {
        return mAttendAns;
    }
    
    public Calendar getAttendAnsDate()
    {
        return mAttendAnsDate;
    }
    
    public String getName()
    {
        return mName;
    }
    
    public boolean isReadFlag()
    {
        return mReadFlag;
    }
    
    public boolean isOtherAnswered()
    {
        return mOtherAnswered;
    }
}
