/*
 * Builds a child's profile from a JSON object, turning the blood-type and gender codes into
 * localized strings through the passed Context. It also reads the last recorded chest, head,
 * height and weight as floats. Both constructors set the birthday to the current time and then run
 * init, which reads the keys in a fixed order. The first failing key ends parsing, so every field
 * after it keeps its default. Only the index constructor sets mIndex.
 */
package jp.co.torsavex.entity;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;

import jp.co.torsavex.R;
import jp.co.torsavex.util.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PupilData implements Serializable {

	// お子様の情報項目
	public static final String NAME 		  = "NAME"; // 名前
	public static final String BIRTHDAY 	  = "BIRTHDAY"; // 生年月日
	public static final String BLOOD_TYPE 	  = "BLOOD_TYPE"; // 血液型
	public static final String GENDER 		  = "GENDER"; // 性別
	public static final String ANAMNESIS 	  = "ANAMNESIS"; // アレルギー
	public static final String PERINATAL 	  = "PERINATAL"; // 周産期情報
	public static final String PREVENTT 	  = "PREVENTT"; // 予防接種
	public static final String REC_CHEST 	  = "REC_CHEST"; // 胸囲(前回成長データ）
	public static final String REC_HEAD 	  = "REC_HEAD"; // 頭囲(前回成長データ）
	public static final String REC_HEIGHT 	  = "REC_HEIGHT"; // 身長(前回成長データ）
	public static final String REC_WEIGHT 	  = "REC_WAIGHT"; // 体重(前回成長データ）
	public static final String REMARK 		  = "REMARK"; // 備考
	public static final String IMAGE_ID 	  = "IMAGE_ID"; // 画像ID
	public static final String IMAGE_URL 	  = "IMAGE_URL"; // 画像URL
	public static final String USER_ID 	      = "USER_ID"; // ユーザーID
	public static final String PUPIL_ID 	  = "PUPIL_ID"; // 児童ID
	public static final String PUPIL_NAME 	  = "PUPIL_NAME"; // 名前
	public static final String BARCODE 	      = "BARCODE"; // バーコードID
	public static final String CLASS_ID 	  = "CLASS_ID"; // クラスID
	public static final String BRANCH_ID 	  = "BRANCH_ID"; // 教室ID
	public static final String BRANCH_NAME    = "BRANCH_NAME"; //教室名
	public static final String PUPIL 		  = "PUPIL"; // 児童情報
	public static final String FAMILY_ID 	  = "FAMIRY_ID"; // ファミリーID

	private int mIndex = 0;
	private String mName 	  	  = "NoData"; // 名前
	/**
	 * Starts as the construction time and keeps it if the birthday cannot be parsed.
	 */
	private Calendar mBirthDay;       // 生年月日
	private String mBloodType 	  = "NoData"; // 血液型
	private String mGender 		  = "NoData"; // 性別
	private String mAnamnesis 	  = "NoData"; // アレルギー
	private float mRecChest         = 0;                // 胸囲(前回成長データ）
	private float mRecHead          = 0;                // 頭囲(前回成長データ）
	private float mRecHeight        = 0;                // 身長(前回成長データ）
	private float mRecWeight        = 0;                // 体重(前回成長データ）
	private String mImageUrl 	  = "NoData"; // 画像URL
	private String mPupilId 	  = "NoData"; // 児童ID
	/**
	 * Has no default, so it stays null if init stops before PUPIL_NAME is read; the same holds for
	 * mBranchName.
	 */
	private String mPupilName;    // 名前
	private String mBarcode 	  = "NoData"; // バーコードID
	private String mClassId 	  = "NoData"; // クラスID
	private String mBranchId 	  = "NoData"; // 教室ID
	private String mBranchName;   //教室名

	public PupilData(int index, JSONObject jsonData, Context context) {
		mBirthDay = Calendar.getInstance();
		mIndex = index;
		init(jsonData, context);
	}
	public PupilData(JSONObject jsonData, Context context) {
		mBirthDay = Calendar.getInstance();
		init(jsonData, context);
	}

	private void init(JSONObject jsonData, Context context) {
		try {
			this.mName 	    = jsonData.getString(PupilData.NAME);
			// A birthday that DateUtil cannot parse as yyyy-MM-dd throws ParseException, which is
			// caught, leaving every later field at its default.
			this.mBirthDay  = DateUtil.getCalendar(jsonData.getString(PupilData.BIRTHDAY), "yyyy-MM-dd");
			// bloodType and gender parse their codes with Integer.parseInt, so a non-numeric code
			// throws NumberFormatException here and stops the rest of init.
			this.mBloodType = bloodType(jsonData.getString(PupilData.BLOOD_TYPE), context);
			this.mGender    = gender(jsonData.getString(PupilData.GENDER), context);
			this.mAnamnesis = jsonData.getString(PupilData.ANAMNESIS);
			// A JSON null comes back from getString as the text "null"; that and "NoData" both
			// become the localized none text.
			if (this.mAnamnesis.equals("null") || this.mAnamnesis.equals("NoData"))
			    this.mAnamnesis = context.getString(R.string.none);
			this.mPupilId   = jsonData.getString(PupilData.PUPIL_ID);
			this.mPupilName   = jsonData.getString(PupilData.PUPIL_NAME);
			// A JSON-null name is kept as an empty string instead of the text "null".
			if (this.mPupilName.equals("null"))
			    this.mPupilName = "";

			this.mBarcode   = jsonData.getString(PupilData.BARCODE);
			this.mClassId   = jsonData.getString(PupilData.CLASS_ID);
			this.mBranchId   = jsonData.getString(PupilData.BRANCH_ID);
			this.mBranchName   = jsonData.getString(PupilData.BRANCH_NAME);
			// A JSON-null branch name is likewise turned into an empty string.
			if (this.mBranchName.equals("null"))
			    this.mBranchName = "";

			this.mImageUrl = jsonData.getString(PupilData.IMAGE_URL);
			// Only the chest value tolerates a missing or JSON-null key, by parsing "0". The head,
			// height and weight need the key and a numeric value, or init ends with that value and
			// the ones after it left at 0.
			this.mRecChest = Float.parseFloat(!jsonData.isNull(REC_CHEST) ? jsonData.getString(REC_CHEST) : "0");
			this.mRecHead   = Float.parseFloat(jsonData.getString(PupilData.REC_HEAD));
			this.mRecHeight = Float.parseFloat(jsonData.getString(PupilData.REC_HEIGHT));
			this.mRecWeight = Float.parseFloat(jsonData.getString(PupilData.REC_WEIGHT));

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
	 * Maps the numeric blood-type code to a string resource: 1 to 4 are A, B, O and AB, 5 to 8 are
	 * the Rh+ forms, and 99 is unknown. Both 0 and any unlisted number fall back to type O. For
	 * example, "6" gives blood_type_b_rh.
	 */
	private String bloodType(String key, Context context) {

		String ret = context.getString(R.string.blood_type_o);

		int num = Integer.parseInt(key, 10);
		// 1:A型　2:B型　3:O型　4:AB型　5:A型Rh+　6:B型Rh+　7:O型Rh+　8:AB型Rh+　99:不明
		switch(num) {
			case 0  : ret = context.getString(R.string.blood_type_o); break;
			case 1  : ret = context.getString(R.string.blood_type_a); break;
			case 2  : ret = context.getString(R.string.blood_type_b); break;
			case 3  : ret = context.getString(R.string.blood_type_o); break;
			case 4  : ret = context.getString(R.string.blood_type_ab); break;
			case 5  : ret = context.getString(R.string.blood_type_a_rh); break;
			case 6  : ret = context.getString(R.string.blood_type_b_rh); break;
			case 7  : ret = context.getString(R.string.blood_type_o_rh); break;
			case 8  : ret = context.getString(R.string.blood_type_ab_rh); break;
			case 99 : ret = context.getString(R.string.blood_type_unknown); break;
			default: ret = context.getString(R.string.blood_type_o); break;
		}

		return ret;
	}

	/**
	 * Maps 1 to the boy text and 2 to the girl text; any other number gives the unknown-gender
	 * text.
	 */
	private String gender(String key, Context context) {

		String ret = context.getString(R.string.unknown_gender);

		int num = Integer.parseInt(key, 10);
		switch(num) {
			case 1  : ret = context.getString(R.string.boy_gender); break;
			case 2  : ret = context.getString(R.string.girl_gender); break;
			default: ret = context.getString(R.string.unknown_gender); break;
		}

		return ret;
	}

	public int getIndex() {
		return mIndex;
	}

	public String getName() {
		return mName;
	}
	/**
	 * Returns the stored Calendar itself, so changes a caller makes to it show up in this object.
	 */
	public Calendar getBirthDay() {
		return mBirthDay;
	}

	public String getBloodType() {
		return mBloodType;
	}

	public String getGender() {
		return mGender;
	}
	public String getAnamnesis() {
		return mAnamnesis;
	}
	public float getRecChest() {
		return mRecChest;
	}
	public float getRecHead() {
		return mRecHead;
	}
	public float getRecHeight() {
		return mRecHeight;
	}
	public float getRecWeight() {
		return mRecWeight;
	}
	public String getImageUrl() {
		return mImageUrl;
	}
	public String getPupilId() {
		return mPupilId;
	}
	public String getPupilName() {
		return mPupilName;
	}
	public String getBarcode() {
		return mBarcode;
	}
	public String getClassId() {
		return mClassId;
	}
	public String getBranchId() {
		return mBranchId;
	}
	public String getBranchName() {
		return mBranchName;
	}

}
