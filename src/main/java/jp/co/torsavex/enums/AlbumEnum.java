package jp.co.torsavex.enums;

import jp.co.torsavex.R;

/**
 * アルバム
 */
public enum AlbumEnum {
    /**
     * アルバム
     */
    ALBUM(0, R.string.album_title, null, HeaderRightButtonEnum.CART),
    /**
     * アルバム：二階層目
     */
    ALBUM_2ND_LEVEL(1, R.string.album_title, HeaderLeftButtonEnum.BACK, HeaderRightButtonEnum.CART),
    /**
     * カート
     */
    CART(2, R.string.cart_title, HeaderLeftButtonEnum.CLOSE, HeaderRightButtonEnum.PHOTO_PURCHASE),

    /**
     * MAX
     */
    MAX(3);

    // フィールド
    /**
     * インデックス
     */
    private int mIndex = 0;
    /**
     * タイトルのID
     */
    private int mTitleId = R.string.album_title;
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
     *
     * @param index インデックス
     */
    AlbumEnum(int index) {
        // メンバー アサイン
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
    AlbumEnum(int index, int titleId, HeaderLeftButtonEnum headerLeftButtonEnum,
              HeaderRightButtonEnum headerRightButtonEnum) {
        // メンバー アサイン
        mIndex = index;
        // Only this constructor sets a title and buttons. MAX uses the one-argument constructor,
        // so it keeps the field defaults: album_title and null for both header buttons.
        mTitleId = titleId;
        mHeaderLeftButtonEnum = headerLeftButtonEnum;
        mHeaderRightButtonEnum = headerRightButtonEnum;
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
     * タイトルIDの取得
     * @return タイトルID
     */
    public int getTitleId() {
        return mTitleId;
    }

    /**
     * ヘッダ左ボタンの取得
     *
     * @return ヘッダ左ボタン
     */
    public HeaderLeftButtonEnum getHeaderLeftButtonEnum() {
        // May return null. ALBUM and MAX have no left button, so callers must check before reading
        // an icon.
        return mHeaderLeftButtonEnum;
    }

    /**
     * ヘッダ右ボタンの取得
     *
     * @return ヘッダ右ボタン
     */
    public HeaderRightButtonEnum getHeaderRightButtonEnum() {
        return mHeaderRightButtonEnum;
    }

    /**
     * インデックスからメンバーの取得
     *
     * @param index インデックス
     * @return メンバー
     */
    public static AlbumEnum getMemberFromIndex(final int index) {
        // Scans values() in declaration order. Indices 0 to 3 are each used once here, so at most
        // one member matches.
        for (AlbumEnum ae : values()) {
            // An index outside 0..3, for example -1 or 4, never yields null; the loop falls
            // through to ALBUM. Index 3 yields MAX.
            if (ae.getIndex() == index) {
                // 該当あり
                return ae;
            }
        }
        // 該当なし
        return AlbumEnum.ALBUM;
    }
}
