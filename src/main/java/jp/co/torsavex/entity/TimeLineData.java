/*
 * Holds one timeline entry as display-ready strings, built from a JSONObject row for list and
 * detail screens. The index and two-argument constructors go through init, which reads the general
 * post keys and picks a TimeLineLayoutEnum from the kind number. The four-argument constructor
 * builds a lunch-menu entry from menu keys, with a layout the caller chooses. Both paths turn
 * nutrient amounts into unit strings and build a poster line from string-resource templates. They
 * use the private date helpers to turn stored timestamps into relative-age or today/yesterday
 * labels. Parsing stops at the first failing key, and the three flag setters are the only changes
 * made after construction.
 */
package jp.co.torsavex.entity;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;

import jp.co.torsavex.R;
import jp.co.torsavex.enums.TimeLineLayoutEnum;
import jp.co.torsavex.util.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeLineData implements Serializable {
    /**
     * Key names looked up in the source JSONObject; each constant's value is the same text as its
     * name.
     */
    public static final String TIMELINE_IMAGE1 = "TIMELINE_IMAGE1";
    public static final String TIMELINE_IMAGE2 = "TIMELINE_IMAGE2";
    public static final String TIMELINE_IMAGE3 = "TIMELINE_IMAGE3";
    public static final String TIMELINE_KIND = "TIMELINE_KIND";
    public static final String TIMELINE_BODY = "TIMELINE_BODY";
    public static final String TIMELINE_DATE = "TIMELINE_DATE";
    public static final String CALORIE = "CALORIE";
    public static final String CALCIUM = "CALCIUM";
    public static final String STAFF_IMAGE = "STAFF_IMAGE";
    public static final String STATUS = "STATUS";
    public static final String LARGE_IMAGE_URL = "LARGE_IMAGE_URL";
    public static final String TIMELINE_ID = "TIMELINE_ID";
    public static final String IINE = "IINE";
    public static final String UCHINOKO = "UCHINOKO";
    public static final String OKINIIRI = "OKINIIRI";
    public static final String IMAGE_URL = "IMAGE_URL";
    public static final String TIMELINE_TITLE = "TIMELINE_TITLE";
    public static final String CLASS_ID = "CLASS_ID";
    public static final String CLASS_NAME = "CLASS_NAME";
    public static final String PROTEIN = "PROTEIN";
    public static final String SALT = "SALT";
    public static final String IINE_ALL = "IINE_ALL";
    public static final String STAFF_ID = "STAFF_ID";
    public static final String STAFF_NAME = "STAFF_NAME";
    public static final String MENU_KIND = "MENU_KIND";
    public static final String GENRE_ID = "GENRE_ID";
    public static final String MENU_DATE = "MENU_DATE";
    public static final String MAIN = "MAIN";
    public static final String SIDE = "SIDE";
    public static final String SNACK = "SNACK";
    public static final String YELLOW = "YELLOW";
    public static final String RED = "RED";
    public static final String GREEN = "GREEN";
    public static final String BRANCH_ID = "BRANCH_ID";
    public static final String SEASONING = "SEASONING";
    /**
     * Position supplied by the caller; it stays 0 when the two-argument constructor is used.
     */
    private int mIndex = 0;
    /**
     * Layout used when no constructor assigns one, including when the kind number cannot be
     * parsed.
     */
    private TimeLineLayoutEnum mTimeLineLayoutEnum = TimeLineLayoutEnum.PHOTO_MESSAGE;
    /**
     * "NoData" is kept in any text field whose key is never reached because an earlier read or
     * parse threw.
     */
    private String mTitle = "NoData";
    private String mPostMassage = "NoData";
    private String mPhotoImage00 = "NoData";
    private String mPhotoImage01 = "NoData";
    private String mPhotoImage02 = "NoData";
    private String mPhotoImageLarge = "NoData";
    private String mMassage = "NoData";
    private String mKind = "NoData";
    private String mDate = "NoData";
    private String mTimelineId = "NoData";
    /**
     * Flag texts for IINE, UCHINOKO and OKINIIRI are stored as read and can be replaced by the
     * setters, while mNiceNumber holds the separately parsed IINE_ALL count.
     */
    private String mNice = "0";
    private int mNiceNumber = 0;
    private String mMyChild = "0";
    private String mFavorite = "0";
    private int mClassId = 0;
    /**
     * Defaults use the same "amount unit" shape as the formatted values, so views can show them
     * unchanged.
     */
    private String mCalcium = "0 mg";
    private String mCalorie = "0 Kcal";
    private String mProtein = "0 g";
    private String mSalt = "0 g";

    /**
     * Leaves every field at its default, for callers that fill nothing from JSON.
     */
    public TimeLineData() {
    }

    /**
     * Records the caller's position, then fills the remaining fields through init.
     */
    public TimeLineData(final Context context, final int index,
                        final JSONObject json) {
        mIndex = index;
        init(context, json);
    }

    public TimeLineData(final Context context, final JSONObject json) {
        init(context, json);
    }

    /**
     * Builds a lunch-menu entry whose layout is given by the caller rather than read from a kind
     * key. It reads the MAIN, SIDE, SNACK, MENU_DATE, CLASS_ID, nutrient, STAFF_NAME and image
     * keys in that order.
     */
    public TimeLineData(final Context context, int index, final JSONObject json,
                        final TimeLineLayoutEnum timeLineLayout) {
        mIndex = index;
        // Declared outside the try block so the JSONException handler can tell how far parsing
        // got; day starts as the today string and only changes once the date label has been
        // computed.
        String dateTitle = "";
        String staffName = context.getString(R.string.lunch_staff_name);
        String day = context.getString(R.string.today);
        try {
            // A poster line using the fallback staff name is set first, so something shows even if
            // STAFF_NAME is never read.
            mPostMassage = String.format(context
                    .getString(R.string.error_template), staffName);
            mTimeLineLayoutEnum = timeLineLayout;
            // The menu keys are read before MENU_DATE, so a missing MAIN, SIDE or SNACK key leaves
            // the date, nutrients and title at their defaults.
            mMassage = this.getMenu(json);
            mDate = json.getString(TimeLineData.MENU_DATE);
            final String classId = json.getString(TimeLineData.CLASS_ID);
            String calcium = json.getString(TimeLineData.CALCIUM);
            String amount = calcium;
            // A nutrient that reads back as the text "null" is shown as zero. For example, CALCIUM
            // "null" gives amount "0", which is formatted through unit_mg.
            if (calcium.equals("null")) {
                amount = "0";
            }
            mCalcium = String.format(context.getString(R.string.unit_mg), amount);
            String calorie = json.getString(TimeLineData.CALORIE);
            amount = calorie;
            if (calorie.equals("null")) {
                amount = "0";
            }
            mCalorie = String.format(context.getString(R.string.unit_kcal),
                    amount);
            String protein = json.getString(TimeLineData.PROTEIN);
            amount = protein;
            if (protein.equals("null")) {
                amount = "0";
            }
            mProtein = String.format(context.getString(R.string.unit_g), amount);
            String salt = json.getString(TimeLineData.SALT);
            amount = salt;
            if (salt.equals("null")) {
                amount = "0";
            }
            mSalt = String.format(context.getString(R.string.unit_g), amount);
            // Both labels use the date-only pattern. day becomes today, yesterday or a month/day
            // label; dateTitle becomes the relative age wrapped in time_template.
            day = this.getTitleDate(context, mDate, "yyyy-MM-dd");
            dateTitle = this.getDate(context, mDate, "yyyy-MM-dd");
            mTitle = String.format(context.getString(R.string.lunch_menu_area_title), day);
            // classId is parsed in base 10. Non-numeric text throws NumberFormatException, which
            // skips the staff name and image fields below.
            mClassId = Integer.parseInt(classId, 10);
            staffName = json.getString(TimeLineData.STAFF_NAME);
            // When STAFF_NAME is the text "null", the fallback name is put back into staffName so
            // the later post template still has a readable name.
            if (!staffName.equals("null")) {
                mPostMassage = String.format(context.getString(R.string.error_template), staffName);
            } else {
                staffName = context.getString(R.string.lunch_staff_name);
            }
            // Entries not dated today switch to post_template, which combines the age label and
            // the staff name; today's entries keep the error_template wording.
            if (!day.equals(context.getString(R.string.today))) {
                mPostMassage = String.format(context.getString(R.string.post_template), dateTitle, staffName);
            }
            // Image URLs are read last, so any earlier failure leaves them as "NoData".
            mPhotoImage00 = json.getString(TimeLineData.IMAGE_URL);
            mPhotoImageLarge = json.getString(TimeLineData.LARGE_IMAGE_URL);
        } catch (final ParseException e) {
            e.printStackTrace();
        } catch (final JSONException e) {
            e.printStackTrace();
            Log.e("JSONException", e.toString());
            // If the failure came before the date labels were computed, day still equals the today
            // string and nothing changes. If it came later, for example a missing STAFF_NAME, the
            // post template is applied with dateTitle and the fallback staff name.
            if (!day.equals(context.getString(R.string.today))) {
                mPostMassage = String.format(context.getString(R.string.post_template), dateTitle, staffName);
            }
        } catch (final NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills a general timeline entry. The kind number is read first because later branches depend
     * on the chosen layout: the image source, the menu fallback and the title format.
     */
    private void init(final Context context, final JSONObject json) {
        try {
            mKind = json.getString(TimeLineData.TIMELINE_KIND);
            // A non-numeric kind throws NumberFormatException here, leaving every later field at
            // its default.
            mTimeLineLayoutEnum = this.getTimeLineLayout(Integer.parseInt(mKind, 10));
            mTitle = json.getString(TimeLineData.TIMELINE_TITLE);
            mPhotoImage00 = json.getString(TimeLineData.TIMELINE_IMAGE1);
            mPhotoImage01 = json.getString(TimeLineData.TIMELINE_IMAGE2);
            mPhotoImage02 = json.getString(TimeLineData.TIMELINE_IMAGE3);
            mMassage = json.getString(TimeLineData.TIMELINE_BODY);
            mDate = json.getString(TimeLineData.TIMELINE_DATE);
            mTimelineId = json.getString(TimeLineData.TIMELINE_ID);
            mNice = json.getString(TimeLineData.IINE);
            mMyChild = json.getString(TimeLineData.UCHINOKO);
            mFavorite = json.getString(TimeLineData.OKINIIRI);
            mPhotoImageLarge = json.getString(TimeLineData.LARGE_IMAGE_URL);
            String calcium = json.getString(TimeLineData.CALCIUM);
            String amount = calcium;
            if (calcium.equals("null")) {
                amount = "0";
            }
            mCalcium = String.format(context.getString(R.string.unit_mg), amount);
            String calorie = json.getString(TimeLineData.CALORIE);
            amount = calorie;
            if (calorie.equals("null")) {
                amount = "0";
            }
            mCalorie = String.format(context.getString(R.string.unit_kcal),
                    amount);
            String protein = json.getString(TimeLineData.PROTEIN);
            amount = protein;
            if (protein.equals("null")) {
                amount = "0";
            }
            mProtein = String.format(context.getString(R.string.unit_g), amount);
            String salt = json.getString(TimeLineData.SALT);
            amount = salt;
            if (salt.equals("null")) {
                amount = "0";
            }
            mSalt = String.format(context.getString(R.string.unit_g), amount);
            final String name = json.getString(TimeLineData.STAFF_NAME);
            final String classId = json.getString(TimeLineData.CLASS_ID);
            // Relative age of the post, such as a day or month count, taken from the two-argument
            // getDate with DateUtil's default format.
            final String age = this.getDate(context, mDate);
            final String className = json.getString(TimeLineData.CLASS_NAME);
            // The poster line starts from error_template with the raw name, even when that name is
            // the text "null".
            mPostMassage = String.format(context.getString(R.string.error_template), name);
            // A class name other than the text "null" upgrades the poster line to post_template,
            // with age and class combined by getAge.
            if (!className.equals("null")) {
                final String ageAndClassName = this.getAge(context, className, age);
                mPostMassage = String.format(context.getString(R.string.post_template), ageAndClassName, name);
            }
            final String iineAll = json.getString(TimeLineData.IINE_ALL);
            // Parsed in base 10; a non-numeric IINE_ALL skips the layout-specific fixes and the
            // class id below.
            mNiceNumber = Integer.parseInt(iineAll, 10);
            // Only PHOTO_THREE keeps TIMELINE_IMAGE1 as the first image; every other layout
            // replaces it with IMAGE_URL.
            if (mTimeLineLayoutEnum != TimeLineLayoutEnum.PHOTO_THREE) {
                mPhotoImage00 = json.getString(TimeLineData.IMAGE_URL);
            }
            // A lunch-menu post with an empty body shows the comma-joined menu from getMenu
            // instead.
            if (mMassage.equals("") && mTimeLineLayoutEnum == TimeLineLayoutEnum.LUNCH_MENU) {
                mMassage = this.getMenu(json);
            }
            // Lunch-menu titles are rebuilt from the date label, using the full timestamp pattern
            // that init's dates carry.
            if (mTimeLineLayoutEnum == TimeLineLayoutEnum.LUNCH_MENU) {
                mTitle = String.format(context.getString(R.string.lunch_menu_area_title),
                        getTitleDate(context, mDate, "yyyy-MM-dd kk:mm:ss"));
            }
            // Parsed last, so a bad CLASS_ID leaves only mClassId at 0, with everything above
            // already set.
            mClassId = Integer.parseInt(classId, 10);
        } catch (final ParseException e) {
            e.printStackTrace();
        } catch (final JSONException e) {
            e.printStackTrace();
        } catch (final NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks one unit for the time since date. A positive year difference gives year_format.
     * Otherwise a day difference of 30 or more gives whole months; for example, 75 days gives 75 /
     * 30 = 2 months. A positive day difference below 30 gives day_format. A day difference of zero
     * or less falls through to hours, then minutes, then seconds, stopping at the first positive
     * value.
     */
    private String getDate(final Context context, final String date)
            throws ParseException {
        String dateTitle = "";
        final String now = DateFormat.format("yyyy-MM-dd kk:mm:ss",
                Calendar.getInstance()).toString();
        int number = 0;
        if (0 >= (number = DateUtil.differenceYear(now, date))) {
            if (30 <= (number = DateUtil
                    .difference(now, date, DateUtil.DAY))) {
                final int month = number / 30;
                dateTitle = String.format(context.getString(R.string.month_format),
                        month);
            } else if (0 >= number) {
                if (0 >= (number = DateUtil.difference(now, date,
                        DateUtil.HOUR))) {
                    if (0 >= (number = DateUtil.difference(now, date,
                            DateUtil.MINUTE))) {
                        number = DateUtil.difference(now, date,
                                DateUtil.SECOND);
                        dateTitle = String.format(context
                                .getString(R.string.second_format), number);
                    } else {
                        dateTitle = String.format(context
                                .getString(R.string.minute_format), number);
                    }
                } else {
                    dateTitle = String.format(context
                            .getString(R.string.time_format), number);
                }
            } else {
                dateTitle = String.format(context
                        .getString(R.string.day_format), number);
            }
        } else {
            dateTitle = String.format(context.getString(R.string.year_format), number);
        }
        // Every unit label is wrapped in time_template before it is returned.
        return String.format(context.getString(R.string.time_template), dateTitle);
    }

    /**
     * Same unit choice as the two-argument version. The current time is formatted with the
     * caller's pattern, while DateUtil receives the matching parse pattern.
     */
    private String getDate(final Context context, final String date, String dateTemple)
            throws ParseException {
        String dateTitle = "";
        final String now = DateFormat.format(dateTemple, Calendar.getInstance()).toString();
        // Only the exact full timestamp pattern maps to the HH form; any other pattern is treated
        // as date-only.
        if (dateTemple.equals("yyyy-MM-dd kk:mm:ss")) {
            dateTemple = "yyyy-MM-dd HH:mm:ss";
        } else {
            dateTemple = "yyyy-MM-dd";
        }
        int number = 0;
        if (0 >= (number = DateUtil.differenceYear(now, date, dateTemple))) {
            if (30 <= (number = DateUtil.difference(now, date, DateUtil.DAY, dateTemple))) {
                final int month = number / 30;
                dateTitle = String.format(context.getString(R.string.month_format), month);
            } else if (0 >= number) {
                if (0 >= (number = DateUtil.difference(now, date, DateUtil.HOUR, dateTemple))) {
                    if (0 >= (number = DateUtil.difference(now, date, DateUtil.MINUTE, dateTemple))) {
                        number = DateUtil.difference(now, date, DateUtil.SECOND, dateTemple);
                        dateTitle = String.format(context.getString(R.string.second_format), number);
                    } else {
                        dateTitle = String.format(context.getString(R.string.minute_format), number);
                    }
                } else {
                    dateTitle = String.format(context.getString(R.string.time_format), number);
                }
            } else {
                dateTitle = String.format(context.getString(R.string.day_format), number);
            }
        } else {
            dateTitle = String.format(context.getString(R.string.year_format), number);
        }
        return String.format(context.getString(R.string.time_template), dateTitle);
    }

    /**
     * Labels a date as today when the day difference is zero or less, yesterday when it is exactly
     * 1, and otherwise as month and day of the parsed date.
     */
    private String getTitleDate(final Context context, final String date,
                                String dateTemple) throws ParseException {
        String dateTitle = "";
        String now = DateFormat.format(dateTemple, Calendar.getInstance()).toString();
        if (dateTemple.equals("yyyy-MM-dd kk:mm:ss")) {
            dateTemple = "yyyy-MM-dd HH:mm:ss";
        } else {
            dateTemple = "yyyy-MM-dd";
        }

        final int number = DateUtil.difference(now, date, DateUtil.DAY, dateTemple);
        if (0 >= number) {
            dateTitle = context.getString(R.string.today);
        } else if (1 == number) {
            dateTitle = context.getString(R.string.yesterday);
        } else {
            final Calendar calendar = DateUtil.getCalendar(date, dateTemple);
            // Calendar.MONTH counts from zero, so a date in March gives 2 + 1 = 3 for days_format.
            dateTitle = String.format(context.getString(R.string.days_format),
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
        }
        return dateTitle;
    }

    private String getClass(final Context context, final int classId,
                            final String title) {
        String classNamed = title;
        switch (classId) {
            case 1:
                classNamed = String.format(context.getString(R.string.class_temple),
                        title, context.getString(R.string.millet_class));
                break;
            case 2:
                classNamed = String.format(context.getString(R.string.class_temple),
                        title, context.getString(R.string.lily_class));
                break;
            case 3:
                classNamed = String.format(context.getString(R.string.class_temple),
                        title, context.getString(R.string.red_beans_class));
                break;
            case 4:
                classNamed = String.format(context.getString(R.string.class_temple),
                        title, context.getString(R.string.soy_class));
                break;
            case 5:
                classNamed = String.format(context.getString(R.string.class_temple),
                        title, context.getString(R.string.wheat_class));
                break;
            case 6:
                classNamed = String.format(context.getString(R.string.class_temple),
                        title, context.getString(R.string.rice_class));
                break;
        }
        return classNamed;
    }

    /**
     * Fills age_temple with the age label first and the class name second; init passes the result
     * into post_template.
     */
    private String getAge(final Context context, final String className, final String age) {
        return String.format(context.getString(R.string.age_temple),
                age, className);
    }

    /**
     * Joins the MAIN, SIDE and SNACK texts with commas, skipping any that is empty or the text
     * "null". A missing key throws JSONException to the caller.
     */
    private String getMenu(final JSONObject json) throws JSONException {
        String menu = "";
        final String main = json.getString(TimeLineData.MAIN);
        if (!main.equals("") && !main.equals("null")) {
            menu += main + ",";
        }

        final String side = json.getString(TimeLineData.SIDE);
        if (!side.equals("") && !side.equals("null")) {
            menu += side + ",";
        }

        final String snack = json.getString(TimeLineData.SNACK);
        if (!snack.equals("") && !snack.equals("null")) {
            menu += snack;
        } else if (menu.endsWith(",")) {
            // 最後の区切りは付けない
            menu = menu.substring(0, menu.length() - 1);
        }

        return menu;
    }

    /**
     * Kinds 1 to 4 map to fixed layouts; any other number, such as 0 or 5, falls back to
     * PHOTO_MESSAGE, the same as kind 1.
     */
    private TimeLineLayoutEnum getTimeLineLayout(final int kind) {
        switch (kind) {
            case 1:
                return TimeLineLayoutEnum.PHOTO_MESSAGE;
            case 2:
                return TimeLineLayoutEnum.LUNCH_MENU;
            case 3:
                return TimeLineLayoutEnum.MESSAGE;
            case 4:
                return TimeLineLayoutEnum.PHOTO_THREE;
            default:
                return TimeLineLayoutEnum.PHOTO_MESSAGE;
        }
    }

    /**
     * The flag setters store the given text as-is; none of them changes mNiceNumber.
     */
    public void setNice(final String isNice) {
        mNice = isNice;
    }

    public void setMyChild(final String isMyChild) {
        mMyChild = isMyChild;
    }

    public void setFavorite(final String isFavorite) {
        mFavorite = isFavorite;
    }

    public int getIndex() {
        return mIndex;
    }

    public TimeLineLayoutEnum getTimeLineLayoutEnum() {
        return mTimeLineLayoutEnum;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPostMassage() {
        return mPostMassage;
    }

    public String getPhotoImage00() {
        return mPhotoImage00;
    }

    public String getPhotoImage01() {
        return mPhotoImage01;
    }

    public String getPhotoImage02() {
        return mPhotoImage02;
    }

    public String getPhotoImageLarge() {
        return mPhotoImageLarge;
    }

    public String getMassage() {
        return mMassage;
    }

    public String getTimelineId() {
        return mTimelineId;
    }

    public String getNice() {
        return mNice;
    }

    public String getMyChild() {
        return mMyChild;
    }

    public String getFavorite() {
        return mFavorite;
    }

    public int getClassId() {
        return mClassId;
    }

    public String getCalorie() {
        return mCalorie;
    }

    public String getCalcium() {
        return mCalcium;
    }

    public String getProtein() {
        return mProtein;
    }

    public String getSalt() {
        return mSalt;
    }

    public int getNiceNumber() {
        return mNiceNumber;
    }

    public String getDate() {
        return mDate;
    }
}
