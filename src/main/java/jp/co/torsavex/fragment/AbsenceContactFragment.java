/*
 * Absence-contact screen. When its views are ready it requests the pupil's scheduled attendance
 * days and fills a date spinner from the reply, keeping the matching Calendar objects in
 * mCalendars at the same indexes. A section spinner switches between the sick-leave and
 * family-reason panels, and the header right button posts one of two message queries built from
 * the chosen date and the spinner positions. A successful post, the header left button and the
 * back key all restore the contact header, refresh the parent ContactFragment for mDisplayDay and
 * pop this child fragment. mPreference supplies the default query and pupil id for every request.
 */
package jp.co.torsavex.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.torsavex.R;
import jp.co.torsavex.apis.ConnectionApi;
import jp.co.torsavex.enums.ContactEnum;
import jp.co.torsavex.enums.ContactKindEnum;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.util.ApiUtil;
import jp.co.torsavex.util.DateUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbsenceContactFragment extends BasisFragment {
	
	/**
	 * Date that the parent ContactFragment redraws when this screen closes. It holds the current
	 * time unless a fragment argument replaces it.
	 */
	@FragmentArg
	Calendar mDisplayDay = Calendar.getInstance();
	@ViewById(R.id.absenceDateSpinner)
	Spinner mAbsenceDateSpinner;
	@ViewById(R.id.sectionSpinner)
	Spinner mSectionSpinner;
	@ViewById(R.id.diarrheaSpinner)
	Spinner mDiarrheaSpinner;
	@ViewById(R.id.vomitingSpinner)
	Spinner mVomitingSpinner;
	@ViewById(R.id.infectionCureProofSpinner)
	Spinner mInfectionCureProofSpinner;
	@ViewById(R.id.infectionNotCureProofSpinner)
	Spinner mInfectionNotCureProofSpinner;
	@ViewById(R.id.domesticConvenienceSpinner)
	Spinner mDomesticConvenienceSpinner;
	@ViewById(R.id.sickLeave)
	View mSickLeave;
	@ViewById(R.id.domesticConvenience)
	View mDomesticConvenience;
	
	/** 登校予定の日付リスト */
	ArrayList<Calendar> mCalendars = new ArrayList<Calendar>();
	
	/**
	 * 初期処理
	 */
	@AfterViews
	protected void afterViews() {
		// リスナー登録
		mSectionSpinner.setOnItemSelectedListener(this.mOnItemSelectedListener);
		// 登校予定日カレンダー取得
		new ConnectionApi(getContext(), mConnectionApiCallback).execute(String.format(ApiUtil.GET_RESERVATION_CALENDAR, ApiUtil.getDefaultQuery(mPreference), mPreference.pupilId().get()));
	}
	
	/**
	 * Closes the screen by the same steps as backKey. The header is switched back to CONTACT
	 * first. If the parent is not a ContactFragment, only the header changes and this screen stays
	 * shown.
	 */
	@Override
	public void headerLeftButtonClick(View v) {
		this.setHeader(ContactEnum.CONTACT);
		if (getParentFragment() instanceof ContactFragment) {
			// カレンダーViewを初期化
			((ContactFragment) getParentFragment()).update(mDisplayDay, true);
			// popBackStackImmediate pops synchronously, so this fragment is removed before the
			// click handler returns.
			getParentFragment().getChildFragmentManager().popBackStackImmediate();
		}
		
	}
	
	@Override
	public void headerRightButtonClick(View v) {
		// 日付が1つも無い(取得の失敗・取り消し、予約日なし)ときは送らない
		if (mAbsenceDateSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
			errorToast(R.string.no_select_toast);
			return;
		}
		// Position 0 is sick leave. Every other position posts the family-reason message, matching
		// the panel that mOnItemSelectedListener shows for position 1.
		if (mSectionSpinner.getSelectedItemPosition() == 0) {
			this.postSickLeave();
		}
		else {
			this.postDomesticConvenience();
		}
	}
	
	/**
	 * Re-applies the ABSENCE_CONTACT header whenever a global button is pressed. v and isClear are
	 * not used.
	 */
	@Override
	public void globalButtonClick(final View v, final boolean isClear) {
		this.setHeader(ContactEnum.ABSENCE_CONTACT);
	}
	
	@Override
	public boolean backKey() {
		this.setHeader(ContactEnum.CONTACT);
		if (getParentFragment() instanceof ContactFragment) {
			// カレンダーViewを初期化
			((ContactFragment) getParentFragment()).update(mDisplayDay, true);
			getParentFragment().getChildFragmentManager().popBackStackImmediate();
		}
		// Always reports the back key as consumed, even when the parent is not a ContactFragment
		// and nothing is popped.
		return true;
	}
	
	/**
	 * ヘッダーの制御
	 * @param contactEnum
	 */
	private void setHeader(final ContactEnum contactEnum) {
		// The enum supplies the left and right button kinds and a title resource id. The id is
		// resolved with getString, so the listener receives text.
		mMainActivityCooperationListener.onHeaderLeftButton(contactEnum.getHeaderLeftButtonEnum());
		mMainActivityCooperationListener.onHeaderRightButton(contactEnum.getHeaderRightButtonEnum());
		// タイトル設定
		mMainActivityCooperationListener.onHeaderTitleRename(this.getString(contactEnum.getTitleId()), true);
	}

	/**
	 * 子供の出欠日リスト
	 * @param reservatonCalendarJson
	 * @throws ParseException 
	 * @throws JSONException 
	 */
	private void initAbsenceDate(final JSONArray reservatonCalendarJson) throws JSONException, ParseException {
		// リストの処理
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Each row's DATE must be yyyy-MM-dd. A row that fails to parse throws out of the loop
		// before setAdapter, so the spinner gets no adapter from this call.
		for (int i = 0; i < reservatonCalendarJson.length(); i++) {
			JSONObject rowData = reservatonCalendarJson.getJSONObject(i);
			Calendar cal = DateUtil.getCalendar(rowData.getString("DATE"), "yyyy-MM-dd");
			int y = cal.get(Calendar.YEAR);
			// Calendar.MONTH counts from zero, so one is added. A DATE in April parses to MONTH 3
			// and is shown as 4.
			int m = cal.get(Calendar.MONTH) + 1;
			int d = cal.get(Calendar.DAY_OF_MONTH);
			String day = DateUtil.getWeek(cal, getContext());
			// The format receives year, month, day and the weekday text from DateUtil.getWeek, in
			// that order.
			String dayStr = String.format(getString(R.string.date_plus_week_format), y, m, d, day);
			// mCalendars and the adapter are appended in step, so spinner position n maps to
			// mCalendars.get(n) in the post methods.
			mCalendars.add(cal);
			adapter.add(dayStr);
		}
		
		mAbsenceDateSpinner.setAdapter(adapter);
	}
	
	/**
	 * セクションの選択イベント
	 */
	private AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 shows the sick-leave panel and 1 shows the family-reason panel. Any other
			// position falls back to the sick-leave layout.
			switch (position) {
			//病欠
			case 0:
				mSickLeave.setVisibility(View.VISIBLE);
				mDomesticConvenience.setVisibility(View.GONE);
				break;
			// 家庭都合
			case 1:
				mSickLeave.setVisibility(View.GONE);
				mDomesticConvenience.setVisibility(View.VISIBLE);
				break;
			default:
				mSickLeave.setVisibility(View.VISIBLE);
				mDomesticConvenience.setVisibility(View.GONE);
				break;
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	/*****************************************************************
	 * 通信
	 ****************************************************************/
	/**
	 * 登校予定日カレンダー取得
	 */
	private ConnectionApiCallback mConnectionApiCallback = new ConnectionApiCallback() {
		@Override
		public void onPostExecute(JSONObject returnData) {
			try {
				// Boolean.valueOf is true only for "true", ignoring case. Any other value does
				// nothing here and shows no toast. A missing key throws JSONException. Nothing is
				// drawn once the view is gone (the screen was left before the answer).
				if (mAbsenceDateSpinner != null && Boolean.valueOf(returnData.getString("RETURN-VALUE"))) {
					// 正常
					final JSONArray reservatonCalendarJson = returnData.getJSONArray("0");
					// The list of date rows sits under the key "0" in the reply.
					initAbsenceDate(reservatonCalendarJson);
				}
			}
			catch (JSONException e) {
				// Malformed JSON and unparsable dates both end in the same data-error toast.
				e.printStackTrace();
				errorToast(R.string.data_error_toast);
			}
			catch (ParseException e) {
				e.printStackTrace();
				errorToast(R.string.data_error_toast);
			}
		}
		
		// A cancelled calendar request shows nothing. The date spinner stays empty, so the right
		// button is then refused.
		@Override
		public void onCancelled(String returnString) {
		}
	};

	/*****************************************************************
	 * 通信（病欠）
	 ****************************************************************/
	// 病欠登録
	private void postSickLeave() {
		// Each symptom is sent as its raw spinner position, so the first item of each spinner goes
		// out as 0.
		String diarrhea = String.valueOf(mDiarrheaSpinner.getSelectedItemPosition());
		String vomiting = String.valueOf(mVomitingSpinner.getSelectedItemPosition());
		String infectionCureProof = String.valueOf(mInfectionCureProofSpinner.getSelectedItemPosition());
		String infectionNotCureProof = String.valueOf(mInfectionNotCureProofSpinner.getSelectedItemPosition());
		// The index is valid because initAbsenceDate filled the adapter and mCalendars in step,
		// and headerRightButtonClick has already ruled out INVALID_POSITION.
		Calendar targetCal = mCalendars.get(mAbsenceDateSpinner.getSelectedItemPosition());
		
		// The inner format builds the shared part, "?<default
		// query>&PUPIL_ID=...&MESSAGE_DATE=...&MESSAGE_KIND=<ABSENCE kind>". The outer format
		// appends the four symptom fields after it as %1$s.
		String queryString = String.format("%1$s&SYMP_DIARRHEA=%2$s&SYMP_VOMITING=%3$s&INFECTION_NEED_CERT=%4$s&INFECTION=%5$s", 
				String.format("?%1$s&PUPIL_ID=%2$s&MESSAGE_DATE=%3$s&MESSAGE_KIND=%4$d"
						, ApiUtil.getDefaultQuery(mPreference), mPreference.pupilId().get(), DateUtil.getString(targetCal, "yyyy-MM-dd"), ContactKindEnum.ABSENCE.getKind())
				, diarrhea, vomiting, infectionCureProof, infectionNotCureProof);
		
		// SET_MESSAGE takes the whole query, including its leading '?', as its single format
		// argument. The reply goes to mSetApiCallback.
		new ConnectionApi(getContext(), this.mSetApiCallback).execute(String.format(ApiUtil.SET_MESSAGE, queryString));
	}

	/*****************************************************************
	 * 通信（家庭都合）
	 ****************************************************************/
	// 家庭都合登録
	private void postDomesticConvenience() {
		Calendar targetCal = mCalendars.get(mAbsenceDateSpinner.getSelectedItemPosition());
		
		// FAMIRY_CONV is the spinner position plus one, so the first item is sent as 1. The kind
		// here is PROBLEM rather than ABSENCE.
		String queryString = String.format("%1$s&FAMIRY_CONV=%2$d"
				, String.format("?%1$s&PUPIL_ID=%2$s&MESSAGE_DATE=%3$s&MESSAGE_KIND=%4$d", ApiUtil.getDefaultQuery(mPreference), mPreference.pupilId().get(), DateUtil.getString(targetCal, "yyyy-MM-dd"), ContactKindEnum.PROBLEM.getKind())
				, mDomesticConvenienceSpinner.getSelectedItemPosition() + 1);
		
		new ConnectionApi(getContext(), this.mSetApiCallback).execute(String.format(ApiUtil.SET_MESSAGE, queryString));
	}
	
	/**
	 * 設定
	 */
	private ConnectionApiCallback mSetApiCallback = new ConnectionApiCallback() {
		// Shared by both post methods. A RETURN-VALUE of "true", in any case, closes the screen by
		// the same steps as backKey. Any other value, or a missing key, shows network_error_toast
		// instead.
		@Override
		public void onPostExecute(JSONObject returnData) {
			try {
				if (Boolean.valueOf(returnData.getString("RETURN-VALUE"))) {
					// 画面遷移
					setHeader(ContactEnum.CONTACT);
					if (getParentFragment() instanceof ContactFragment) {
						// カレンダーViewを初期化
						((ContactFragment) getParentFragment()).update(mDisplayDay, true);
						getParentFragment().getChildFragmentManager().popBackStackImmediate();
					}
				}
				else {
					errorToast(R.string.network_error_toast);
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
				errorToast(R.string.network_error_toast);
			}
		}
		
		@Override
		public void onCancelled(String returnString) {
			// A cancelled post leaves the screen open with its inputs, so the user can send again.
			errorToast(R.string.network_error_toast);
		}
	};
}
