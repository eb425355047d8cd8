/*
 * Describes each screen reached from the detail area: an index, a title string resource, the
 * DetailMenuEnum entry it belongs to, and the header's left and right buttons, with a reverse
 * lookup from index to constant. DetailMenuEnum.getDetailEnum() points back into these constants,
 * so a menu entry leads to a screen and a screen names its menu entry. Several screens share one
 * menu entry, such as the three SETTING screens, or PHOTO_LIST and PHOTO_DOWNLOAD. DETAIL and MAX
 * come from the index-only constructor and keep the field defaults.
 */
package jp.co.torsavex.enums;

import jp.co.torsavex.R;

/**
 * その他
 */
public enum DetailEnum {
    /**
     * その他
     */
    DETAIL(0),
    /**
     * 給食メニュー
     */
    LUNCH_MENU(1, R.string.lunch_menu_title, DetailMenuEnum.LUNCH_MENU, HeaderLeftButtonEnum.BACK, null),
    /**
     * アルバム
     */
    ALBUM(2, R.string.album_title, DetailMenuEnum.ALBUM, HeaderLeftButtonEnum.BACK, null),
    /**
     * お便り：二階層目
     */
    NOTICE_SECOND_LEVEL(3, R.string.notice_title, DetailMenuEnum.ALBUM, HeaderLeftButtonEnum.BACK, null),
    /**
     * フォト
     */
    PHOTO_LIST(4, R.string.photo_download_title, DetailMenuEnum.PHOTO_DOWNLOAD, HeaderLeftButtonEnum.BACK, HeaderRightButtonEnum.PHOTO_DOWNLOAD_ALL),
    /**
     * フォト：ダウンロード
     */
    PHOTO_DOWNLOAD(5, R.string.photo_download_title, DetailMenuEnum.PHOTO_DOWNLOAD, HeaderLeftButtonEnum.BACK, HeaderRightButtonEnum.PHOTO_DOWNLOAD),
    /**
     * お問い合わせ
     */
    CONTACT_US(6, R.string.contact_us_title, DetailMenuEnum.CONTACT_US, HeaderLeftButtonEnum.CLOSE, HeaderRightButtonEnum.SEND),
    /**
     * ご利用規約
     */
    TERMS_OF_SERVICE(7, R.string.terms_of_service_title, DetailMenuEnum.TERMS_OF_SERVICE, HeaderLeftButtonEnum.CLOSE, null),
    /**
     * プライバシーポリィー
     */
    PRIVACY_POLICY(8, R.string.privacy_policy_title, DetailMenuEnum.PRIVACY_POLICY, HeaderLeftButtonEnum.CLOSE, null),
    /**
     * よくある質問
     */
    FREQUENTLY_ASKED_QUESTIONS(9, R.string.frequent_asked_questions_title, DetailMenuEnum.FREQUENTLY_ASKED_QUESTIONS, HeaderLeftButtonEnum.CLOSE, null),
    /**
     * 設定
     */
    SETTING(10, R.string.setting_title, DetailMenuEnum.SETTING, HeaderLeftButtonEnum.CLOSE, null),
    /**
     * 設定：メールアドレス設定
     */
    SETTING_MAIL_ADDLES(11, R.string.setting_mail_addles_title, DetailMenuEnum.SETTING, HeaderLeftButtonEnum.CLOSE, HeaderRightButtonEnum.SAVE),
    /**
     * 設定：パスワード設定
     */
    SETTING_PASS_WORD(12, R.string.setting_pass_word_title, DetailMenuEnum.SETTING, HeaderLeftButtonEnum.CLOSE, HeaderRightButtonEnum.SAVE),
    /**
     * 行事スケジュール
     */
    EVENT_SCHEDULE(13, R.string.event_schedule_title, DetailMenuEnum.EVENT_SCHEDULE, HeaderLeftButtonEnum.CLOSE, null),
    /**
     * キュアプルーフ
     */
    CURE_PROOF(14, R.string.cure_proof_title, DetailMenuEnum.CURE_PROOF, HeaderLeftButtonEnum.CLOSE, null),
    /**
     * スタンプ
     */
    STAMP(15, R.string.stamp_title, DetailMenuEnum.STAMP, HeaderLeftButtonEnum.CLOSE, null),
    /**
     * 登園・降園予約リスト
     */
    TOUEN_KOUEN_RESERVATION_LIST(16, R.string.uphill_booking_list_title, DetailMenuEnum.TOUEN_KOUEN_RESERVATION_LIST, HeaderLeftButtonEnum.CLOSE, null),
    /**
     * MAX
     */
    MAX(13);
    // 定数
    /**
     * ディレクトリ名
     */
    public static final String UCHINOKO_DIRECTORY = "Uchinoko";

    // フィールド
    /**
     * メニューアイテムのインデックス
     */
    private int mIndex = 0;
    /**
     * メニューアイテムのタイトル
     */
    private int mTitle = R.string.detail_title;
    /**
     * その他メニュー
     */
    private DetailMenuEnum mDetailMenuEnum = null;
    /**
     * ヘッダ左ボタン
     */
    private HeaderLeftButtonEnum mHeaderLeftButtonEnum = null;
    /**
     * ヘッダ右ボタン
     */
    private HeaderRightButtonEnum mHeaderRightButtonEnum = null;

    // コンストラクタ
    /**
     * MAX用コンストラクタ
     * @param index インデックス
     */
    DetailEnum(final int index) {
        // メンバーアサイン
        mIndex = index;
    }

    /**
     * コンストラクタ
     * @param index インデックス
     * @param title メニューアイテムタイトル
     * @param detailMenuEnum その他メニューEnum
     * @param headerLeftButtonEnum ヘッダ左ボタン
     * @param headerRightButtonEnum ヘッダ右ボタン
     */
    DetailEnum(final int index, final int title, final DetailMenuEnum detailMenuEnum, final HeaderLeftButtonEnum headerLeftButtonEnum, final HeaderRightButtonEnum headerRightButtonEnum) {
        // メンバーアサイン
        mIndex = index;
        // Only this constructor stores these values. DETAIL and MAX keep R.string.detail_title and
        // null for the menu entry and both buttons, so getDetailMenuEnum() and the button getters
        // return null on those two. Many screens also pass a null right button explicitly, for
        // example LUNCH_MENU and SETTING.
        mTitle = title;
        mDetailMenuEnum = detailMenuEnum;
        mHeaderLeftButtonEnum = headerLeftButtonEnum;
        mHeaderRightButtonEnum = headerRightButtonEnum;
    }

    /**
     * インデックスの取得
     * @return インデックス
     */
    public int getIndex() { return mIndex; }

    /**
     * メニューアイテムのタイトルの取得
     * @return メニューアイテムのタイトル
     */
    public int getTitleId() { return mTitle; }

    /**
     * その他メニューEnumの取得
     * @return その他メニューEnum
     */
    public DetailMenuEnum getDetailMenuEnum() { return mDetailMenuEnum; }

    /**
     * ヘッダ左ボタンの取得
     * @return ヘッダ左ボタン
     */
    public HeaderLeftButtonEnum getHeaderLeftButtonEnum() { return mHeaderLeftButtonEnum; }

    /**
     * ヘッダ右ボタンの取得
     * @return ヘッダ右ボタン
     */
    public HeaderRightButtonEnum getHeaderRightButtonEnum() { return mHeaderRightButtonEnum; }

    /**
     * インデックスから Enum メンバを取得
     * @param index インデックス
     * @return その他メニュー Enum メンバ
     */
    public static DetailEnum getMemberFromIndex(final int index) {
        // その他メニュー Enum 全体をチェック
        for (DetailEnum de : DetailEnum.values()) {
            // The scan runs in declaration order and returns the first match, which decides ties.
            // EVENT_SCHEDULE and MAX both carry index 13, and EVENT_SCHEDULE is declared first, so
            // getMemberFromIndex(13) returns EVENT_SCHEDULE. Apart from that, indexes 0 to 16 each
            // resolve to one member, and anything outside that range, such as 17 or -1, falls
            // through to the DETAIL default.
            if (de.getIndex() == index) {
                // 合致したら、メンバーを返す
                return de;
            }
        }
        // 無ければ、その他
        return DetailEnum.DETAIL;
    }
}
