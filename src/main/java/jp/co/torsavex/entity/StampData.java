package jp.co.torsavex.entity;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * スタンプリストアイテム情報クラス
 *
 */
public class StampData implements Serializable {
	/* リクエスト項目 */
	/** 現在時間 */
	public static final String CURRENT_TIME 				= "CURRENT_TIME"; 	// 現在時間
	/** スタンプ 開始時間 */
	public static final String STAMP_START_DATE   = "STAMP_START_DATE"; // スタンプ開始時間
	/** スタンプ終了時間 */
	public static final String STAMP_END_DATE 		= "STAMP_END_DATE"; // スタンプ終了時間
	/** 予約開始時間 */
	public static final String RESERVATION_START_DATE   = "RESERVATION_START_DATE"; // 予約開始時間
	/** 予約終了時間 */
	public static final String RESERVATION_END_DATE 		= "RESERVATION_END_DATE"; // 予約終了時間
	/** スタンプ開始フラグ */
	public static final String STAMP_START_FLG 		= "STAMP_START_FLG"; // スタンプ開始フラグ
	/** スタンプ終了フラグ */
	public static final String STAMP_END_FLG 		= "STAMP_END_FLG"; // スタンプ終了フラグ
	/** エラーメッセージ */
	public static final String ERR_MSG 				= "ERR_MSG"; 			// エラーメッセージ

	/** 現在時間 */
	private String mCurrentTime;
	/** スタンプ開始時間 */
	private String mStampStartDate = null;
	/** スタンプ終了時間 */
	private String mStampEndDate = null;
	/** 予約開始時間 */
	private String mReservationStartDate = null;
	/** 予約終了時間 */
	private String mReservationEndDate = null;
	/** スタンプ開始フラグ */
	private int mStampStartFlg;
	/** スタンプ終了フラグ */
	private int mStampEndFlg;
	/** エラーメッセージ */
	private String mErrMsg = null;

	/**
	 * No constructor here sets mIndex, so getIndex always returns 0.
	 */
	private int mIndex = 0;

	/**
	 * コンストラクタ
	 */
	public StampData() {
	}


	/**
	 * A missing or JSON-null key leaves a string null or a flag 0. If getInt cannot read a flag it
	 * throws, and that flag and the later flag keep their defaults; the error message is read
	 * before them, so it is kept.
	 */
	public StampData(JSONObject json) {
		try {
			// The current time falls back to "" rather than null, unlike the other text fields.
			mCurrentTime					= !json.isNull(CURRENT_TIME) 		? json.getString(CURRENT_TIME) : "";
			mStampStartDate				= !json.isNull(STAMP_START_DATE) ? json.getString(STAMP_START_DATE) : null;
			mStampEndDate					= !json.isNull(STAMP_END_DATE) 		? json.getString(STAMP_END_DATE) : null;
			mReservationStartDate			= !json.isNull(RESERVATION_START_DATE) ? json.getString(RESERVATION_START_DATE) : null;
			mReservationEndDate				= !json.isNull(RESERVATION_END_DATE) ? json.getString(RESERVATION_END_DATE) : null;
			mErrMsg							= !json.isNull(ERR_MSG) 			? json.getString(ERR_MSG) : null;
			mStampStartFlg					= !json.isNull(STAMP_START_FLG) 	? json.getInt(STAMP_START_FLG) : 0;
			mStampEndFlg					= !json.isNull(STAMP_END_FLG) 		? json.getInt(STAMP_END_FLG) : 0;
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
	 * 現在時間を返す
	 */
	public String getCurrentTime() {
		return mCurrentTime;
	}

	/**
	 * スタンプ開始時間を返す
	 */
	public String getStampStartDate() {
		// Absent and empty values both come back as null.
		return TextUtils.isEmpty(mStampStartDate) ? null : mStampStartDate;
	}

	/**
	 * スタンプ終了時間を返す
	 */
	public String getStampEndDate() {
		return TextUtils.isEmpty(mStampEndDate) ? null : mStampEndDate;
	}

	/**
	 * 予約開始時間を返す
	 */
	public String getReservationStartDate() {
		return TextUtils.isEmpty(mReservationStartDate) ? null : mReservationStartDate;
	}

	/**
	 * 予約終了時間を返す
	 */
	public String getReservationEndDate() {
		return TextUtils.isEmpty(mReservationEndDate) ? null : mReservationEndDate;
	}

	/**
	 * スタンプ開始フラグ
	 */
	public int getStampStartFlg() {
		return mStampStartFlg;
	}
	/**
	 * スタンプ終了フラグ
	 */
	public int getStampEndFlg() {
		return mStampEndFlg;
	}
	/**
	 * エラーメッセージを返す
	 */
	public String getErrMsg() {
		// An empty error message is reported as null, so a null check alone means no error.
		return TextUtils.isEmpty(mErrMsg) ? null : mErrMsg;
	}
}
