package backend;

import static backend.AccountApi.familyPupil;
import static backend.NurseryServer.find;
import static backend.NurseryServer.ng;
import static backend.NurseryServer.ok;
import static backend.NurseryServer.str;
import static backend.NurseryServer.where;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * バックエンド代替の「その他」タブの API: 献立(月ごと・写真)、行事予定、登降園の打刻(状況と打刻ページ)、
 * 登降園予約一覧、通知設定、クリップの一括解除、メールアドレスとパスワードの変更。
 */
final class OtherApi {

    private static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");

    private OtherApi() {
    }

    static void register(NurseryServer s) {
        s.api("get_menu_v2", r -> menus(s, r, false));
        s.api("get_menu_timeline", r -> menus(s, r, true));
        s.api("get_schedule_month", r -> {
            String month = String.format("%s-%02d-", r.param("YEAR"), Integer.parseInt(r.param("MONTH")));
            JsonArray list = new JsonArray();
            for (JsonObject e : sorted(where(s.table("schedules"), "BRANCH_ID", r.param("BRANCH_ID")))) {
                if (str(e, "DATE").startsWith(month)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("DAY", String.valueOf(Integer.parseInt(str(e, "DATE").substring(8))));
                    o.add("SCHEDULE", e.get("SCHEDULE"));
                    o.add("TYPE", e.get("TYPE"));
                    list.add(o);
                }
            }
            return ok(list);
        });
        s.api("get_stamp", r -> {
            JsonObject p = familyPupil(s, r);
            if (p == null) {
                return ng("DATA NOTHING");
            }
            JsonObject stamp = today(s, "stamps", p);
            JsonObject resv = today(s, "reservations", p);
            boolean open = resv != null && !"0".equals(str(resv, "RESERVATION_FLAG"));
            JsonObject o = new JsonObject();
            o.addProperty("CURRENT_TIME", LocalDate.now() + " " + LocalTime.now().format(HH_MM));
            o.add("RESERVATION_START_DATE", open ? resv.get("RESERVATION_START_DATE") : JsonNull.INSTANCE);
            o.add("RESERVATION_END_DATE", open ? resv.get("RESERVATION_END_DATE") : JsonNull.INSTANCE);
            o.add("STAMP_START_DATE", stamp == null ? JsonNull.INSTANCE : stamp.get("STAMP_START_DATE"));
            o.add("STAMP_END_DATE", stamp == null ? JsonNull.INSTANCE : stamp.get("STAMP_END_DATE"));
            // 0 で打刻ボタンが押せる。降園は登園の後だけ
            boolean in = stamp != null && !str(stamp, "STAMP_START_DATE").isEmpty();
            boolean out = stamp != null && !str(stamp, "STAMP_END_DATE").isEmpty();
            o.addProperty("STAMP_START_FLG", in ? 1 : 0);
            o.addProperty("STAMP_END_FLG", in && !out ? 0 : 1);
            o.add("ERR_MSG", JsonNull.INSTANCE);
            return ok(o);
        });
        s.open("/dakoku_touen", r -> stampPage(s, r, "STAMP_START_DATE", "登園"));
        s.open("/dakoku_kouen", r -> stampPage(s, r, "STAMP_END_DATE", "降園"));
        s.api("get_reservation_list", r -> {
            JsonObject p = familyPupil(s, r);
            if (p == null) {
                return ng("DATA NOTHING");
            }
            JsonArray list = new JsonArray();
            String today = LocalDate.now().toString();
            for (JsonObject e : sorted(where(s.table("reservations"), "PUPIL_ID", str(p, "PUPIL_ID")))) {
                if (str(e, "DATE").compareTo(today) >= 0) {
                    JsonObject o = e.deepCopy();
                    o.remove("PUPIL_ID");
                    o.addProperty("DATE", LocalDate.parse(str(e, "DATE")).format(DateTimeFormatter.ofPattern("M/d(E)", Locale.JAPAN)));
                    list.add(o);
                }
            }
            return ok(list);
        });
        s.api("set_notify_setting", r -> {
            r.user.addProperty("NOTIFY_ALERT", r.param("ALERT"));
            r.user.addProperty("NOTIFY_CONTACT", r.param("CONTACT"));
            return ok(null);
        });
        // LIKES_KIND 2 はクリップ(OKINIIRI)、3 はうちの子(UCHINOKO)を、挙げた写真すべてから外す
        s.api("set_user_likes_contents.php", r -> {
            String mark = "3".equals(r.param("LIKES_KIND")) ? "UCHINOKO" : "OKINIIRI";
            for (String id : r.all("MULTIPLE_ID[]")) {
                JsonObject ph = find(s.table("photos"), "IMAGE_ID", id);
                if (ph != null) {
                    ph.getAsJsonArray(mark).remove(new JsonPrimitive(str(r.user, "USER_ID")));
                }
            }
            return ok(null);
        });
        s.api("update_mailadress", r -> {
            String mail = r.param("NEW_MAILADRESS");
            JsonObject row = new JsonObject();
            for (JsonElement e : s.table("users")) {
                if (mail.equalsIgnoreCase(str(e.getAsJsonObject(), "EMAIL"))) {
                    row.addProperty("MAIL_UPDATE", "FALSE");
                    row.addProperty("STATUS", "registrated_email");
                }
            }
            if (!row.has("STATUS")) {
                r.user.addProperty("EMAIL", mail);
                row.addProperty("MAIL_UPDATE", "TRUE");
                AccountApi.mail(s, mail, "メールアドレス変更", r.param("OLD_MAILADRESS") + " からこのアドレスに変更しました。");
            }
            JsonArray a = new JsonArray();
            a.add(row);
            return ok(a);
        });
        s.api("set_user_password", r -> {
            r.user.addProperty("PASSWORD", r.param("PASSWORD"));
            return ok(null);
        });
    }

    /**
     * 園児の園と期間の献立。月ごと(get_menu_v2)は先頭にクラスID、日付の新しい順。
     * 写真(get_menu_timeline)は TimeLineData が読む順の項目で、新しい順。
     */
    private static Object menus(NurseryServer s, NurseryServer.Req r, boolean photos) {
        JsonObject p = familyPupil(s, r);
        if (p == null) {
            return ng("DATA NOTHING");
        }
        JsonArray list = new JsonArray();
        if (!photos) {
            list.add(Integer.parseInt(str(p, "CLASS_ID")));
        }
        List<JsonObject> rows = sorted(where(s.table("menus"), "BRANCH_ID", str(p, "BRANCH_ID")));
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject m = rows.get(i);
            String date = str(m, "MENU_DATE");
            if (!str(m, "MENU_KIND").equals(r.param("MENU_KIND")) || date.compareTo(r.param("MENU_DATE_FROM")) < 0
                    || date.compareTo(r.param("MENU_DATE_TO")) > 0) {
                continue;
            }
            JsonObject o = new JsonObject();
            if (photos) {
                for (String k : new String[]{"MAIN", "SIDE", "SNACK", "MENU_DATE"}) {
                    o.add(k, m.get(k));
                }
                o.add("CLASS_ID", p.get("CLASS_ID"));
                for (String k : new String[]{"CALCIUM", "CALORIE", "PROTEIN", "SALT"}) {
                    o.add(k, m.get(k));
                }
                JsonObject staff = find(s.table("staff"), "STAFF_ID", str(m, "STAFF_ID"));
                o.add("STAFF_NAME", staff == null ? JsonNull.INSTANCE : staff.get("NAME"));
                o.add("IMAGE_URL", m.get("IMAGE_URL"));
                o.add("LARGE_IMAGE_URL", m.get("LARGE_IMAGE_URL"));
            } else if (str(m, "BABY_KIND").equals(String.valueOf(r.param("BABY_KIND")))) {
                for (String k : new String[]{"MENU_DATE", "MAIN", "SIDE"}) {
                    o.add(k, m.get(k));
                }
            } else {
                continue;
            }
            list.add(o);
        }
        return ok(list);
    }

    /**
     * 打刻ページ。GET は園児と打刻の状況とフォーム、POST(フォームの送信)は今の時刻を今日の打刻に記録する。
     * 照合はアプリの API と同じ EMAIL/AUTH1/AUTH2。
     */
    private static Object stampPage(NurseryServer s, NurseryServer.Req r, String key, String label) {
        r.user = s.session(r);
        JsonObject p = r.user == null ? null : familyPupil(s, r);
        if (p == null) {
            return NurseryServer.Reply.html(page(label, "<p>認証できませんでした。</p>"));
        }
        JsonObject stamp = today(s, "stamps", p);
        if (r.method.equals("POST") && (stamp == null || str(stamp, key).isEmpty())) {
            if (stamp == null) {
                stamp = new JsonObject();
                stamp.add("PUPIL_ID", p.get("PUPIL_ID"));
                stamp.addProperty("DATE", LocalDate.now().toString());
                stamp.add("STAMP_START_DATE", JsonNull.INSTANCE);
                stamp.add("STAMP_END_DATE", JsonNull.INSTANCE);
                s.table("stamps").add(stamp);
            }
            stamp.addProperty(key, LocalTime.now().format(HH_MM));
        }
        String body = "<p>" + esc(str(p, "PUPIL_NAME")) + "</p>";
        if (stamp != null && !str(stamp, key).isEmpty()) {
            body += "<p>" + label + "の打刻: " + esc(str(stamp, key)) + "</p>";
        } else {
            String query = "EMAIL=" + enc(r.param("EMAIL")) + "&AUTH1=" + enc(r.param("AUTH1")) + "&AUTH2=" + enc(r.param("AUTH2"))
                    + "&PUPIL_ID=" + enc(r.param("PUPIL_ID"));
            body += "<form method=\"post\" action=\"" + r.path + "?" + esc(query) + "\">"
                    + "<button type=\"submit\">" + label + "する</button></form>";
        }
        return NurseryServer.Reply.html(page(label, body));
    }

    private static String page(String label, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + label + "の打刻</title></head><body><h1>" + label + "の打刻</h1>" + body + "</body></html>";
    }

    /** 表の園児の今日の行(無ければ null) */
    private static JsonObject today(NurseryServer s, String table, JsonObject pupil) {
        for (JsonObject e : where(s.table(table), "PUPIL_ID", str(pupil, "PUPIL_ID"))) {
            if (str(e, "DATE").equals(LocalDate.now().toString())) {
                return e;
            }
        }
        return null;
    }

    /** DATE(MENU_DATE)の古い順 */
    private static List<JsonObject> sorted(List<JsonObject> rows) {
        List<JsonObject> list = new ArrayList<>(rows);
        list.sort(Comparator.comparing(e -> e.has("DATE") ? str(e, "DATE") : str(e, "MENU_DATE")));
        return list;
    }

    private static String enc(String v) {
        return java.net.URLEncoder.encode(String.valueOf(v), java.nio.charset.StandardCharsets.UTF_8);
    }

    private static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
