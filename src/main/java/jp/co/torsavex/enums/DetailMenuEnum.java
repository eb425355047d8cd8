/*
 * Describes the entries of the detail menu: an index, the view id of the entry's button, the
 * drawable for its icon, and, through getDetailEnum(), the DetailEnum screen the entry opens.
 * Entries with a constant-specific body override getDetailEnum(). LOGOUT, RESERVATION,
 * COMMERCIAL_LAW and MAX keep the base method and yield DetailEnum.DETAIL. Two static lookups map
 * an index or a button id back to an entry; each scans in declaration order and defaults to
 * LUNCH_MENU.
 */
package jp.co.torsavex.enums;

import jp.co.torsavex.R;

/**
 * その他メニュー
 */
public enum DetailMenuEnum {
    /**
     * 給食メニュー
     */
    LUNCH_MENU(0, R.id.detailMenu00, R.drawable.detail_00) {
        // The target screen is returned at call time rather than passed to the constructor, while
        // DetailEnum's constructor stores DetailMenuEnum constants. Creating these constants
        // therefore never touches DetailEnum, and the link back between the two enums is followed
        // only when getDetailEnum() is called.
        @Override
        public DetailEnum getDetailEnum() {
            return DetailEnum.LUNCH_MENU;
        }
    },
    /**
     * アルバム
     */
    ALBUM(1, R.id.detailMenu01, R.drawable.detail_01) {
        @Override
        public DetailEnum getDetailEnum() {
            return DetailEnum.ALBUM;
        }
    },
    /**
     * フォトダウンロード
     */
    PHOTO_DOWNLOAD(2, R.id.detailMenu02, R.drawable.detail_02) {
        @Override
        public DetailEnum getDetailEnum() {
            // The photo-download entry opens the PHOTO_LIST screen, and that screen names this
            // PHOTO_DOWNLOAD entry as its menu in DetailEnum, so the pair maps in both directions.
            return DetailEnum.PHOTO_LIST;
        }
    },
    /**
     * ご利用規約
     */
    TERMS_OF_SERVICE(3, R.id.detailMenu03, R.drawable.detail_04) {
        @Override
        public DetailEnum getDetailEnum() {
            return DetailEnum.TERMS_OF_SERVICE;
        }
    },
    /**
     * プライバシーポリシー
     */
    PRIVACY_POLICY(4, R.id.detailMenu04, R.drawable.detail_05) {
        @Override
        public DetailEnum getDetailEnum() {
            return DetailEnum.PRIVACY_POLICY;
        }
    },
    /**
     * 設定
     */
    SETTING(5, R.id.detailMenu05, R.drawable.detail_07) {
        @Override
        public DetailEnum getDetailEnum() {
            return DetailEnum.SETTING;
        }
    },
    /**
     * ログアウト
     */
    LOGOUT(6, R.id.detailMenu06, R.drawable.detail_08),
    /**
     * 予約
     */
    RESERVATION(7, R.id.detailMenu07, R.drawable.detail_09),
    /**
     * 特商法
     */
    COMMERCIAL_LAW(8, R.id.detailMenu08, R.drawable.detail_10),
    /**
     * キュアプルーフ
     */
    CURE_PROOF(9, R.id.detailMenu09, R.drawable.detail_12) {
        @Override
        public DetailEnum getDetailEnum() {
            return DetailEnum.CURE_PROOF;
        }
    },
    /**
     * 行事スケジュール
     */
    EVENT_SCHEDULE(10, R.id.detailMenu10, R.drawable.detail_11) {
        @Override
        public DetailEnum getDetailEnum() {
            return DetailEnum.EVENT_SCHEDULE;
        }
    },
    /**
     * スタンプ
     */
    STAMP(11, R.id.detailMenu11, R.drawable.detail_13) {
        @Override
        public DetailEnum getDetailEnum() {
            return DetailEnum.STAMP;
        }
    },
    /**
     * 登園・降園予約リスト
     */
    TOUEN_KOUEN_RESERVATION_LIST(12, R.id.detailMenu12, R.drawable.detail_14) {
        @Override
        public DetailEnum getDetailEnum() {
            return DetailEnum.TOUEN_KOUEN_RESERVATION_LIST;
        }
    },
    /**
     * お問い合わせ
     */
    CONTACT_US(13, R.id.detailMenu03, R.drawable.detail_03) {
        // This entry reuses R.id.detailMenu03, the button id of TERMS_OF_SERVICE, so
        // getMemberFromButtonId(R.id.detailMenu03) returns TERMS_OF_SERVICE, which is declared
        // first. Its index 13 is also shared with MAX, and getMemberFromIndex(13) returns
        // CONTACT_US for the same reason.
        @Override
        public DetailEnum getDetailEnum() {
            return DetailEnum.CONTACT_US;
        }
    },
    /**
     * よくある質問
     */
    FREQUENTLY_ASKED_QUESTIONS(14, R.id.detailMenu06, R.drawable.detail_06) {
        // R.id.detailMenu06 is also LOGOUT's button id, and LOGOUT comes first in the scan, so a
        // button-id lookup for detailMenu06 yields LOGOUT.
        @Override
        public DetailEnum getDetailEnum() {
            return DetailEnum.FREQUENTLY_ASKED_QUESTIONS;
        }
    },
    /**
     * MAX
     */
    MAX(13);

    // フィールド
    /**
     * インデックス
     */
    private int mIndex = 0;
    /**
     * ボタンのID
     */
    private int mButtonId = R.id.detailMenu00;
    /**
     * ボタンの画像
     */
    private int mIconId = R.drawable.detail_00;

    // コンストラクタ：MAX用
    /**
     * MAX用コンストラクタ
     * @param index インデックス
     */
    DetailMenuEnum(final int index) {
        // メンバ アサイン
        mIndex = index;
    }

    // コンストラクタ
    /**
     * コンストラクタ
     * @param index インデックス
     * @param buttonId ボタンID
     * @param iconId アイコンID
     */
    DetailMenuEnum(final int index, final int buttonId, final int iconId) {
        // メンバ アサイン
        mIndex = index;
        // MAX skips these assignments and keeps R.id.detailMenu00 and R.drawable.detail_00, the
        // same values as LUNCH_MENU, so a button-id lookup for detailMenu00 finds LUNCH_MENU
        // before MAX.
        mButtonId = buttonId;
        mIconId = iconId;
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
     * アイコンIDの取得
     * @return アイコンID
     */
    public int getIconId() { return mIconId; }

    /**
     * 必要なときのみ、オーバーライドしてください。
     * その他 Enum を取得
     * @return その他 Enum
     */
    public DetailEnum getDetailEnum() {
        return DetailEnum.DETAIL;
    }

    /**
     * インデックスから Enum メンバを取得
     * @param index インデックス
     * @return その他メニュー Enum メンバ
     */
    public static DetailMenuEnum getMemberFromIndex(final int index) {
        // その他メニュー Enum 全体をチェック
        for (DetailMenuEnum dme : DetailMenuEnum.values()) {
            // The first match in declaration order wins. Indexes outside 0 to 14 return
            // LUNCH_MENU, the same member that index 0 gives.
            if (dme.getIndex() == index) {
                // 合致したら、メンバーを返す
                return dme;
            }
        }
        // 無ければ、給食メニュー
        return DetailMenuEnum.LUNCH_MENU;
    }

    /**
     * ボタンID から Enum メンバを取得
     * @param id ボタンID
     * @return その他メニュー Enum メンバ
     */
    public static DetailMenuEnum getMemberFromButtonId(final int id) {
        // その他メニュー Enum 全体をチェック
        for (DetailMenuEnum dme : DetailMenuEnum.values()) {
            if (dme.getButtonId() == id) {
                // 合致したら、メンバーを返す
                return dme;
            }
        }
        // 無ければ、給食メニュー
        return DetailMenuEnum.LUNCH_MENU;
    }
}
