/*
 * Holds one reservation list entry parsed from a JSON object: a date, a message, a reservation
 * start and end, and four integer flags for general, snack, lunch and supper reservation times.
 * Strings default to null and flags to 0 when their key is missing or JSON-null. The start and end
 * getters turn an empty string into null, so callers need only a null check.
 */
package jp.co.torsavex.entity;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 予約登録リストアイテム情報クラス
 *
 */
public class ReservationData implements Serializable {
	/* リクエスト項目 */
	/** 日付 */
	public static final String DATE 					= "DATE"; 				// 日付
	/** メッセージ */
	public static final String MESSAGE 					= "MESSAGE"; 			// メッセージ
	/** 予約時間用フラグ */
	public static final String RESERVATION_FLAG 		= "RESERVATION_FLAG"; 	// 予約時間用フラグ
	/** 予約開始時間 */
	public static final String RESERVATION_START_DATE   = "RESERVATION_START_DATE"; 	// 予約開始時間
	/** 予約終了時間 */
	public static final String RESERVATION_END_DATE 	= "RESERVATION_END_DATE"; 		// 予約終了時間
	/** スナック予約時間用フラグ */
	public static final String RESV_SNACK_CK 			= "RESV_SNACK_CK"; 		// スナック予約時間用フラグ
	/** ランチ予約時間用フラグ */
	public static final String RESV_LUNCH_CK 			= "RESV_LUNCH_CK"; 		// ランチ予約時間用フラグ
	/** 夕食予約時間用フラグ */
	public static final String RESV_SUPPER_CK 			= "RESV_SUPPER_CK"; 	// 夕食予約時間用フラグ

	/** 日付 */
	private String mDate = null;
	/** メッセージ */
	private String mMessage ;
	/** 予約開始日付 */
	private String mReservationStartDate = null;
	/** 予約終了日付 */
	private String mReservationEndDate = null;
	/** 予約時間用フラグ */
	private int mReservationFlg;
	/** スナック予約時間用フラグ */
	private int mResvSnackCk;
	/** ランチ予約時間用フラグ */
	private int mResvLunchCk;
	/** 夕食予約時間用フラグ */
	private int mResvSupperCk;

	private int mIndex = 0;

	/**
	 * コンストラクタ
	 */
	public ReservationData() {
	}


	/**
	 * Strings are read before flags. getInt accepts a number or a numeric string; anything else
	 * throws JSONException, which is caught, so that flag and the flags after it stay 0 while the
	 * strings already read are kept. For example, a RESV_LUNCH_CK of "yes" leaves both lunch and
	 * supper at 0.
	 */
	public ReservationData(JSONObject json) {
		try {
			// isNull is true for both an absent key and an explicit JSON null, so either case
			// yields null or 0.
			mDate							= !json.isNull(DATE) 				? json.getString(DATE) : null;
			mMessage						= !json.isNull(MESSAGE) 			? json.getString(MESSAGE) : null;
			mReservationStartDate			= !json.isNull(RESERVATION_START_DATE) ? json.getString(RESERVATION_START_DATE) : null;
			mReservationEndDate				= !json.isNull(RESERVATION_END_DATE) ? json.getString(RESERVATION_END_DATE) : null;
			mReservationFlg					= !json.isNull(RESERVATION_FLAG) 	? json.getInt(RESERVATION_FLAG) : 0;
			mResvSnackCk					= !json.isNull(RESV_SNACK_CK) 	 	? json.getInt(RESV_SNACK_CK) : 0;
			mResvLunchCk					= !json.isNull(RESV_LUNCH_CK) 		? json.getInt(RESV_LUNCH_CK) : 0;
			mResvSupperCk					= !json.isNull(RESV_SUPPER_CK) 		? json.getInt(RESV_SUPPER_CK) : 0;

		}catch (JSONException e) {
			e.printStackTrace();
			Log.e("JSONException", e.toString());
		} catch (NumberFormatException e) {
            e.printStackTrace();
        }
	}

	public int getIndex() {
		return mIndex;
	}

	/**
	 * 日付を返す
	 */
	public String getDate() {
		return mDate;
	}

	/**
	 * メッセージを返す
	 */
	public String getMessage() {
		return mMessage;
	}

	/**
	 * 予約開始日付を返す
	 */
	public String getReservationStartDate() {
		// An empty string is returned as null, while any non-empty text is returned unchanged;
		// getReservationEndDate does the same.
		return TextUtils.isEmpty(mReservationStartDate) ? null : mReservationStartDate;
	}

	/**
	 * 予約終了日付を返す
	 */
	public String getReservationEndDate() {
		return TextUtils.isEmpty(mReservationEndDate) ? null : mReservationEndDate;
	}

	/**
	 * 予約時間フラグを返す
	 */
	public int getReservationFlg() {
		return mReservationFlg;
	}
	/**
	 * スナック予約時間フラグを返す
	 */
	public int getResvSnackCk() {
		return mResvSnackCk;
	}
	/**
	 * ランチ予約時間フラグを返す
	 */
	public int getmResvLunchCk() {
		return mResvLunchCk;
	}
	/**
	 * 夕食予約時間フラグを返す
	 */
	public int getmResvSupperCk() {
		return mResvSupperCk;
	}
}
