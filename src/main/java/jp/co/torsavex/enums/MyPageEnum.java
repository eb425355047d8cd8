package jp.co.torsavex.enums;

import jp.co.torsavex.R;

/**
 * My Page
 */
public enum MyPageEnum {
    /**
     * My Page
     */
    MY_PAGE(0, R.string.my_page_title, HeaderLeftButtonEnum.BACK, HeaderRightButtonEnum.EDIT),

    /**
     * 子供選択
     */
    CHILD_SELECT(1, R.string.child_select_title, null, null),

    /**
     * My Page Edit
     */
    MY_PAGE_EDIT(2, R.string.edit_my_page_title, HeaderLeftButtonEnum.CLOSE, HeaderRightButtonEnum.DONE),

    /**
     * MAX
     */
    MAX(3),

    /**
     * 身長・体重
     */
    MY_PAGE_HEIGHT_WEIGHT(4, R.string.my_page_height_weight, HeaderLeftButtonEnum.CLOSE, null),
    /**
     * スタンプ
     */
    STAMP(15, R.string.stamp_title, HeaderLeftButtonEnum.CLOSE, null);

    /**
     * インデックス
     */
    private int mIndex = 0;

    /**
     * タイトルID
     */
    private int mTitleId = R.string.my_page_title;

    /**
     * ヘッダ左ボタン
     */
    private HeaderLeftButtonEnum mHeaderLeftButtonEnum = null;

    /**
     * ヘッダ右ボタン
     */
    private HeaderRightButtonEnum mHeaderRightButtonEnum = null;

    /**
     * MAX用コンストラクタ
     *
     * @param index インデックス
     */
    MyPageEnum(final int index) {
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
    MyPageEnum(final int index, final int titleId, final HeaderLeftButtonEnum headerLeftButtonEnum, final HeaderRightButtonEnum headerRightButtonEnum) {
        // メンバを初期化する
        mIndex = index;
        // MAX skips this constructor and keeps my_page_title and two null buttons. CHILD_SELECT
        // also passes null for both buttons.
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
    public static MyPageEnum getMemberFromIndex(final int index) {
        for (MyPageEnum mpe : MyPageEnum.values()) {
            // MAX is declared in the middle, so it is not the last member and its index 3 is not a
            // count. MY_PAGE_HEIGHT_WEIGHT has 4 and STAMP has 15, while STAMP's ordinal is 5.
            // Index 3 returns MAX; an unmatched index such as 5 returns MY_PAGE.
            if (mpe.getIndex() == index) {
                // 対象あり
                return mpe;
            }
        }
        // 対象なし
        return MyPageEnum.MY_PAGE;
    }
}
