/*
 * Builds one Serializable contact-notebook entry from a server JSON object, for the screen type
 * given to the constructor. The constructor's ContactEnum picks one of three init methods, and
 * each reads its own set of keys. Numeric codes become localized text through Context string
 * resources (setState, setOutdoor, setDiapers) or become a ContactKindEnum. Every field starts
 * with a placeholder default. A parse failure is caught and ends only the block it happens in, so
 * fields read before the failing key keep their parsed values and later ones keep their defaults.
 * The getters and the few setters only read or overwrite the resulting state.
 */
package jp.co.torsavex.entity;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;

import jp.co.torsavex.R;
import jp.co.torsavex.enums.ContactEnum;
import jp.co.torsavex.enums.ContactKindEnum;
import jp.co.torsavex.util.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 園からの連絡情報Entity
 *
 */
public class ContactData implements Serializable {
    /**
     * JSON key names read by the init methods; a constant's value is the exact key sent by the
     * server and can differ from the constant's name, e.g. MILK_COUNT reads "MILK_CNT" and
     * DOMESTIC_CONVENIENCE reads "FAMIRY_CONV".
     */
    public static final String CONTACT_DATA = "CONTACT_DATA";
    public static final String CONTACT_DETAIL_ID = "CONTACT_DETAIL_ID";
    public static final String CONDITIONS = "CONDITIONS";
    public static final String APPETITE = "APPETITE";
    public static final String SLEEP = "SLEEP";
    public static final String OUTDOOR = "OUTDOOR";
    public static final String USER_IMAGE_URL = "USER_IMAGE_URL";
    public static final String STAFF_IMAGE_URL = "STAFF_IMAGE_URL";
    public static final String CONTACT_ID = "CONTACT_ID";
    public static final String TEMPERTURE = "TEMPERTURE";
    public static final String TEMPERATURE = "TEMPERATURE";
    public static final String CONTACT_TO_STATUS = "CONTACT_TO_STATUS";
    public static final String CONTACT_TO_TIME = "CONTACT_TO_TIME";
    public static final String READ_FLAG = "READ_FLAG";
    public static final String CONTACT_DAY = "CONTACT_DAY";
    public static final String CONTACT_TO = "CONTACT_TO";

    public static final String CONTACT_FROM = "CONTACT_FROM";
    public static final String THERMOMETRY = "THERMOMETRY";
    public static final String SLEEP_TIME = "SLEEP_TIME";
    public static final String TOILET = "TOILET";
    public static final String MILK = "MILK";
    public static final String MILK_COUNT = "MILK_CNT";
    public static final String DIAPER = "DIAPER";
    public static final String STAFF_NAME = "STAFF_NAME";
    public static final String CONTACT_FROM_TIME = "CONTACT_FROM_TIME";

    public static final String DOMESTIC_CONVENIENCE = "FAMIRY_CONV";

    public static final String DIARRHEA = "SYMP_DIARRHEA";
    public static final String VOMITING = "SYMP_VOMITING";
    public static final String BODY_TEMP = "SYMP_BODY_TEMP";
    public static final String COUGH = "SYMP_VOUGH";
    public static final String HEAD_ACHE = "SYMP_HEAD_ACHE";
    public static final String NAUSEA = "SYMP_NAUSEA";
    public static final String STOMACH = "SYMP_STOMACH";
    public static final String INFECTION = "INFECTION";
    public static final String INFECTION_NEED_CERT = "INFECTION_NEED_CERT";

    //情報用
    public static final String CONTACT_KIND = "CONTACT_KIND";
    public static final String SCHEDULE_TIME = "SCHEDULE_TIME";
    public static final String MESSAGE_REPLY = "MESSAGE_REPLY";
    public static final String MESSAGE_DATE = "MESSAGE_DATE";
    public static final String RELATION_ID = "RELATION_ID";

    public static final String PUPIL_ID = "PUPIL_ID";
    public static final String STATUS = "STATUS";
    public static final String MESSAGE_REPLY_NAME = "MESSAGE_REPLY_NAME";
    public static final String MESSAGE_ID = "MESSAGE_ID";
    public static final String MESSAGE_KIND = "MESSAGE_KIND";
    public static final String PICKUP_USER_NAME = "PICKUP_USER_NAME";

    //園児一覧
    public static final String USER_NAME = "USER_NAME";
    public static final String USER_ID = "USER_ID";

    public static final String REPLY = "REPLY";
    public static final String STAFF_ID = "STAFF_ID";

    /**
     * Position supplied by the caller; only the four-argument constructor sets it, so the
     * no-argument constructor leaves 0.
     */
    private int mIndex = 0;
    /**
     * Holds the current time from construction until initList or initOther replaces it;
     * initDefault never sets it.
     */
    private Calendar mContactDay = Calendar.getInstance();
    private boolean mSend = false;

    //ユーザからの返信
    private String mFamilyName = "保護者";//ユーザー名
    /**
     * The literal text "null" is also what isStringData treats as no data, so an unread message
     * and a JSON null look the same.
     */
    private String mFamilyMessage = "null";//ユーザーからのメッセージ
    private Calendar mToCalendar = Calendar.getInstance();//連絡時間
    private String mFamilyImageUrl = "NoData";
    //送迎者
    private String mDomesticConvenience = "NoData";//送迎者

    //園からの連絡
    private boolean mReply = false;
    private String mStaffName = "保育士";//園の人
    private String mStaffMessage = "null";//メッセージ
    private String mStaffImageUrl = "NoData";
    private Calendar mFromCalendar = Calendar.getInstance();//連絡時間
    /**
     * "--" placeholders stay in place when initDefault does not reach the matching key, for
     * example when CONTACT_DATA is false or no staff reply exists.
     */
    private String mCondition = "--";
    private String mSleep = "--";
    private String mAppetite = "--";
    private String mOutdoor = "--";
    private String mThermometry = "--";
    private String mSleepTime = "--";
    private String mToilet = "--";
    private String mMilkCount = "--";
    private String mMilk = "--";
    private String mDiapers = "--";

    private String mTemperature = "--";

    private String mContactToStatus = "2";
    private String mContactId = "-1";
    private String mDiarrhea = "なし";
    private String mVomiting = "なし";
    private String mInfection = "なし";
    private String mInfectionNeedCert = "なし";

    /**
     * Relation code read in initOther and passed to FamilyData.setRelation to produce
     * mFamilyMessage.
     */
    private int mRelationId = 0;

    //READ_FLAG が "0" のとき true
    private boolean mReadFlag = false;

    /**
     * Stays DEF unless initOther maps MESSAGE_KIND through setOtherContactKind.
     */
    private ContactKindEnum mContactKindEnum = ContactKindEnum.DEF;

    /**
     * mIndex is stored before parsing, so it survives any parse failure; CONTACT goes to
     * initDefault, CONTACT_LIST to initList, and every other ContactEnum value to initOther.
     */
    public ContactData(Context context, int index, JSONObject jsonData, ContactEnum type) {
        mIndex = index;
        switch (type) {
            case CONTACT:
                initDefault(context, jsonData);
                break;
            case CONTACT_LIST:
                initList(context, jsonData);
                break;
            default:
                initOther(context, jsonData);
                break;
        }
    }

    /**
     * Leaves every field at its declared default; callers can then fill the condition, appetite,
     * sleep, outdoor, temperature and family message through the setters.
     */
    public ContactData() {
    }

    /**
     * 連絡帳初期値
     *
     * @param context
     * @param jsonData
     */
    private void initDefault(Context context, JSONObject jsonData) {
        // First of two independent try blocks: this one reads the family's submission and the
        // second reads the staff reply, so a failure here still lets the staff reply be parsed.
        try {
            //ユーザーからの返信
            mSend = jsonData.getBoolean(CONTACT_DATA);
            // Family fields are read only when the CONTACT_DATA boolean is true; otherwise they
            // keep their defaults and mSend stays false.
            if (mSend) {
                mContactToStatus = jsonData.getString(CONTACT_TO_STATUS);
                mContactId = jsonData.getString(CONTACT_DETAIL_ID);
                // Parsed as a time of day only; a malformed value raises ParseException, which
                // skips the message, image URL, temperature and the four state codes that follow.
                mToCalendar = DateUtil.getCalendar(jsonData.getString(CONTACT_TO_TIME), "HH:mm:ss");
                mFamilyMessage = jsonData.getString(CONTACT_TO);
                mFamilyImageUrl = jsonData.getString(USER_IMAGE_URL);

                // Reads the key TEMPERTURE, not TEMPERATURE; a usable value is inserted into the
                // temperature_format resource, and "" or "null" becomes default_temperature.
                mTemperature = jsonData.getString(TEMPERTURE);
                if (isStringData(mTemperature)) {
                    mTemperature = String.format(context.getString(R.string.temperature_format), mTemperature);
                } else {
                    mTemperature = context.getString(R.string.default_temperature);
                }
                // Each code is read as a string and parsed in base 10, e.g. CONDITIONS "1" gives
                // R.string.good and "7" gives the hyphen; non-numeric text throws
                // NumberFormatException, which leaves this and every later state at "--".
                mCondition = setState(context, Integer.parseInt(jsonData.getString(CONDITIONS), 10));
                mAppetite = setState(context, Integer.parseInt(jsonData.getString(APPETITE), 10));
                // Outdoor uses its own mapping (1 yes, 2 no), unlike the three-value scale of the
                // other states.
                mOutdoor = setOutdoor(context, Integer.parseInt(jsonData.getString(OUTDOOR), 10));
                mSleep = setState(context, Integer.parseInt(jsonData.getString(SLEEP), 10));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("JSONException", e.toString());
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Runs whatever happened in the family block above.
        try {
            //園からの返信が存在する場合のみ処理
            mStaffMessage = jsonData.getString(CONTACT_FROM);
            if (isStringData(mStaffMessage)) {
                mReply = true;
                mStaffName = jsonData.getString(STAFF_NAME);
                // An empty or "null" name falls back to the same text as the field default.
                if (!isStringData(mStaffName)) {
                    mStaffName = "保育士";
                }
                mThermometry = jsonData.getString(THERMOMETRY);
                if (isStringData(mThermometry)) {
                    mThermometry = String.format(context.getString(R.string.temperature_format), mThermometry);
                } else {
                    mThermometry = context.getString(R.string.default_temperature);
                }
                mSleepTime = jsonData.getString(SLEEP_TIME);
                // Has its own catch so a bad sleep time clears only this value and does not end
                // the staff block; e.g. "01:30:00" gives hour 1 and minute 30, which are passed to
                // time_minute_format.
                try {
                    Calendar cal = DateUtil.getCalendar(mSleepTime, "HH:mm:ss");
                    int hour = cal.get(Calendar.HOUR_OF_DAY);
                    int min = cal.get(Calendar.MINUTE);
                    mSleepTime = String.format(context.getString(R.string.time_minute_format), hour, min);
                } catch (ParseException e) {
                    e.printStackTrace();
                    mSleepTime = "";
                }
                // Catches the "" left by a failed parse as well as empty or "null" text that
                // reaches this check, replacing it with default_sleep.
                if (!isStringData(mSleepTime)) {
                    mSleepTime = context.getString(R.string.default_sleep);
                }
                // A usable count goes into toilet_format; otherwise default_toilet is used.
                mToilet = jsonData.getString(TOILET);
                if (isStringData(mToilet)) {
                    mToilet = String.format(context.getString(R.string.toilet_format), mToilet);
                } else {
                    mToilet = context.getString(R.string.default_toilet);
                }
                mMilk = jsonData.getString(MILK);
                if (!isStringData(mMilk)) {
                    mMilk = context.getString(R.string.default_milk);
                }
                // The count only appears in the output when the milk value is formatted below.
                mMilkCount = jsonData.getString(MILK_COUNT);
                if (!isStringData(mMilkCount)) {
                    mMilkCount = "null";
                }
                // Compares against the localized default_milk text, so formatting with milk_format
                // (count, then amount) happens only when a real milk value was read.
                if (!mMilk.equals(context.getString(R.string.default_milk))) {
                    mMilk = String.format(context.getString(R.string.milk_format), mMilkCount, mMilk);
                }
                // DIAPER must be a base-10 integer; a non-numeric value throws and leaves mDiapers
                // and mStaffImageUrl at their defaults.
                mDiapers = setDiapers(context, Integer.parseInt(jsonData.getString(DIAPER), 10));
                mStaffImageUrl = jsonData.getString(STAFF_IMAGE_URL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("JSONException", e.toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }


    /**
     * 連絡帳リスト
     *
     * @param context
     * @param jsonData
     */
    private void initList(Context context, JSONObject jsonData) {
        // Reads the fields shown in a list row, in order; a failure at any key leaves that field
        // and all later fields at their defaults.
        try {
            mContactId = jsonData.getString(CONTACT_ID);
            mContactDay = DateUtil.getCalendar(jsonData.getString(CONTACT_DAY), "yyyy-MM-dd");
            mFamilyMessage = jsonData.getString(CONTACT_TO);

            String flag = jsonData.getString(READ_FLAG);
            // True only for the exact string "0", e.g. "1" or "" give false.
            mReadFlag = flag.equals("0");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("JSONException", e.toString());
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * その他＆お知らせリスト
     *
     * @param context
     * @param jsonData
     */
    private void initOther(Context context, JSONObject jsonData) {
        // Keys are read in a fixed order inside one try, so the first missing or malformed key
        // leaves every later field, including the symptom and reply fields, at its default.
        try {
            //ユーザーからの連絡
            mStaffMessage = jsonData.getString(MESSAGE_REPLY_NAME);
            mFamilyName = jsonData.getString(PICKUP_USER_NAME);
            mContactDay = DateUtil.getCalendar(jsonData.getString(MESSAGE_DATE), "yyyy-MM-dd HH:mm:ss");
            // MESSAGE_KIND is parsed without an explicit radix, which is base 10 as well.
            int kind = Integer.parseInt(jsonData.getString(MESSAGE_KIND));
            mContactKindEnum = setOtherContactKind(kind);
            mFromCalendar = DateUtil.getCalendar(jsonData.getString(SCHEDULE_TIME), "HH:mm:ss");
            mDomesticConvenience = jsonData.getString(DOMESTIC_CONVENIENCE);
            mRelationId = Integer.parseInt(jsonData.getString(RELATION_ID), 10);
            // mFamilyMessage holds the relation text built from mRelationId, not text from the
            // JSON.
            mFamilyMessage = FamilyData.setRelation(context, mRelationId);
            mFamilyImageUrl = jsonData.getString(USER_IMAGE_URL);

            //園からの返信
            mDiarrhea = jsonData.getString(DIARRHEA);
            mVomiting = jsonData.getString(VOMITING);
            mInfection = jsonData.getString(INFECTION);
            mInfectionNeedCert = jsonData.getString(INFECTION_NEED_CERT);
            // mReply is true only when REPLY is exactly "1".
            mReply = jsonData.getString(REPLY).equals("1");
            mStaffName = jsonData.getString(STAFF_NAME);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("JSONException", e.toString());
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps 1, 2 and 3 to the good, usually and bad resource strings; any other code keeps the
     * hyphen.
     */
    private String setState(Context context, int kindCode) {
        String str = context.getString(R.string.hyphen);
        switch (kindCode) {
            case 1:
                str = context.getString(R.string.good);
                break;
            case 2:
                str = context.getString(R.string.usually);
                break;
            case 3:
                str = context.getString(R.string.bad);
                break;
        }
        return str;
    }

    /**
     * 1 gives yes and 2 gives no; any other code gives the hyphen.
     */
    private String setOutdoor(Context context, int kindCode) {
        String str = context.getString(R.string.hyphen);
        switch (kindCode) {
            case 1:
                str = context.getString(R.string.yes);
                break;
            case 2:
                str = context.getString(R.string.no);
                break;
        }
        return str;
    }

    /**
     * This scale starts at 0: 0 gives waste and 1 gives need; any other code gives the hyphen.
     */
    private String setDiapers(Context context, int kindCode) {
        String str = context.getString(R.string.hyphen);
        switch (kindCode) {
            case 0:
                str = context.getString(R.string.waste);
                break;
            case 1:
                str = context.getString(R.string.need);
                break;
        }
        return str;
    }

    /**
     * Maps codes 1 to 6 onto DEF, ABSENCE, PROBLEM, LATE, EXTEND and PICKUP, with unknown codes
     * also giving DEF; each kind has a code one higher here than in setOtherContactKind, e.g.
     * ABSENCE is 2 here and 1 there.
     */
    private ContactKindEnum setContactKind(final int kind) {
        ContactKindEnum contactKindEnum = ContactKindEnum.DEF;
        switch (kind) {
            case 1:
                contactKindEnum = ContactKindEnum.DEF;
                break;
            case 2:
                contactKindEnum = ContactKindEnum.ABSENCE;
                break;
            case 3:
                contactKindEnum = ContactKindEnum.PROBLEM;
                break;
            case 4:
                contactKindEnum = ContactKindEnum.LATE;
                break;
            case 5:
                contactKindEnum = ContactKindEnum.EXTEND;
                break;
            case 6:
                contactKindEnum = ContactKindEnum.PICKUP;
                break;
        }
        return contactKindEnum;
    }

    /**
     * Used by initOther: 1 to 5 give ABSENCE, PROBLEM, LATE, EXTEND and PICKUP, and any other
     * code, e.g. 0 or 9, falls back to ABSENCE.
     */
    private ContactKindEnum setOtherContactKind(final int kind) {
        ContactKindEnum contactKindEnum = ContactKindEnum.ABSENCE;
        switch (kind) {
            case 1:
                contactKindEnum = ContactKindEnum.ABSENCE;
                break;
            case 2:
                contactKindEnum = ContactKindEnum.PROBLEM;
                break;
            case 3:
                contactKindEnum = ContactKindEnum.LATE;
                break;
            case 4:
                contactKindEnum = ContactKindEnum.EXTEND;
                break;
            case 5:
                contactKindEnum = ContactKindEnum.PICKUP;
                break;
        }
        return contactKindEnum;
    }

    /**
     * Treats both "" and the text "null" as no data.
     */
    private boolean isStringData(String comparison) {
        return !comparison.equals("null") && !comparison.equals("");
    }

    public int getIndex() {
        return mIndex;
    }

    public Calendar getContactDay() {
        return mContactDay;
    }

    /**
     * Replaces whatever text the init method stored.
     */
    public void setFamilyMessage(String message) {
        mFamilyMessage = message;
    }

    public String getFamilyMessage() {
        return mFamilyMessage;
    }

    public String getFamilyName() {
        return mFamilyName;
    }

    public String getStaffName() {
        return mStaffName;
    }

    public Calendar getToCalendar() {
        return mToCalendar;
    }

    public String getStaffMessage() {
        return mStaffMessage;
    }

    public Calendar getFromCalendar() {
        return mFromCalendar;
    }

    public ContactKindEnum getContactKindEnum() {
        return mContactKindEnum;
    }

    public String getInfection() {
        return mInfection;
    }

    public String getThermometry() {
        return mThermometry;
    }

    public String getDomesticConvenience() {
        return mDomesticConvenience;
    }

    public int getRelationId() {
        return mRelationId;
    }

    /**
     * These setters store the given text as is; no resource mapping or formatting is applied,
     * unlike the values built in initDefault.
     */
    public void setCondition(String condition) {
        mCondition = condition;
    }

    public void setAppetite(String appetite) {
        mAppetite = appetite;
    }

    public void setSleep(String sleep) {
        mSleep = sleep;
    }

    public void setOutdoor(String outdoor) {
        mOutdoor = outdoor;
    }

    public String getCondition() {
        return mCondition;
    }

    public String getAppetite() {
        return mAppetite;
    }

    public String getSleep() {
        return mSleep;
    }

    public String getOutdoor() {
        return mOutdoor;
    }

    public String getFamilyImageUrl() {
        return mFamilyImageUrl;
    }

    public String getStaffImageUrl() {
        return mStaffImageUrl;
    }

    public String getContactId() {
        return mContactId;
    }

    public String getSleepTime() {
        return mSleepTime;
    }

    public String getToilet() {
        return mToilet;
    }

    public String getMilk() {
        return mMilk;
    }

    public String getDiapers() {
        return mDiapers;
    }

    public String getContactToStatus() {
        return mContactToStatus;
    }

    public String getDiarrhea() {
        return mDiarrhea;
    }

    public String getVomiting() {
        return mVomiting;
    }

    public String getInfectionNeedCert() {
        return mInfectionNeedCert;
    }

    /**
     * Stored as is, without temperature_format.
     */
    public void setTemperature(String temperature) {
        mTemperature = temperature;
    }

    public String getTemperature() {
        return mTemperature;
    }

    /**
     * True means READ_FLAG was "0" in initList.
     */
    public boolean isReadFlag() {
        return mReadFlag;
    }

    /**
     * Mirrors the CONTACT_DATA flag read in initDefault; false for the other init paths.
     */
    public boolean isSend() {
        return mSend;
    }

    /**
     * Set from a usable CONTACT_FROM in initDefault or from REPLY == "1" in initOther.
     */
    public boolean isReply() {
        return mReply;
    }
}
