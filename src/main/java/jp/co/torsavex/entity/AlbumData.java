/*
 * Builds one album list entry from a JSON object, and the AlbumListKindEnum passed to the
 * constructor decides which keys init reads. ONE and SECOND read the group and the title, and
 * parse DATE from yyyy-MM-dd into both a Date and a yyyy年MM月dd日 string; they also keep the
 * optional END_DATE. Other kinds take the date from IMAGE_DATETIME and build the title from the
 * date_format string resource. Every kind except ONE also reads the purchase, own-child, favorite
 * and image-id values. A JSON or parse error stops init at the failing step, so later fields keep
 * their defaults.
 */
package jp.co.torsavex.entity;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.co.torsavex.R;
import jp.co.torsavex.enums.AlbumListKindEnum;
import jp.co.torsavex.util.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アルバムのデータ
 */
public class AlbumData implements Serializable {
	public final static String ALBUM_ID = "ALBUM_ID";// アルバムのID
	public final static String TITLE = "TITLE";// タイトル
	public final static String ALBUM_TITLE = "ALBUM_TITLE";// アルバムのタイトル
	public final static String BRANCH_ID = "BRANCH_ID";// 教室別のID
	public final static String CLASS_ID = "CLASS_ID";// クラス別のID
	public final static String DATE = "DATE";// 日付
	public final static String IS_OPEN = "IS_OPEN";// 写真に子供が映っているかどうか
	public final static String START_DATE = "START_DATE";// 開始日付
	public final static String END_DATE = "END_DATE";// 終了日付
	public final static String CREATE_DATE = "CREATE_DATE";// 登録日時
	public final static String IS_CHANGE = "IS_CHANGE";// 変更済みフラグ
	public final static String STATUS = "STATUS";// ステータス
	public final static String IMAGE_ID = "IMAGE_ID";// 画像のID
	public final static String IMAGE_URL = "IMAGE_URL";// 画像のURL
	public final static String LARGE_IMAGE_URL = "LARGE_IMAGE_URL";// 画像のURL
	public final static String ALBUM_GROUP = "ALBUM_GROUP";// アルバムのグループ
	public final static String UCHINOKO = "UCHINOKO";// 自分の子画像かどうか
	public final static String OKINIIRI = "OKINIIRI";// お気に入りかどうか
	public final static String BUY_FLG = "BUY_FLG";// 購入済みかどうか
	public final static String IMAGE_DATETIME = "IMAGE_DATETIME";// 画像の登録日
	public final static String OLDDATE = "OLDDATE";// 一枚アルバムの日付時間
	public final static String IMAGE_CNT = "IMAGE_CNT";// 画像アルバムの画像枚数

	/**
	 * Only the four-argument constructor sets this; the three-argument one leaves it at 0.
	 */
	private int mIndex = 0; // 再利用する時に使用するindex

	/**
	 * Overwritten at the start of init, so the default matters only if nothing else runs.
	 */
	private AlbumListKindEnum mAlbumListKindEnum = AlbumListKindEnum.ONE; // アルバムの種別
	private String mTitle = "NoData";// タイトル
	private String mDate = "NoData";// 日付
	/**
	 * Set only for ONE and SECOND, and only after DATE both parses and reformats; otherwise it
	 * stays null.
	 */
	private Date mOldDate = null;// 日付
	/**
	 * Holds the raw END_DATE text, still in yyyy-MM-dd form; getExpiredDate reformats it on each
	 * call.
	 */
	private String mExpiredDate = null;// 有効期限
	private String mImageUrl = "NoData";// 画像のURL
	private String mLargeImageUrl = "NoData";// 画像のURL大
	private String mImageId = "NoData";// 画像のID
	private String mAlbumGroup = "NoData";// アルバムグループ

	private String mMyChild = "0";// 自分の子画像かどうか 1:自分の子画像 0:自分の子画像ではない
	private String mFavorite = "0";// お気に入りかどうか 1:お気に入りに入れる 0:お気に入りに入れない
	private String mCart = "0";// カートに入れているかどうか 1:カートに入れている 0:カートに入れていない
	private String mBuyFlg = "0";// 1:購入済み 0:未購入
	private String mImageCnt = "0"; //画像の枚数

	public AlbumData(int pIndex, Context pContext, JSONObject pJson,
			AlbumListKindEnum pAlbumListKindEnum) {
		this.mIndex = pIndex;
		init(pContext, pJson, pAlbumListKindEnum);
	}

	public AlbumData(Context pContext, JSONObject pJson,
			AlbumListKindEnum pAlbumListKindEnum) {
		init(pContext, pJson, pAlbumListKindEnum);
	}
	
	

	public String getmImageCnt() {
		return mImageCnt;
	}

	public void setmImageCnt(String mImageCnt) {
		this.mImageCnt = mImageCnt;
	}

	public String getmBuyFlg() {
		return mBuyFlg;
	}

	/**
	 * IMAGE_URL is read with getString before any kind-specific key, so if it is missing a
	 * JSONException leaves every later field at its default.
	 */
	private void init(Context pContext, JSONObject pJson,
			AlbumListKindEnum pAlbumListKindEnum) {
		try {
			this.mAlbumListKindEnum = pAlbumListKindEnum;
			this.mImageUrl = pJson.getString(IMAGE_URL);
			// isNull is true both for an absent key and for an explicit JSON null, and in either
			// case the large URL stays "NoData".
			if (!pJson.isNull(LARGE_IMAGE_URL)) {
				this.mLargeImageUrl = pJson.getString(LARGE_IMAGE_URL);
			}
			// アルバムタイトル取得先
			// /1.同じアルバムの年月日 2.一枚のアルバムのタイトル
			// 日付取得先
			// /1.1枚のアルバム同士の日付 2.マイページよりとってきた日付
			// 画像取得先
			// /各アルバムのurl
			if (this.mAlbumListKindEnum == AlbumListKindEnum.ONE || this.mAlbumListKindEnum == AlbumListKindEnum.SECOND) {
				this.mAlbumGroup = pJson.getString(ALBUM_GROUP);
				this.mTitle = pJson.getString(TITLE);
				this.mDate = pJson.getString(DATE);
				// DATE arrives as yyyy-MM-dd, is parsed to a Date, and is then rendered with a
				// second pattern as yyyy年MM月dd日 for display.
				SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date resultOldDate = sdFormat.parse(this.mDate);
				sdFormat = new SimpleDateFormat("yyyy年MM月dd日");
				String resultDate = sdFormat.format(resultOldDate);
				// These two assignments come after the parse and the format, so a ParseException
				// leaves mDate holding the raw JSON text and mOldDate null.
				this.mOldDate = resultOldDate;
				this.mDate = resultDate;
				
				if(this.mAlbumListKindEnum == AlbumListKindEnum.ONE){
					// Only ONE reads IMAGE_CNT; SECOND keeps the default "0".
					this.mImageCnt = pJson.getString(IMAGE_CNT);
				}


				// When END_DATE is absent or JSON null, the expiry is null, and getExpiredDate
				// then returns null.
				if (!pJson.isNull(END_DATE)) {
					this.mExpiredDate = pJson.getString(END_DATE);
				} else {
					this.mExpiredDate = null;
				}
			} else {
				// For these kinds mDate keeps the raw IMAGE_DATETIME text unchanged, and only the
				// title is derived from it.
				this.mDate = pJson.getString(IMAGE_DATETIME);
				Calendar cal = DateUtil.getCalendar(this.mDate,
						"yyyy-MM-dd HH:mm:ss");
				// Calendar.MONTH is zero-based, so a stored month index of 3 becomes 4 here; year,
				// month and day go into the date_format resource as integers.
				this.mTitle = String.format(
						pContext.getString(R.string.date_format),
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
						cal.get(Calendar.DAY_OF_MONTH));
			}

			// 一枚のアルバム以外
			if (this.mAlbumListKindEnum != AlbumListKindEnum.ONE) {
				this.mBuyFlg = pJson.getString(BUY_FLG);
				this.mMyChild = pJson.getString(UCHINOKO);
				this.mFavorite = pJson.getString(OKINIIRI);
				this.mImageId = pJson.getString(IMAGE_ID);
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

	public Date getOldDate() {
		return mOldDate;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public String getLargeImageUrl() {
		return mLargeImageUrl;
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
	 * 有効期限取得
	 */
	public String getExpiredDate() {
		// Returns null both when no expiry was stored and when the stored value is the literal
		// "0000-00-00"; otherwise it parses yyyy-MM-dd and returns yyyy年MM月dd日.
		String resultDate = "";
		// 有効期限が取得できない場合
		if (this.mExpiredDate == null)
			return null;

		// 有効期限が取得できるが日付が"0000-00-00"の場合
		if (this.mExpiredDate.equals("0000-00-00"))
			return null;

		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = sdFormat.parse(this.mExpiredDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		sdFormat = new SimpleDateFormat("yyyy年MM月dd日");
		resultDate = sdFormat.format(date);
		return resultDate;
	}
}
