package jp.co.torsavex.enums;

import jp.co.torsavex.R;

/**
 * お問い合わせ種別
 */
public enum ContactKindEnum {
    /**
     * デフォルト
     */
    DEF(0),
    /**
     * 欠席連絡
     */
    ABSENCE(1, 1, R.drawable.title_icon_05),
    /**
     * PROBLEM and ABSENCE share the icon title_icon_05, so the icon alone does not tell them
     * apart.
     */
    PROBLEM(2, 2, R.drawable.title_icon_05),
    /**
     * 遅刻
     */
    LATE(3, 3, R.drawable.title_icon_02),
    /**
     * 延長保育
     */
    EXTEND(4, 4, R.drawable.title_icon_03),
    /**
     * お迎え連絡
     */
    PICKUP(5, 5, R.drawable.title_icon_04),
    /**
     * MAX
     */
    MAX(6);

    /**
     * インデックス
     */
    private int mIndex = 0;
    /**
     * 種別
     */
    private int mKind = 1;
    /**
     * アイコンのID
     */
    private int mIconId = R.drawable.title_icon_00;

    // コンストラクタ：MAX用
    /**
     * MAX用コンストラクタ
     *
     * @param index インデックス
     */
    ContactKindEnum(final int index) {
        // メンバーを初期化
        mIndex = index;
    }

    // コンストラクタ
    /**
     * コンストラクタ
     *
     * @param index インデックス
     * @param kind 種別
     * @param iconId アイコンID
     */
    ContactKindEnum(final int index, final int kind, final int iconId) {
        // メンバーを初期化
        mIndex = index;
        // DEF and MAX skip this constructor and keep mKind 1, the same kind as ABSENCE, and the
        // icon title_icon_00.
        mKind = kind;
        mIconId = iconId;
    }

    /**
     * インデックスの取得
     *
     * @return インデックス
     */
    public int getIndex() {
        return mIndex;
    }

    /**
     * 種別の取得
     *
     * @return 種別
     */
    public int getKind() {
        return mKind;
    }

    /**
     * アイコンIDの取得
     *
     * @return アイコンID
     */
    public int getIconId() {
        return mIconId;
    }
}
