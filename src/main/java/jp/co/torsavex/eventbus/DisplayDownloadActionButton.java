package jp.co.torsavex.eventbus;

/**
 * DownloadActionButtonの表示非表示を設定する
 */
public class DisplayDownloadActionButton {
	/**
	 * Set only in the constructor; true means the button is shown.
	 */
	private boolean mShowFlg;
	
	/**
	 * コンストラクタ
	 * @param isShow true: 表示
	 */
	public DisplayDownloadActionButton(boolean isShow) {
		mShowFlg = isShow;
	}
	
	/**
	 * 表示フラグの取得
	 * @return true: 表示
	 */
	public boolean hasShowFlg() {
		return mShowFlg;
	}
}
