package jp.co.torsavex.enums;

import jp.co.torsavex.R;

/**
 * ヘッダ左ボタン
 */
public enum HeaderLeftButtonEnum {
    /**
     * 閉じる
     */
    CLOSE(0, R.drawable.header_left_00),
    /**
     * 戻る
     */
    BACK(1, R.drawable.header_left_01),
    /**
     * MAX
     */
    MAX(2, R.drawable.header_left_00);

    /**
     * インデックス
     */
    private int mIndex = 0;

    /**
     * アイコンのID
     */
    private int mIconId = R.drawable.header_left_00;

    /**
     * コンストラクタ
     *
     * @param index インデックス
     * @param iconId アイコンID
     */
    HeaderLeftButtonEnum(final int index, final int iconId) {
        // メンバー初期化
        mIndex = index;
        // Every member passes an icon, so the field default is never kept. MAX shares
        // header_left_00 with CLOSE.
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
     * アイコンIDの取得
     *
     * @return アイコンID
     */
    public int getIconId() {
        return mIconId;
    }
}
