/*
 * Holds the string patterns that callers fill with String.format to build request URLs, query
 * suffixes and request bodies for the server API, along with fixed page addresses, timeouts and
 * JSON key names. Each endpoint constant is built once, at class load, by putting a path into the
 * base pattern. The path's own %n$s placeholders are left in place for a second format call. Most
 * endpoints take the EMAIL/AUTH1/AUTH2 string from getDefaultQuery as their first argument. Query
 * templates chain: a DEFAULT pattern starting with "?" is formatted first, and each add-on pattern
 * takes that result as %1$s and appends more parameters. Only the three login values are
 * URL-encoded here, so callers must encode any other values themselves.
 */
package jp.co.torsavex.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.co.torsavex.preferences.Preference_;

/**
 * HTTP通信のユーティリティクラス
 *
 * API向けのURLやクエリ、通信設定値などの定義
 *
 */
public class ApiUtil {

    /**
     * The base comes from the torsavex.server system property, or the fallback host when it is
     * unset, and "%1$s" is appended so an endpoint path can be put in. Because the result is used
     * as a format pattern, a '%' in the property value would be parsed as a format specifier.
     */
    public static final String URL = System.getProperty("torsavex.server", "https://app.nursery.example") + "%1$s";
    /**
     * Built the same way as URL but with a different fallback host; in this class it is used only
     * by the two STAMP_*_WEBVIEW pages.
     */
    public static final String STAMP_URL = System.getProperty("torsavex.server", "https://stamp.nursery.example") + "%1$s";

    /**
     * Has no placeholder, so the login parameters are supplied through LOGIN_BODY rather than the
     * URL.
     */
    public static final String LOGIN = String.format(URL, "/api/login");
    public static final String RESET_PASSWORD = String.format(URL, "/api/reset_password_mail?EMAIL=%1$s");
    /**
     * String.format copies the path into %1$s without parsing it again, so the path's own
     * placeholders survive: this becomes base + "/api/logout?%1$s&DEVICE_TOKEN=%2$s", ready for a
     * second format with two arguments.
     */
    public static final String LOGOUT = String.format(URL, "/api/logout?%1$s&DEVICE_TOKEN=%2$s");
    public static final String GET_UNREAD = String.format(URL, "/api/get_unread?%1$s&PUPIL_ID=%2$s&USER_ID=%3$s");
    /**
     * Templates that end in a bare %1$s, like this one, take a whole query built from a
     * *_QUERY_DEFAULT pattern, which supplies the leading "?". Passing only the default query here
     * would leave the URL without a "?".
     */
    public static final String SET_READ = String.format(URL, "/api/set_read%1$s");
    /**
     * Filled with a query from GET_TIMELINE_QUERY_DEFAULT, which may first be wrapped by the YEAR,
     * OFFSET or ADD patterns.
     */
    public static final String GET_TIMELINE = String.format(URL, "/api/get_timeline2%1$s");
    public static final String SET_USER_LIKES = String.format(URL, "/api/set_user_likes?%1$s&LIKES_KIND=%2$s&USER_ID=%3$s&TIMELINE_ID=%4$s");
    public static final String GET_ALBUM_LIST = String.format(URL, "/api/get_album_list_v2?%1$s&BRANCH_ID=%2$s&CLASS_ID=%3$s&PUPIL_ID=%4$s");
    public static final String GET_ALBUM = String.format(URL, "/api/get_album_v2?%1$s&ALBUM_GROUP=%2$s&USER_ID=%3$s&PUPIL_ID=%4$s");
    /**
     * Same path as GET_ALBUM with LIMIT and OFFSET added. The six arguments go in this order:
     * default query, album group, user id, limit, offset, pupil id.
     */
    public static final String GET_OFFSET_ALBUM = String.format(URL, "/api/get_album_v2?%1$s&ALBUM_GROUP=%2$s&USER_ID=%3$s&LIMIT=%4$s&OFFSET=%5$s&PUPIL_ID=%6$s");
    public static final String SET_USER_LIKES_CONTENTS = String.format(URL, "/api/set_user_likes_contents?%1$s&USER_ID=%2$s&IMAGE_ID=%3$s&LIKES_KIND=%4$s");
    /**
     * Needs nine arguments. The download variant below leaves out KIND, so each of its later
     * indexes is one lower.
     */
    public static final String GET_CONTENTS_LIST = String.format(URL, "/api/get_contents_list_v2?%1$s&USER_ID=%2$s&BRANCH_ID=%3$s&CLASS_ID=%4$s&KIND=%5$s&PURCHASED=%6$s&OFFSET=%7$s&COUNT=%8$s&PUPIL_ID=%9$s");
    public static final String GET_CONTENTS_DOWNLOAD_LIST = String.format(URL, "/api/get_contents_list_v2?%1$s&USER_ID=%2$s&BRANCH_ID=%3$s&CLASS_ID=%4$s&PURCHASED=%5$s&OFFSET=%6$s&COUNT=%7$s&PUPIL_ID=%8$s");
    public static final String GET_CONTENTS = String.format(URL, "/api/get_contents_v2?%1$s&USER_ID=%2$s&BRANCH_ID=%3$s&IMAGE_ID=%4$s");
    public static final String GET_VALID_POINT = String.format(URL, "/api/get_valid_point?%1$s");
    public static final String GET_CONTACT_DATA = String.format(URL, "/api/get_contact_data?%1$s&PUPIL_ID=%2$s&CONTACT_DAY=%3$s");
    public static final String SET_CONTACT_DATA = String.format(URL, "/api/set_contact_data%1$s");
    public static final String GET_MESSAGE = String.format(URL, "/api/get_message?%1$s&PUPIL_ID=%2$s&MESSAGE_DATE=%3$s");
    public static final String SET_MESSAGE = String.format(URL, "/api/set_message%1$s");
    public static final String GET_CONTACT_LIST = String.format(URL, "/api/get_contact_list?%1$s&PUPIL_ID=%2$s&CONTACT_DAY=%3$s");
    /**
     * Same path as GET_CONTACT_LIST with CONTACT_ID added as the third argument, which moves
     * CONTACT_DAY to the fourth.
     */
    public static final String GET_ADD_CONTACT_LIST = String.format(URL, "/api/get_contact_list?%1$s&PUPIL_ID=%2$s&CONTACT_ID=%3$s&CONTACT_DAY=%4$s");
    public static final String GET_RESERVATION_CALENDAR = String.format(URL, "/api/get_reservation_calendar?%1$s&PUPIL_ID=%2$s");
    public static final String GET_PUPIL = String.format(URL, "/api/get_pupil_v2?%1$s&PUPIL_ID=%2$s");
    public static final String GET_PUPIL_WITH_YEAR = String.format(URL, "/api/get_pupil_v2?%1$s&PUPIL_ID=%2$s&YEAR=%3$s");
    public static final String GET_PUPIL_LIST = String.format(URL, "/api/get_pupil_list?%1$s");
    public static final String SET_PUPIL_IMAGE = String.format(URL, "/api/set_pupil_image");
    public static final String GET_WHHT_LIST = String.format(URL, "/api/get_whht_list?%1$s&PUPIL_ID=%2$s");
    public static final String GET_STAMP = String.format(URL, "/api/get_stamp?%1$s&PUPIL_ID=%2$s");
    /**
     * The stamp pages sit under STAMP_URL with no /api prefix, but keep the same layout as the API
     * endpoints: %1$s first, then the pupil id.
     */
    public static final String STAMP_TOUEN_WEBVIEW = String.format(STAMP_URL, "/dakoku_touen?%1$s&PUPIL_ID=%2$s");
    public static final String STAMP_KOUEN_WEBVIEW = String.format(STAMP_URL, "/dakoku_kouen?%1$s&PUPIL_ID=%2$s");
    public static final String GET_RESERVATION_LIST = String.format(URL, "/api/get_reservation_list?%1$s&PUPIL_ID=%2$s");
    public static final String SET_FAMILY = String.format(URL, "/api/set_family");
    public static final String SET_HOSPITAL = String.format(URL, "/api/set_hospital%1$s");
    public static final String SET_ANAMNESIS = String.format(URL, "/api/set_anamnesis?%1$s&PUPIL_ID=%2$s&ANAMNESIS=%3$s");
    public static final String SET_MEDICAL_CHECK = String.format(URL, "/api/set_medicak_check%1$s");
    public static final String SET_VACCINATED = String.format(URL, "/api/set_vaccnated%1$s");
    public static final String GET_FAMILY_LIST = String.format(URL, "/api/get_family_list?%1$s");

    /**
     * Six arguments. GET_MENU2 below adds BABY_KIND as the fifth, which moves PUPIL_ID and YEAR to
     * the sixth and seventh.
     */
    public static final String GET_LUNCH_MENU = String.format(URL, "/api/get_menu_timeline?%1$s&MENU_KIND=%2$s&MENU_DATE_FROM=%3$s&MENU_DATE_TO=%4$s&PUPIL_ID=%5$s&YEAR=%6$s");
    public static final String GET_MENU2 = String.format(URL, "/api/get_menu_v2?%1$s&MENU_KIND=%2$s&MENU_DATE_FROM=%3$s&MENU_DATE_TO=%4$s&BABY_KIND=%5$s&PUPIL_ID=%6$s&YEAR=%7$s");
    public static final String GET_INFORMATION_LIST = String.format(URL, "/api/get_infomation_list%1$s");
    /**
     * Same path as GET_INFORMATION_LIST, but with an inline query that adds INFOMATION_ID instead
     * of taking a built query.
     */
    public static final String GET_INFORMATION = String.format(URL, "/api/get_infomation_list?%1$s&PUPIL_ID=%2$s&INFOMATION_ID=%3$s");
    public static final String SET_ANSWER = String.format(URL, "/api/set_answer?%1$s&USER_ID=%2$s&INFOMATION_KEY=%3$s&ANSWER=%4$s");

    /**
     * YEAR and MONTH use %d, so they must be passed as integer types; a String there makes
     * String.format throw IllegalFormatConversionException.
     */
    public static final String GET_SCHEDULE_MONTH = String.format(URL, "/api/get_schedule_month?%1$s&BRANCH_ID=%2$s&YEAR=%3$d&MONTH=%4$d");
    public static final String GET_NAP_DATA = String.format(URL, "/api/get_nap_data?%1$s&PUPIL_ID=%2$s&DATE=%3$s");

    public static final String GET_POINT_LIST = String.format(URL, "/api/get_items?%1$s");

    public static final String SEND_CONTACT = String.format(URL, "/api/send_contact.php?%1$s&TITLE=%2$s&MESSAGE=%3$s");
    public static final String UPDATE_MAIL_ADDLES = String.format(URL, "/api/update_mailadress?%1$s&NEW_MAILADRESS=%2$s&OLD_MAILADRESS=%3$s");
    public static final String TEMP_REGISTRATION = String.format(URL, "/api/temp_registration.php");
    public static final String UPDATE_PASS_WORD = String.format(URL, "/api/set_user_password");

    public static final String GET_NOTIFY_SETTING = String.format(URL, "/api/get_notify_setting?%1$s");
    public static final String SET_NOTIFY_SETTING = String.format(URL, "/api/set_notify_setting?%1$s&ALERT=%2$s&CONTACT=%3$s");

    /**
     * %4$s follows LIKES_KIND with no separator, so a non-empty fourth argument must start with
     * "&" to form separate query parameters.
     */
    public static final String SET_USER_LIKES_CONTENT_BULK = String.format(URL,"/api/set_user_likes_contents.php?%1$s&USER_ID=%2$s&LIKES_KIND=%3$s%4$s");

    /**
     * Points at a static JSON file under /upload instead of an API call, and takes no arguments.
     */
    public static final String GET_VERSION = String.format(URL,"/upload/app_version_android.json");
    public static final String GET_PERMISSION = String.format(URL, "/api/get_permission?%1$s&PUPIL_ID=%2$s");
    public static final String GET_BELONG_YEAR = String.format(URL, "/api/get_belong_year_v2?%1$s&PUPIL_ID=%2$s");

    /**
     * A bare path that is not combined with URL, so it has no host until a caller adds one.
     */
    public static final String BUY_CONTENTS = "/api/buy_contents_v2";

    // クエリ等定義文字列一覧
    public static final String DEFAULT_QUERY = "EMAIL=%1$s&AUTH1=%2$s&AUTH2=%3$s";
    // パスワードを含む送信値(URLに載せず、POSTの本文で送る)
    public static final String LOGIN_BODY = "EMAIL=%1$s&PASSWORD=%2$s&DEVICE_TOKEN=%3$s";
    /**
     * TEMP_REGISTRATION and UPDATE_PASS_WORD have no placeholders, so their parameters come only
     * from these two body patterns.
     */
    public static final String TEMP_REGISTRATION_BODY = "USER_ID=%1$s&EMAIL=%2$s&PASSWORD=%3$s";
    /**
     * %1$s is a prefix string, such as the default query, and PASSWORD is appended to it. No "?"
     * is added, unlike the URL query patterns.
     */
    public static final String UPDATE_PASS_WORD_BODY = "%1$s&PASSWORD=%2$s";
    /**
     * For example, format(GET_TIMELINE_QUERY_DEFAULT, q, 20, "u1", "p1") gives
     * "?q&COUNT=20&USER_ID=u1&PUPIL_ID=p1". COUNT uses %d, so it must be an integer type.
     */
    public static final String GET_TIMELINE_QUERY_DEFAULT = "?%1$s&COUNT=%2$d&USER_ID=%3$s&PUPIL_ID=%4$s";
    public static final String GET_TIMELINE_QUERY_YEAR = "%1$s&YEAR=%2$d";
    /**
     * Each timeline add-on takes the previous result as %1$s, so they can be stacked in any order;
     * formatting the example above with OFFSET 40 appends "&OFFSET=40".
     */
    public static final String GET_TIMELINE_QUERY_OFFSET = "%1$s&OFFSET=%2$d";
    public static final String GET_TIMELINE_QUERY_ADD = "%1$s&TIMELINE_ID=%2$s";

    public static final String SET_CONTACT_QUERY_DEFAULT = "?%1$s&PUPIL_ID=%2$s&CONTACT_DAY=%3$s";
    /**
     * Wraps a SET_CONTACT_QUERY_DEFAULT result, which must be built first because only it supplies
     * the "?"; this pattern then appends the seven contact fields.
     */
    public static final String SET_CONTACT_QUERY_NORMAL = "%1$s&CONTACT_TO=%2$s&CONDITIONS=%3$s&APPETITE=%4$s&SLEEP=%5$s&OUTDOOR=%6$s&TEMPERTURE=%7$s&CONTACT_TO_STATUS=%8$s";

    /**
     * MESSAGE_KIND uses %d. Any of the add-on patterns below can then wrap this result to append
     * fields.
     */
    public static final String SET_MESSAGE_QUERY_DEFAULT= "?%1$s&PUPIL_ID=%2$s&MESSAGE_DATE=%3$s&MESSAGE_KIND=%4$d";
    public static final String SET_MESSAGE_QUERY_PICKUP= "%1$s&PICKUP_USER_ID=%2$s";
    public static final String SET_MESSAGE_QUERY_LATE= "%1$s&SCHEDULE_TIME=%2$s";
    /**
     * Identical to SET_MESSAGE_QUERY_LATE; both append SCHEDULE_TIME.
     */
    public static final String SET_MESSAGE_QUERY_EXTEND= "%1$s&SCHEDULE_TIME=%2$s";
    /**
     * FAMIRY_CONV uses %d, so it takes an integer type.
     */
    public static final String SET_MESSAGE_QUERY_PROBLEM= "%1$s&FAMIRY_CONV=%2$d";
    public static final String SET_MESSAGE_QUERY_ABSENCE= "%1$s&SYMP_DIARRHEA=%2$s&SYMP_VOMITING=%3$s&INFECTION_NEED_CERT=%4$s&INFECTION=%5$s";

    public static final String SET_HOSPITAL_QUERY_DEFAULT = "?%1$s&PUPIL_ID=%2$s&ACTION=%3$s";
    public static final String SET_HOSPITAL_QUERY_ADD = "%1$s&HOSPITAL_NAME=%2$s&HOSPITAL_TEL=%3$s&HOSPITAL_TEXT=%4$s";
    public static final String SET_HOSPITAL_QUERY_UPDATE = "%1$s&PRIMARY_HOSPITAL_ID=%2$s";

    public static final String SET_MEDICAL_QUERY_DEFAULT = "?%1$s&PUPIL_ID=%2$s&MEDICAL_CHECK_DATE=%3$s&ACTION=%4$s";
    /**
     * Same text as SET_MEDICAL_QUERY_DEFAULT, so both give the same query for the same arguments.
     * UPDATE instead wraps a built query to add the new date.
     */
    public static final String SET_MEDICAL_QUERY_ADD = "?%1$s&PUPIL_ID=%2$s&MEDICAL_CHECK_DATE=%3$s&ACTION=%4$s";
    public static final String SET_MEDICAL_QUERY_UPDATE = "%1$s&NEW_MEDICAL_CHECK_DATE=%2$s";

    public static final String SET_FAMILY_QUERY_DEFAULT = "?%1$s&ADD_EMAIL=%2$s&ACTION=%3$s";
    public static final String SET_FAMILY_QUERY_ADD = "%1$s&NAME=%2$s&BIRTHDAY=%3$s&GENDER=%4$s&TEL=%5$s&PERMISSION=%6$s&PICKUP=%7$s&RELATION_ID=%8$s";
    public static final String SET_FAMILY_QUERY_UPDATE = "%1$s&USER_ID=%2$s";


    /**
     * The DEFAULT, ADD and UPDATE vaccination patterns are the same text and each starts with "?",
     * so none of them wraps another; each alone is a complete query for SET_VACCINATED.
     */
    public static final String SET_VACCINATED_QUERY_DEFAULT = "?%1$s&PUPIL_ID=%2$s&ACTION=%3$s&VACCINATED_ID=%4$s&VACCINATED_DATE=%5$s&VACCINATED_COUNT=%6$s";
    public static final String SET_VACCINATED_QUERY_ADD = "?%1$s&PUPIL_ID=%2$s&ACTION=%3$s&VACCINATED_ID=%4$s&VACCINATED_DATE=%5$s&VACCINATED_COUNT=%6$s";
    public static final String SET_VACCINATED_QUERY_UPDATE = "?%1$s&PUPIL_ID=%2$s&ACTION=%3$s&VACCINATED_ID=%4$s&VACCINATED_DATE=%5$s&VACCINATED_COUNT=%6$s";

    /**
     * Appends THUMBNAIL to a contents query that has already been built.
     */
    public static final String GET_CONTENTS_QUERY_CART = "%1$s&THUMBNAIL=%2$s";

    public static final String GET_INFORMATION_LIST_QUERY_DEFAULT = "?%1$s&PUPIL_ID=%2$s";
    /**
     * YEAR uses %d here, as in the timeline add-on.
     */
    public static final String GET_INFORMATION_LIST_QUERY_YEAR = "%1$s&YEAR=%2$d";

    // 既読系クエリ
    public static final String SET_READ_QUERY_DEFAULT = "?%1$s&USER_ID=%2$s&PUPIL_ID=%3$s&KIND=%4$s";
    /**
     * Each of these three appends one id to a SET_READ_QUERY_DEFAULT result.
     */
    public static final String SET_READ_QUERY_HT_WT = "%1$s&HT_WT_ID=%2$s";
    public static final String SET_READ_QUERY_CONTACT = "%1$s&CONTACT_DETAIL_ID=%2$s";
    public static final String SET_READ_QUERY_INFORMATION = "%1$s&INFOMATION_KEY=%2$s";

    // 通信設定
    public static final int CONNECT_TIMEOUT = 60000;
    public static final int READ_TIMEOUT = 60000;
    public static final String REQUEST_METHOD = "POST";
    public static final int IMAGE_CONNECT_TIMEOUT = 60000;
    public static final int IMAGE_READ_TIMEOUT = 60000;
    public static final boolean DESTINATION = true;

    // レシピページ一覧
    public final static String MAIN_DISH = "https://m.nestle.jp/recipe/maggi_doronko_app/main.php";
    public final static String SIDE_DISH = "https://m.nestle.jp/recipe/maggi_doronko_app/sub.php";
    public final static String SOUP = "https://m.nestle.jp/recipe/maggi_doronko_app/soup.php";

    // ホームページURL
    public final static String HOME_PAGE = "http://www.nursery.example/";

    public static final String RESERVATION_PAGE = "https://childcare-support.jp/";
    // 特定商取引法ページ
    public static final String COMMERCIAL_LAW_PAGE = "http://vendor.example/legal-tokusho.html";

    // プライバシーポリシーページ
    public static final String PRIVACY_PAGE = "http://www.vendor.example/privacy.html";

    // 認証キー1
    public static final String AUTHENTICATION_CODE_NUMBER_1 ="AUTH1";

    // 認証キー2
    public static final String AUTHENTICATION_CODE_NUMBER_2 ="AUTH2";


    public static final String DATA_NAME = "0";

    public static final String DATE = "DATE";

    // 成功・失敗等の文言定義
    public static final String TEST_SUCCESS =  "{\"TEST_SUCCESS\":\"testSuccess\"}";
    /**
     * Unlike TEST_SUCCESS, which holds a complete JSON object as text, this is a plain word.
     */
    public static final String TEST_FAILURE =  "TEST_FAILURE";
    public static final String RETURN_MESSAGE =  "RETURN-MESSAGE";
    public static final String RETURN_VALUE =  "RETURN-VALUE";
    public final static String STATUS =  "STATUS";
    public final static String VAILD_STATUS = "VALID_STATUS";
    public static final String INIT_FLG ="INIT_FLG";

    // APIからのJSON変数
    public final static String TEMPORARY_REGISTRATION = "TEMPORARY_REGISTRATION";
    public final static String MAIL_UPDATE = "MAIL_UPDATE";
    public final static String USER_AUTH_NOTHING = "USER AUTH NOTHING";
    public final static String USER_NOTHING = "USER_NOTHING";

    // 医療データのパラメータ
    public static final String CHECK_DATE = "CHECK_DATE";
    public static final String BELONG_YEAR = "BELONG_YEAR";
    public static final String MEDICAL_PUPIL_ID = "PUPIL_ID";
    public static final String MEDICAL = "MEDICAL";

    // 献立の種別
    public static final String LUNCH = "LUNCH";
    public static final String LUNCH_BIRTHDAY_PARTY = "LUNCH_BIRTHDAY_PARTY";
    public static final String LUNCH_EXCURSION = "LUNCH_EXCURSION";
    public static final String BABY_LUNCH = "BABY_LUNCH";
    public static final String BABY_LUNCH_BIRTHDAY_PARTY = "BABY_LUNCH_BIRTHDAY_PARTY";
    public static final String BABY_LUNCH_EXCURSION = "BABY_LUNCH_EXCURSION";
    public static final String DINNER = "DINNER";
    public static final String DINNER_BIRTHDAY_PARTY = "DINNER_BIRTHDAY_PARTY";
    public static final String DINNER_EXCURSION = "DINNER_EXCURSION";
    public static final String BABY_DINNER = "BABY_DINNER";
    public static final String BABY_DINNER_BIRTHDAY_PARTY = "BABY_DINNER_BIRTHDAY_PARTY";
    public static final String BABY_DINNER_EXCURSION = "BABY_DINNER_EXCURSION";

    // 打刻機能の有効フラグ
    public static final String DAKOKU_ENABLE = "DAKOKU_ENABLE";

    /**
     * 定型文字列を作成する
     *
     * @param preference 設定値
     * @return 定型文字列
     */
    public static String getDefaultQuery(Preference_ preference) {
        // Each stored value is URL-encoded before formatting, so characters such as '@' or '&' in
        // the mail address cannot split the query: "a b@c" becomes "a+b%40c".
        return String.format(DEFAULT_QUERY, utf8Encode(preference.loginMailAddles().get()), utf8Encode(preference.authenticationCodeNumber1().get()), utf8Encode(preference.authenticationCodeNumber2().get()));
    }

    /**
     * UTF-8エンコード
     *
     * @param text 変換文字
     * @return 変換後の文字
     */
    public static String utf8Encode(String text) {
        // result starts as the input, so if the charset is rejected the unencoded text is returned
        // instead of null.
        String result = text;
        try {
            // Form encoding: spaces become "+", other reserved characters become %XX for each
            // UTF-8 byte, and letters, digits and . - * _ stay as they are.
            result = URLEncoder.encode(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // ここのexceptionは無視
        }
        return result;
    }
}
