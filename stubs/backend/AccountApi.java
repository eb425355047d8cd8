/*
 * Registers handlers on a NurseryServer that read and change its in-memory JSON tables, so what
 * one request writes is seen by later ones. Login appends an AUTH1/AUTH2 pair to the user's
 * SESSIONS and leaves a device token on that user alone, and logout removes that pair and token.
 * Password reset and temporary registration rewrite the user row and append a message to the
 * outbox table. Handlers added with open answer a raw path, while those added with api take the
 * caller from r.user. Failures answer as ng with a reason string, and familyPupil is also used by
 * AlbumApi to tie a PUPIL_ID to the caller's family.
 */
package backend;

import static backend.NurseryServer.find;
import static backend.NurseryServer.fiscalYear;
import static backend.NurseryServer.ng;
import static backend.NurseryServer.ok;
import static backend.NurseryServer.str;
import static backend.NurseryServer.where;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.time.LocalDate;

/**
 * バックエンド代替の起動・アカウント系 API: 版数ファイル、ログイン、パスワード再設定、仮登録、ログアウト、
 * 園児一覧、通知設定、未読数、所属年度。
 */
final class AccountApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountApi() {
    }

    static void register(NurseryServer s) {
        s.open("/upload/app_version_android.json", r -> s.data().get("app_version"));
        s.open("/api/login", r -> login(s, r));
        s.open("/api/reset_password_mail", r -> resetPassword(s, r));
        s.open("/api/temp_registration.php", r -> tempRegistration(s, r));
        s.api("logout", r -> logout(r));
        s.api("get_pupil_list", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject p : where(s.table("pupils"), "FAMILY_ID", str(r.user, "FAMILY_ID"))) {
                list.add(pupil(s, p));
            }
            return ok(list);
        });
        s.api("get_notify_setting", r -> {
            JsonObject n = new JsonObject();
            n.addProperty("NOTIFY_ALERT", str(r.user, "NOTIFY_ALERT"));
            n.addProperty("NOTIFY_CONTACT", str(r.user, "NOTIFY_CONTACT"));
            JsonArray a = new JsonArray();
            a.add(n);
            return ok(a);
        });
        s.api("get_unread", r -> unread(s, r));
        s.api("get_belong_year_v2", r -> {
            JsonObject p = familyPupil(s, r);
            if (p == null) {
                return ng("DATA NOTHING");
            }
            JsonArray years = new JsonArray();
            for (int y = fiscalYear(LocalDate.now()); y >= fiscalYear(LocalDate.parse(str(p, "ADMISSION_DATE"))); y--) {
                JsonObject o = new JsonObject();
                o.addProperty("BELONG_YEAR", String.valueOf(y));
                years.add(o);
            }
            return ok(years);
        });
    }

    /** EMAIL(メールまたは発行ID)と PASSWORD。初回(INIT_FLG 1)はフラグだけ返す。成功でセッションと端末トークンを登録 */
    private static Object login(NurseryServer s, NurseryServer.Req r) {
        String login = r.param("EMAIL");
        JsonObject user = null;
        for (JsonElement e : s.table("users")) {
            JsonObject u = e.getAsJsonObject();
            if (login != null && (login.equalsIgnoreCase(str(u, "EMAIL")) || login.equals(str(u, "LOGIN_ID")))) {
                user = u;
                break;
            }
        }
        if (user == null || !str(user, "PASSWORD").equals(r.param("PASSWORD"))) {
            return ng("LOGIN FAILURE");
        }
        JsonObject row = new JsonObject();
        row.addProperty("INIT_FLG", str(user, "INIT_FLG"));
        if (!"1".equals(str(user, "INIT_FLG"))) {
            JsonObject key = new JsonObject();
            key.addProperty("AUTH1", token());
            key.addProperty("AUTH2", token());
            user.getAsJsonArray("SESSIONS").add(key);
            String device = r.param("DEVICE_TOKEN");
            if (device != null && !device.isEmpty() && !device.equals("NoData")) {
                // 端末は最後にログインしたユーザーのもの
                for (JsonElement e : s.table("users")) {
                    e.getAsJsonObject().getAsJsonArray("DEVICE_TOKENS").remove(new JsonPrimitive(device));
                }
                user.getAsJsonArray("DEVICE_TOKENS").add(device);
            }
            row.add("AUTH1", key.get("AUTH1"));
            row.add("AUTH2", key.get("AUTH2"));
            row.addProperty("USER_ID", str(user, "USER_ID"));
            row.addProperty("PERMISSION", str(user, "PERMISSION"));
            row.addProperty("PICKUP", str(user, "PICKUP"));
        }
        JsonArray a = new JsonArray();
        a.add(row);
        return ok(a);
    }

    /** 登録済みメールなら仮パスワードに替え、そのメールを outbox に残す */
    private static Object resetPassword(NurseryServer s, NurseryServer.Req r) {
        JsonObject user = null;
        for (JsonElement e : s.table("users")) {
            String mail = str(e.getAsJsonObject(), "EMAIL");
            if (!mail.isEmpty() && mail.equalsIgnoreCase(r.param("EMAIL"))) {
                user = e.getAsJsonObject();
            }
        }
        if (user == null) {
            return ng("USER_NOTHING");
        }
        String password = "Re" + (100000 + RANDOM.nextInt(900000)) + "x";
        user.addProperty("PASSWORD", password);
        mail(s, str(user, "EMAIL"), "パスワード再設定", "仮パスワード: " + password);
        return ok(null);
    }

    /** 発行ID(USER_ID)とパスワードを確かめ、メールアドレスを登録する。以後そのメールでログインできる */
    private static Object tempRegistration(NurseryServer s, NurseryServer.Req r) {
        JsonObject user = find(s.table("users"), "LOGIN_ID", String.valueOf(r.param("USER_ID")));
        String mail = r.param("EMAIL");
        JsonObject row = new JsonObject();
        row.addProperty("TEMPORARY_REGISTRATION", "FALSE");
        if (user == null || !str(user, "PASSWORD").equals(r.param("PASSWORD"))) {
            row.addProperty("STATUS", "auth_failure");
        } else if (mail == null || mail.isEmpty() || !"1".equals(str(user, "INIT_FLG"))) {
            row.addProperty("STATUS", "registrated");
        } else {
            for (JsonElement e : s.table("users")) {
                if (mail.equalsIgnoreCase(str(e.getAsJsonObject(), "EMAIL"))) {
                    row.addProperty("STATUS", "registrated_email");
                }
            }
            if (!row.has("STATUS")) {
                user.addProperty("EMAIL", mail);
                user.addProperty("INIT_FLG", "0");
                row.addProperty("TEMPORARY_REGISTRATION", "TRUE");
                mail(s, mail, "メールアドレス登録", "ID " + str(user, "LOGIN_ID") + " にこのアドレスを登録しました。");
            }
        }
        JsonArray a = new JsonArray();
        a.add(row);
        return ok(a);
    }

    /** 端末トークンとこのセッションを外す */
    private static Object logout(NurseryServer.Req r) {
        r.user.getAsJsonArray("DEVICE_TOKENS").remove(new JsonPrimitive(String.valueOf(r.param("DEVICE_TOKEN"))));
        JsonArray sessions = r.user.getAsJsonArray("SESSIONS");
        for (int i = sessions.size() - 1; i >= 0; i--) {
            JsonObject k = sessions.get(i).getAsJsonObject();
            if (str(k, "AUTH1").equals(r.param("AUTH1")) && str(k, "AUTH2").equals(r.param("AUTH2"))) {
                sessions.remove(i);
            }
        }
        return ok(null);
    }

    /**
     * 未読数(BatchData の形)。既読は表 reads の {KIND, KEY, USER_ID}: KIND 1 はお知らせ(KEY は
     * noticeKey)、2 は連絡帳の CONTACT_ID(先生の返事があるもの)、3 は身長体重の HT_WT_ID。
     */
    private static Object unread(NurseryServer s, NurseryServer.Req r) {
        JsonObject p = familyPupil(s, r);
        if (p == null) {
            return ng("DATA NOTHING");
        }
        String pupilId = str(p, "PUPIL_ID");
        String userId = str(r.user, "USER_ID");
        int notices = 0;
        for (JsonElement e : s.table("notices")) {
            JsonObject n = e.getAsJsonObject();
            if (visible(n, p) && !read(s, "1", noticeKey(str(n, "INFOMATION_ID"), pupilId), userId)) {
                notices++;
            }
        }
        int contacts = 0;
        for (JsonObject c : where(s.table("contacts"), "PUPIL_ID", pupilId)) {
            if (!str(c, "CONTACT_FROM").isEmpty() && !read(s, "2", str(c, "CONTACT_ID"), userId)) {
                contacts++;
            }
        }
        int wtHt = 0;
        for (JsonObject w : where(s.table("wt_ht"), "PUPIL_ID", pupilId)) {
            if (!read(s, "3", str(w, "HT_WT_ID"), userId)) {
                wtHt++;
            }
        }
        JsonObject counts = new JsonObject();
        counts.add("INFOMATION", count(notices));
        counts.add("CONTACT", count(contacts));
        counts.add("WT_HT", count(wtHt));
        return ok(counts);
    }

    private static JsonArray count(int n) {
        JsonObject o = new JsonObject();
        o.addProperty("CNT", String.valueOf(n));
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    // ---- 他の分野も使う手助け ----

    /** お知らせの INFOMATION_KEY(既読と回答はお知らせと園児の組ごと) */
    static String noticeKey(String infomationId, String pupilId) {
        return infomationId + "-" + pupilId;
    }

    /** お知らせが園児に届くか(同じ園で、CLASS_ID が "0" か園児のクラス) */
    static boolean visible(JsonObject notice, JsonObject pupil) {
        return str(notice, "BRANCH_ID").equals(str(pupil, "BRANCH_ID"))
                && (str(notice, "CLASS_ID").equals("0") || str(notice, "CLASS_ID").equals(str(pupil, "CLASS_ID")));
    }

    /** reads に {KIND, KEY, USER_ID} があるか */
    static boolean read(NurseryServer s, String kind, String key, String userId) {
        for (JsonElement e : s.table("reads")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "KIND").equals(kind) && str(o, "KEY").equals(key) && str(o, "USER_ID").equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /** PUPIL_ID がログインユーザーの家族の園児ならその行 */
    static JsonObject familyPupil(NurseryServer s, NurseryServer.Req r) {
        JsonObject p = find(s.table("pupils"), "PUPIL_ID", String.valueOf(r.param("PUPIL_ID")));
        return p != null && str(p, "FAMILY_ID").equals(str(r.user, "FAMILY_ID")) ? p : null;
    }

    /** PupilData が読む順の園児の項目。REC_* は最新の身長体重 */
    static JsonObject pupil(NurseryServer s, JsonObject p) {
        JsonObject branch = find(s.table("branches"), "BRANCH_ID", str(p, "BRANCH_ID"));
        JsonObject last = null;
        for (JsonObject w : where(s.table("wt_ht"), "PUPIL_ID", str(p, "PUPIL_ID"))) {
            if (last == null || str(w, "DATE").compareTo(str(last, "DATE")) > 0) {
                last = w;
            }
        }
        JsonObject o = new JsonObject();
        for (String k : new String[]{"NAME", "BIRTHDAY", "BLOOD_TYPE", "GENDER", "ANAMNESIS", "PUPIL_ID",
                "PUPIL_NAME", "BARCODE", "CLASS_ID", "BRANCH_ID"}) {
            o.add(k, p.get(k));
        }
        o.addProperty("BRANCH_NAME", branch == null ? null : str(branch, "BRANCH_NAME"));
        o.add("IMAGE_URL", p.get("IMAGE_URL"));
        o.add("REC_CHEST", last == null || str(last, "CHEST").isEmpty() ? JsonNull.INSTANCE : last.get("CHEST"));
        o.addProperty("REC_HEAD", last == null || str(last, "HEAD").isEmpty() ? "0" : str(last, "HEAD"));
        o.addProperty("REC_HEIGHT", last == null ? "0" : str(last, "HEIGHT"));
        o.addProperty("REC_WAIGHT", last == null ? "0" : str(last, "WEIGHT"));
        return o;
    }

    /** 送ったメールを outbox に残す(テストが読む) */
    static void mail(NurseryServer s, String to, String subject, String body) {
        JsonObject m = new JsonObject();
        m.addProperty("TO", to);
        m.addProperty("SUBJECT", subject);
        m.addProperty("BODY", body);
        m.addProperty("DATE", NurseryServer.now(0));
        s.table("outbox").add(m);
    }

    private static String token() {
        return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
    }
}
