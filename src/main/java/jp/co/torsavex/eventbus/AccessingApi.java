package jp.co.torsavex.eventbus;

/**
 * API通信中オブジェクト
 */
public class AccessingApi {
	/** API通信状態フラグ */
	private boolean mIsAccessingApi;
	
	/**
	 * コンストラクタ
	 * @param isAccesingApi API通信状態フラグ
	 */
	public AccessingApi(boolean isAccesingApi) {
		// The flag is set only here. There is no setter, so each change of state needs a new
		// event.
		this.mIsAccessingApi = isAccesingApi;
	}
	
	/**
	 * 取得: API通信状態フラグ
	 * @return API通信状態フラグ
	 */
	public boolean getAccessingApi() {
		return this.mIsAccessingApi;
	}
}
