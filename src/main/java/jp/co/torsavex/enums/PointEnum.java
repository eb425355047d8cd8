package jp.co.torsavex.enums;

import jp.co.torsavex.R;

/**
 * ポイントメニュー
 *
 */
public enum PointEnum {
    /**
     * ポイントメニュー
     */
    POINT(0, R.string.point_title, HeaderLeftButtonEnum.CLOSE, null),
    /**
     * MAX
     */
    MAX(1);

    /**
     * インデックス
     */
    private int mIndex = 0;

    /**
     * タイトルID
     */
    private int mTitleId = R.string.point_title;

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
    PointEnum(int index) {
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
    PointEnum(int index, int titleId, HeaderLeftButtonEnum headerLeftButtonEnum, HeaderRightButtonEnum headerRightButtonEnum) {
        // メンバを初期化する
        mIndex = index;
        // MAX uses the one-argument constructor and so keeps point_title, the same title as POINT.
        mTitleId = titleId;
        mHeaderLeftButtonEnum = headerLeftButtonEnum;
        // Both members pass or keep null here, so getHeaderRightButtonEnum always returns null.
        mHeaderRightButtonEnum = headerRightButtonEnum;
    }

    /**
     * インデックスを取得する
     *
     * @return インデックス
     */
    public int getIndex() {
        return mIndex;
    }

    /**
     * タイトルIDを取得する
     * @return タイトルID
     */
    public int getTitleId() {
        return mTitleId;
    }

    /**
     * ヘッダ左ボタンを取得する
     *
     * @return ヘッダ左ボタン
     */
    public HeaderLeftButtonEnum getHeaderLeftButtonEnum() {
        return mHeaderLeftButtonEnum;
    }

    /**
     * ヘッダ右ボタンを取得する
     *
     * @return ヘッダ右ボタン
     */
    public HeaderRightButtonEnum getHeaderRightButtonEnum() {
        return mHeaderRightButtonEnum;
    }

    /**
     * インデックスからメンバを取得する
     *
     * @param index インデックス
     * @return メンバ
     */
    public static PointEnum getMemberFromIndex(final int index) {
        for (PointEnum pe : PointEnum.values()) {
            // Index 0 gives POINT and 1 gives MAX. Any other value, including negatives, falls
            // back to POINT, never null.
            if (pe.getIndex() == index) {
                // 対象あり
                return pe;
            }
        }
        // 対象なし
        return PointEnum.POINT;
    }
}
