package jp.co.torsavex.preferences;

/**
 * シェアードプリファレンス
 */
public interface Preference {

	// ログインユーザーログイン用メールアドレス
	String loginMailAddles();

	// パスワード
	String passWord();

	// 認証コード1
	String authenticationCodeNumber1();

	// 認証コード2
	String authenticationCodeNumber2();

	// デバイストークン
	String deviceToken();

	// 子ども姓名
	String pupilName();

	// 子ども本名
	String pupilRealName();

	// 子どもID
	String pupilId();

	// クラスID
	String classId();

	// ブランチID
	String branchId();

	// ブランチ名称
	String branchName();

	// ユーザーID
	String userId();

	// カレンダー
	String calendar();

	// プッシュ通知(通常)
	boolean isNotice();

	// プッシュ通知(緊急)
	boolean isEmergencyNotice();

	// ユーザーのパーミッション
	int userPermission();

	// 迎えフラグ
	boolean pickup();

	// 単独登降校フラグ
	boolean isOnlyChild();

	// プッシュ通知の種類 ex)ALERTORCONTACT
	String pushKind();

	// 購入後遷移フラグ
	boolean isPurchaseAfter();

	// 購入完了フラグ
	boolean isPurchaseComplete();

	// アイテムの購入の可否フラグ
	boolean isPurchaseResult();

	// カートに入っているアイテムリスト
	String cartList();

	// ユーザーの現時点ポイント
	int userPoint();

	// 失効するポイント
	int lostPoint();

	// ポイント失効日
	String lostDate();

}
