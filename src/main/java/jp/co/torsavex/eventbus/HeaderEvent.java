package jp.co.torsavex.eventbus;

import jp.co.torsavex.enums.GlobalMenuEnum;

/**
 * ヘッダーのイベントを通知するためのオブジェクト
 */
public class HeaderEvent {
	/** 強制ヘッダー更新スイッチ(tureで強制更新) */
	private boolean mForcedUpdate;
	/** グローバルメニューの画面タイプ */
	private GlobalMenuEnum mGlobalMenuEnum;

	/**
	 * コンストラクタ
	 * @param hasForcedUpdate 強制ヘッダー更新スイッチ(tureで強制更新)
	 * @param globalMenuEnum グローバルメニューの画面タイプ
	 */
	public HeaderEvent(boolean hasForcedUpdate, GlobalMenuEnum globalMenuEnum) {
		mForcedUpdate = hasForcedUpdate;
		// Both values are stored exactly as passed, with no null check on the menu type.
		mGlobalMenuEnum = globalMenuEnum;
	}
	
	/**
	 * セット: 強制更新
	 * @param hasForcedUpdateFlg 強制更新フラグ(ture:更新)
	 */
	public void setForcedUpdate(boolean hasForcedUpdateFlg) {
		// This is the only mutable field. The menu type stays fixed, so a holder of an existing
		// event can change only whether it forces an update.
		this.mForcedUpdate = hasForcedUpdateFlg;
	}
	
	/**
	 * イベントを強制更新するかどうか
	 * @return ture: 強制更新
	 */
	public boolean isForcedUpdate() {
		return this.mForcedUpdate;
	}
	
	/**
	 * イベントに合わせたグローバルメニューのタイプを取得
	 * @return グローバルメニューの画面タイプ
	 */
	public GlobalMenuEnum getGlobalMenuEnum() {
		return this.mGlobalMenuEnum;
	}
}
