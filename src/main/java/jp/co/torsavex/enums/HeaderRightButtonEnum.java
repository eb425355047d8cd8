package jp.co.torsavex.enums;

import jp.co.torsavex.R;

/**
 * ヘッダ右ボタン
 */
public enum HeaderRightButtonEnum {
    /**
     * カート
     */
    CART(0, R.drawable.header_right_00),
    /**
     * 編集
     */
    EDIT(1, R.drawable.header_right_01),
    /**
     * 完了
     */
    DONE(2, R.drawable.header_right_02),
    /**
     * 送信
     */
    SEND(3, R.drawable.header_right_03),
    /**
     * 保存
     */
    SAVE(4, R.drawable.header_right_04),
    /**
     * 購入
     */
    PURCHASE(5, R.drawable.header_right_05),
    /**
     * フォト購入
     */
    PHOTO_PURCHASE(6, R.drawable.header_right_06),
    /**
     * フォトダウンロード
     */
    PHOTO_DOWNLOAD(7, R.drawable.header_right_07),

    /**
     * 新規登録
     */
    REGISTRATION(8, R.drawable.header_right_08),
    /**
     * 送信
     */
    POST(9, R.drawable.header_right_09),

    /**
     * フォト一括ダウンロード
     */
    PHOTO_DOWNLOAD_ALL(10, R.drawable.navigationbar_dl),

    /**
     * MAX
     */
    MAX(11);

    /**
     * インデックス
     */
    private int mIndex = 0;

    /**
     * アイコンのID
     */
    private int mIconId = R.drawable.header_left_00;

    /**
     * MAX用コンストラクタ
     *
     * @param index インデックス
     */
    HeaderRightButtonEnum(final int index) {
        // メンバー初期化
        mIndex = index;
    }

    /**
     * コンストラクタ
     *
     * @param index インデックス
     * @param iconId アイコンID
     */
    HeaderRightButtonEnum(final int index, final int iconId) {
        // メンバー初期化
        mIndex = index;
        // Only MAX skips this constructor. It keeps the field default header_left_00, a
        // left-header image, rather than any header_right resource.
        mIconId = iconId;
    }

    /**
     * インデックスの取得
     *
     * @return インデックス
     */
    public int getIndex() {
        // Indices run 0 to 11 in declaration order and so equal ordinal().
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
