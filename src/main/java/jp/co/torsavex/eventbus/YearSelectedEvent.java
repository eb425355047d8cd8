package jp.co.torsavex.eventbus;

import jp.co.torsavex.enums.GlobalMenuEnum;

/**
 * スピナーで年度が選択された場合のイベントオブジェクト
 */
public class YearSelectedEvent {

	/** 年度 */
	private String mSelectedYear;
	/** 表示画面の種類 */
	private GlobalMenuEnum mViewType;
	/** 強制アップデートするかどうか */
	private boolean mForcedUpdate;

	/**
	 * @param viewType 表示画面の種類
	 * @param selectedYear 選択された年度
	 */
	public YearSelectedEvent(GlobalMenuEnum viewType, String selectedYear) {
		this.mViewType = viewType;
		// The forced-update flag is not a constructor argument, so it stays false until
		// setForcedUpdate is called.
		this.mSelectedYear = selectedYear;
	}

	/**
	 * 取得：表示画面
	 * @return 表示画面の種類
	 */
	public GlobalMenuEnum getViewType() {
		return this.mViewType;
	}

	/**
	 * 取得：年度
	 * @return 選択された年度
	 */
	public String getSelectedYear() {
		// Returned exactly as passed; the year is never parsed or range-checked here.
		return this.mSelectedYear;
	}

	/**
	 * セット：強制アップデートフラグ
	 * @param hasForcedUpdateFlg 強制アップデートフラグ(true: 強制アップデート)
	 */
	public void setForcedUpdate(boolean hasForcedUpdateFlg) {
		this.mForcedUpdate = hasForcedUpdateFlg;
	}

	/**
	 * 取得：強制アップデートフラグ
	 * @return 強制アップデートフラグ(true: 強制アップデート)
	 */
	public boolean getForcedUpdate() {
		return this.mForcedUpdate;
	}
}
