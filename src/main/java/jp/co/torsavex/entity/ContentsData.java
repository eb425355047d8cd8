/*
 * Builds one photo or album entry from a server JSON object. Which keys are read depends on the
 * AlbumListKindEnum passed in. A JSONException or ParseException is caught, so fields after the
 * failing key keep their "NoData", "0" or null defaults. getExpiredDate turns the stored expiry
 * timestamp into a display date each time it is called.
 */
package jp.co.torsavex.entity;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.torsavex.R;
import jp.co.torsavex.enums.AlbumListKindEnum;
import jp.co.torsavex.util.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentsData implements Serializable {

    public static final String TITLE = "TITLE";
    public static final String IMAGE_URL = "IMAGE_URL";
    public static final String FULLSIZE_IMAGE_URL = "FULLSIZE_IMAGE_URL";
    public static final String ALBUM_TITLE = "ALBUM_TITLE";
    public static final String BRANCH_ID = "BRANCH_ID";
    public static final String EXPIRE_DATE = "EXPIRE_DATE";
    public static final String IS_PURCHASED = "IS_PURCHASED";
    public static final String IMAGE_ID = "IMAGE_ID";
    public static final String ALBUM_GROUP = "ALBUM_GROUP";
    public static final String CREATE_DATE = "CREATE_DATE";
    public static final String STATUS = "STATUS";
    public static final String CLASS_ID = "CLASS_ID";
    public static final String LARGE_IMAGE_URL = "LARGE_IMAGE_URL";
    public static final String OKINIIRI = "OKINIIRI";
    public static final String UCHINOKO = "UCHINOKO";
    public static final String IS_OPEN = "IS_OPEN";
    public static final String ALBUM_ID = "ALBUM_ID";
    public static final String DATE = "DATE";
    public static final String IS_CHANGE = "IS_CHANGE";
    public static final String IMAGE_DATETIME = "IMAGE_DATETIME";
    public static final String START_DATE = "START_DATE";
    public static final String END_DATE= "END_DATE";


    /**
     * Only the index-taking constructor sets this; the other leaves 0.
     */
    private int mIndex = 0;

    private AlbumListKindEnum mAlbumListKindEnum = AlbumListKindEnum.ONE;

    //タイトル
    private String mTitle = "NoData";
    //日時
    private String mDate = "NoData";
    //写真URL
    private String mImageUrl = "NoData";
    private String mLargeImageUrl = "NoData";
    private String mFullsizeImageUrl = "NoData";
    //写真ID
    private String mImageId = "NoData";
    //アルバムTITLE
    private String mAlbumTitle = "NoData";
    //0:まだ購入されていない 1:すでに購入されている
    private String mIsPurchased = "NoData";
    /**
     * null means no expiry; it stays null when EXPIRE_DATE is missing or JSON null.
     */
    private String mExpiredDate = null;
    //プリント情報
    private String mAlbumGroup = "NoData";
    //ブロブボタン
    private String mMyChild = "0";
    private String mFavorite = "0";
    private String mCart = "0";

    /**
     * Both constructors share init; they differ only in whether mIndex is set.
     */
    public ContentsData(final int index, final Context context, final JSONObject jsonObject, final AlbumListKindEnum albumListKindEnum) {
        mIndex = index;

        init(context, jsonObject, albumListKindEnum);
    }

    public ContentsData(final Context context, final JSONObject jsonObject, final AlbumListKindEnum albumListKindEnum) {
        init(context, jsonObject, albumListKindEnum);
    }


    public String getIsPurchased() {
        return mIsPurchased;
    }

    public String getmAlbumTitle() {
        return mAlbumTitle;
    }

    private void init(final Context context, final JSONObject jsonObject, final AlbumListKindEnum albumListKindEnum) {
        try {
            mAlbumListKindEnum = albumListKindEnum;
            // The three image URLs are read for every kind, before the kind-specific keys.
            mImageUrl = jsonObject.getString(IMAGE_URL);
            mLargeImageUrl = jsonObject.getString(LARGE_IMAGE_URL);
            mFullsizeImageUrl = jsonObject.getString(FULLSIZE_IMAGE_URL);
            // ONE and SECOND read the album group and TITLE; every other kind reads the purchase
            // status, the datetime and ALBUM_TITLE.
            if (mAlbumListKindEnum == AlbumListKindEnum.ONE || mAlbumListKindEnum == AlbumListKindEnum.SECOND) {
                mAlbumGroup = jsonObject.getString(ALBUM_GROUP);
                mTitle = jsonObject.getString(TITLE);
                // The JSON null arrives as the text "null" and is replaced by the
                // photo_default_title resource.
                if (mTitle == null || "null".equals(mTitle)) {
                    mTitle = context.getResources().getString(R.string.photo_default_title);
                }
                mDate = jsonObject.getString(IMAGE_DATETIME);
            } else {
                mIsPurchased = jsonObject.getString(IS_PURCHASED);
                mDate = jsonObject.getString(IMAGE_DATETIME);
                // 日時の形式を検証する（不正な場合は ParseException）
                DateUtil.getCalendar(mDate, "yyyy-MM-dd HH:mm:ss");
                mTitle = jsonObject.getString(ALBUM_TITLE);

                //タイトルが無い場合は既定のタイトルにする
                if (mTitle == null || "null".equals(mTitle)) {
                    mTitle = context.getResources().getString(R.string.photo_default_title);
                }
            }
            // Every kind but ONE reads these, so SECOND reads both the album group and the flags.
            if (mAlbumListKindEnum != AlbumListKindEnum.ONE) {
                mMyChild = jsonObject.getString(UCHINOKO);
                mFavorite = jsonObject.getString(OKINIIRI);
                mImageId = jsonObject.getString(IMAGE_ID);
            }

            // isNull is true for a missing key as well as a JSON null, so either case leaves
            // mExpiredDate null.
            if (!jsonObject.isNull(EXPIRE_DATE)) {
                mExpiredDate = jsonObject.getString(EXPIRE_DATE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("JSONException", e.toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public int getIndex() {
        return mIndex;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDate() {
        return mDate;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getLargeImageUrl() {
        return mLargeImageUrl;
    }

    public String getFullsizeImageUrl() {
        return mFullsizeImageUrl;
    }

    public String getAlbumGroup() {
        return mAlbumGroup;
    }

    public String getImageId() {
        return mImageId;
    }

    public String getMyChild() {
        return mMyChild;
    }

    public String getFavorite() {
        return mFavorite;
    }

    public String getCart() {
        return mCart;
    }

    /**
     * Returns null for no expiry or for the all-zero timestamp; otherwise SimpleDateFormat.parse
     * reads only the leading yyyy-MM-dd part, ignoring the trailing time, and the result is
     * reformatted as yyyy年MM月dd日.
     */
    public String getExpiredDate() {
        if (mExpiredDate == null) {
            return null;
        }

        if (mExpiredDate.equals("0000-00-00 00:00:00")) {
            return null;
        }

        SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date inTime = null;
        try {
            inTime = inFormat.parse(mExpiredDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat outFormat = new SimpleDateFormat("yyyy年MM月dd日");
        return outFormat.format(inTime);
    }
}
