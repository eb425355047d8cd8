/*
 * Fixes, for each screen in the contact area, an integer index, a title string resource and the
 * header's left and right button constants, and maps an index back to its constant. MAX is built
 * by the index-only constructor, so it keeps the default title and null buttons, while every other
 * member passes all four values. getMemberFromIndex scans the constants in declaration order and
 * falls back to CONTACT.
 */
package jp.co.torsavex.enums;

import jp.co.torsavex.R;

/**
 * お問い合わせ
 */
public enum ContactEnum {
    /**
     * お問い合わせ
     */
    CONTACT(0, R.string.contact_title, null, null),
    /**
     * お問い合わせ一覧
     */
    CONTACT_LIST(1, R.string.contact_list_title, HeaderLeftButtonEnum.CLOSE, null),
    /**
     * お問い合わせ登録
     */
    CONTACT_REGISTRATION(2, R.string.contact_registration_title, HeaderLeftButtonEnum.CLOSE, HeaderRightButtonEnum.POST),
    /**
     * 欠席連絡
     */
    ABSENCE_CONTACT(3, R.string.absence_contact, HeaderLeftButtonEnum.CLOSE, HeaderRightButtonEnum.DONE),
    /**
     * 遅れる連絡
     */
    LATE(4, R.string.late_title, HeaderLeftButtonEnum.CLOSE, HeaderRightButtonEnum.DONE),
    /**
     * 延長保育
     */
    EXTENSION(5, R.string.extension_title, HeaderLeftButtonEnum.CLOSE, HeaderRightButtonEnum.DONE),
    /**
     * お迎え連絡
     */
    TRANSFEREE(6, R.string.transferee_title, HeaderLeftButtonEnum.CLOSE, HeaderRightButtonEnum.DONE),
    /**
     * 日曜保育履歴
     */
    SUNDAY_RECORD(7, R.string.sunday_record_title, HeaderLeftButtonEnum.BACK, null),
    /**
     * MAX
     */
    MAX(8);

    /**
     * インデックス
     */
    private int mIndex = 0;

    /**
     * タイトルID
     */
    private int mTitleId = R.string.contact_title;

    /**
     * ヘッダ左ボタン
     */
    private HeaderLeftButtonEnum mHeaderLeftButtonEnum = null;

    /**
     * ヘッダ右ボタン
     */
    private HeaderRightButtonEnum mHeaderRightButtonEnum = null;

    // コンストラクタ：MAX用
    /**
     * MAX用コンストラクタ
     *
     * @param index インデックス
     */
    ContactEnum(final int index) {
        // メンバを初期化する
        mIndex = index;
    }

    /**
     * コンストラクタ
     *
     * @param index インデックス
     * @param titleId タイトルID
     * @param headerLeftButtonEnum ヘッダ左ボタン
     * @param headerRightButtonEnum ヘッダ右ボタン
     */
    ContactEnum(final int index, final int titleId, final HeaderLeftButtonEnum headerLeftButtonEnum, final HeaderRightButtonEnum headerRightButtonEnum) {
        // メンバを初期化する
        mIndex = index;
        // Only this constructor sets these three fields. MAX keeps the field initializers, so its
        // getTitleId() returns R.string.contact_title and both button getters return null, the
        // same null that CONTACT passes explicitly.
        mTitleId = titleId;
        mHeaderLeftButtonEnum = headerLeftButtonEnum;
        mHeaderRightButtonEnum = headerRightButtonEnum;
    }

    /**
     * インデックスを取得する
     * @return インデックス
     */
    public int getIndex() { return mIndex; }

    /**
     * タイトルIDを取得する
     * @return タイトルID
     */
    public int getTitleId() { return mTitleId; }

    /**
     * ヘッダ左ボタンを取得する
     * @return ヘッダ左ボタン
     */
    public HeaderLeftButtonEnum getHeaderLeftButtonEnum() { return mHeaderLeftButtonEnum; }

    /**
     * ヘッダ右ボタンを取得する
     * @return ヘッダ右ボタン
     */
    public HeaderRightButtonEnum getHeaderRightButtonEnum() { return mHeaderRightButtonEnum; }

    /**
     * インデックスからメンバを取得する
     * @param index インデックス
     * @return メンバ
     */
    public static ContactEnum getMemberFromIndex(final int index) {
        // values() yields the members in declaration order, so the first member whose index equals
        // the argument wins. Indexes 0 to 8 each belong to exactly one member, so
        // getMemberFromIndex(4) returns LATE and getMemberFromIndex(8) returns MAX, while -1 or 9
        // match nothing and fall through to CONTACT.
        for (ContactEnum ce : ContactEnum.values()) {
            if (ce.getIndex() == index) {
                // 対象あり
                return ce;
            }
        }
        // 対象なし
        return ContactEnum.CONTACT;
    }
}
