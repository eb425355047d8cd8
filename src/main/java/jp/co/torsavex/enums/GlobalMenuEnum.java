package jp.co.torsavex.enums;

import jp.co.torsavex.R;

/**
 * グローバルメニュー項目
 */
public enum GlobalMenuEnum {
    /**
     * ホーム
     */
    HOME(0) {
        // getNext chains HOME, NOTICE, CONTACT, MY_PAGE, DETAIL and then MAX. CONTACT_LIST is not
        // on the chain.
        @Override
        public GlobalMenuEnum getNext() {
            return NOTICE;
        }
    },
    /**
     * お便り
     */
    NOTICE(1, R.id.menu01, R.drawable.menu_01, R.drawable.menu_on_01, R.string.notice_title, R.string.notice_tag) {
        @Override
        public GlobalMenuEnum getNext() {
            return CONTACT;
        }
    },
    /**
     * お問い合わせ
     */
    CONTACT(2, R.id.menu02, R.drawable.menu_02, R.drawable.menu_on_02, R.string.contact_title, R.string.contact_tag) {
        @Override
        public GlobalMenuEnum getNext() {
            return MY_PAGE;
        }
    },
    /**
     * MY PAGE
     */
    MY_PAGE(3, R.id.menu03, R.drawable.menu_03, R.drawable.menu_on_03, R.string.child_select_title, R.string.my_page_tag) {
        // MY_PAGE shows child_select_title, so getMemberFromTitle with that title returns MY_PAGE.
        @Override
        public GlobalMenuEnum getNext() {
            return DETAIL;
        }
    },
    /**
     * その他
     */
    DETAIL(4, R.id.menu04, R.drawable.menu_04, R.drawable.menu_on_04, R.string.detail_title, R.string.detail_tag) {
        @Override
        public GlobalMenuEnum getNext() {
            return MAX;
        }
    },
    /**
     * 連絡帳一覧
     */
    CONTACT_LIST(5),
    /**
     * MAX
     */
    MAX(6);

    // フィールド
    /**
     * インデックス
     */
    private int mIndex = 0;
    /**
     * ボタンのID
     */
    private int mButtonId = R.id.menu00;
    /**
     * ボタンの画像
     */
    private int mIconId = R.drawable.menu_00;
    /**
     * 選択状態のボタンの画像
     */
    private int mOnIconId = R.drawable.menu_on_00;

    /**
     * タイトル
     */
    private int mTitle = R.string.home_title;
    /**
     * フラグメントのタグ
     */
    private int mFragmentTag = R.string.home_tag;

    // コンストラクタ：MAX用
    /**
     * MAX用コンストラクタ
     * @param index インデックス
     */
    GlobalMenuEnum(final int index) {
        // メンバ アサイン
        mIndex = index;
    }

    // コンストラクタ
    /**
     * コンストラクタ
     *
     * @param index インデックス
     * @param buttonId ボタンID
     * @param iconId アイコンID
     * @param onIconId 選択状態のアイコンID
     * @param title タイトルID
     * @param fragmentTag フラグメントのタグ
     */
    GlobalMenuEnum(final int index, final int buttonId, final int iconId, final int onIconId, final int title, final int fragmentTag) {
        // メンバ アサイン
        mIndex = index;
        // HOME, CONTACT_LIST and MAX skip this constructor and share the defaults menu00, menu_00,
        // menu_on_00, home_title and home_tag.
        mButtonId = buttonId;
        mIconId = iconId;
        mOnIconId = onIconId;
        mTitle = title;
        mFragmentTag = fragmentTag;
    }

    /**
     * インデックスを取得
     * @return インデックス
     */
    public int getIndex() { return mIndex; }

    /**
     * ボタンIDを取得
     * @return ボタンID
     */
    public int getButtonId() { return mButtonId; }

    /**
     * アイコンIDを取得
     * @return アイコンID
     */
    public int getIconId() { return mIconId; }

    /**
     * 選択状態のアイコンIDを取得
     * @return 選択状態のアイコンID
     */
    public int getOnIconId() { return mOnIconId; }

    /**
     * タイトルを取得
     * @return タイトル
     */
    public int getTitle() { return mTitle; }

    /**
     * フラグメントのタグを取得
     * @return フラグメントのタグ
     */
    public int getFragmentTag() { return mFragmentTag; }

    /**
     * インデックスからメンバを取得
     * @param index インデックス
     * @return メンバ
     */
    public static GlobalMenuEnum getMemberFromIndex(final int index) {
        for (GlobalMenuEnum gme : GlobalMenuEnum.values()) {
            if (gme.getIndex() == index) {
                // 合致したメニュー
                return gme;
            }
        }
        // 該当なしは、デフォルトとして HOME を返す
        return GlobalMenuEnum.HOME;
    }

    /**
     * ボタンIDからメンバを取得
     * @param id ボタンのID
     * @return メンバ
     */
    public static GlobalMenuEnum getMemberFromButtonId(final int id) {
        for (GlobalMenuEnum gme : GlobalMenuEnum.values()) {
            // HOME is declared first, so menu00 resolves to HOME rather than to CONTACT_LIST or
            // MAX. Unmatched IDs also return HOME.
            if (gme.getButtonId() == id) {
                // 合致したメニュー
                return gme;
            }
        }
        // 該当なしは、デフォルトとして HOME を返す
        return GlobalMenuEnum.HOME;
    }

    /**
     * タイトルからメンバを取得
     * @param title タイトルID
     * @return メンバ
     */
    public static GlobalMenuEnum getMemberFromTitle(final int title) {
        for (GlobalMenuEnum gme : GlobalMenuEnum.values()) {
            // Likewise home_title always resolves to HOME, and any unmatched title does too.
            if (gme.getTitle() == title) {
                // 合致したメニュー
                return gme;
            }
        }
        // 該当なしは、デフォルトとして HOME を返す
        return GlobalMenuEnum.HOME;
    }

    /**
     * 次のメニューを取得
     * @return 次のメニュー
     */
    public GlobalMenuEnum getNext() {
        // This is the value for members without an override. CONTACT_LIST and MAX return HOME, so
        // walking on from MAX wraps back to the start.
        return GlobalMenuEnum.HOME;
    }
}
