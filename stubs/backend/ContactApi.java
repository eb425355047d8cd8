package backend;

import static backend.AccountApi.familyPupil;
import static backend.AccountApi.read;
import static backend.NurseryServer.find;
import static backend.NurseryServer.ng;
import static backend.NurseryServer.ok;
import static backend.NurseryServer.str;
import static backend.NurseryServer.where;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;

/**
 * バックエンド代替の連絡帳 API: 1日分の連絡帳(家庭の記入と園の返事)、伝達(欠席・家庭都合・遅刻・延長・お迎え)、
 * 登園予約日、連絡帳一覧(ページ送り)、記入(下書き 1・送信 2)、家族一覧、午睡記録、既読。
 * 伝達の症状と家庭都合はアプリが送る位置を data.json の message_labels で表示名にして保存する。
 */
final class ContactApi {

    /** 連絡帳一覧の1ページの件数 */
    private static final int PAGE = 5;

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    private static final String DATA_NOTHING = "DATA NOTHING";
    private static final String PARAMETER_ERROR = "PARAMETER ERROR";

    private ContactApi() {
    }

    /** 園児ごとの API(PUPIL_ID がログインユーザーの家族の園児のときだけ handle) */
    private interface PupilHandler {
        Object handle(NurseryServer.Req r, String pupilId) throws Exception;
    }

    private static void pupilApi(NurseryServer s, String name, PupilHandler h) {
        s.api(name, r -> {
            JsonObject p = familyPupil(s, r);
            return p == null ? ng(DATA_NOTHING) : h.handle(r, str(p, "PUPIL_ID"));
        });
    }

    static void register(NurseryServer s) {
        pupilApi(s, "get_contact_data", (r, pupilId) -> {
            JsonObject c = find(rows(s, "contacts", pupilId), "CONTACT_DAY", String.valueOf(r.param("CONTACT_DAY")));
            JsonObject o = new JsonObject();
            if (c == null) {
                o.addProperty("CONTACT_DATA", false);
                o.addProperty("CONTACT_FROM", "");
            } else {
                o = c.deepCopy();
                JsonObject user = find(s.table("users"), "USER_ID", str(c, "USER_ID"));
                JsonObject staff = find(s.table("staff"), "STAFF_ID", str(c, "STAFF_ID"));
                o.addProperty("CONTACT_DETAIL_ID", str(c, "CONTACT_ID"));
                o.addProperty("USER_IMAGE_URL", user == null ? "NoData" : str(user, "IMAGE_URL"));
                o.addProperty("STAFF_NAME", staff == null ? "" : str(staff, "NAME"));
                o.addProperty("STAFF_IMAGE_URL", staff == null ? "NoData" : str(staff, "IMAGE_URL"));
            }
            JsonArray a = new JsonArray();
            a.add(o);
            return ok(a);
        });
        pupilApi(s, "get_message", (r, pupilId) -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : rows(s, "messages", pupilId)) {
                JsonObject m = e.getAsJsonObject();
                if (str(m, "MESSAGE_DATE").startsWith(r.param("MESSAGE_DATE") + " ")) {
                    a.add(message(s, m));
                }
            }
            return ok(a);
        });
        pupilApi(s, "get_reservation_calendar", (r, pupilId) -> {
            List<JsonObject> days = where(rows(s, "reservations", pupilId), "RESERVATION_FLAG", "1");
            days.sort(Comparator.comparing(d -> str(d, "DATE")));
            JsonArray a = new JsonArray();
            for (JsonObject d : days) {
                if (str(d, "DATE").compareTo(LocalDate.now().toString()) >= 0) {
                    JsonObject o = new JsonObject();
                    o.addProperty("DATE", str(d, "DATE"));
                    a.add(o);
                }
            }
            return ok(a);
        });
        pupilApi(s, "get_contact_list", (r, pupilId) -> contactList(s, r, pupilId));
        pupilApi(s, "set_contact_data", (r, pupilId) -> setContact(s, r, pupilId));
        pupilApi(s, "set_message", (r, pupilId) -> setMessage(s, r, pupilId));
        s.api("get_family_list", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject u : where(s.table("users"), "FAMILY_ID", str(r.user, "FAMILY_ID"))) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"NAME", "PICKUP", "USER_ID", "PERMISSION", "IMAGE_URL", "RELATION_ID", "TEL", "EMAIL"}) {
                    o.addProperty(k, str(u, k));
                }
                a.add(o);
            }
            return ok(a);
        });
        pupilApi(s, "get_nap_data", (r, pupilId) -> {
            List<JsonObject> naps = where(rows(s, "naps", pupilId), "DATE", String.valueOf(r.param("DATE")));
            naps.sort(Comparator.comparingInt(n -> Integer.parseInt(str(n, "HOUR"))));
            JsonArray a = new JsonArray();
            for (JsonObject n : naps) {
                JsonObject o = new JsonObject();
                o.addProperty("DATE", str(n, "DATE"));
                o.addProperty("NAME", str(n, "NAME"));
                o.addProperty("HOUR", str(n, "HOUR"));
                JsonArray records = n.getAsJsonArray("RECORDS");
                for (int i = 0; i < 12; i++) {
                    o.addProperty(String.format("RECORD_%02d", i * 5), records.get(i).getAsString());
                }
                a.add(o);
            }
            return ok(a);
        });
    }

    /** 表 table のうち園児 pupilId の行 */
    private static JsonArray rows(NurseryServer s, String table, String pupilId) {
        JsonArray a = new JsonArray();
        where(s.table(table), "PUPIL_ID", pupilId).forEach(a::add);
        return a;
    }

    /** CONTACT_DAY 以前の日を新しい順に1ページ。CONTACT_ID があればその次から。無ければ DATA NOTHING */
    private static Object contactList(NurseryServer s, NurseryServer.Req r, String pupilId) {
        String until = String.valueOf(r.param("CONTACT_DAY"));
        List<JsonObject> days = where(s.table("contacts"), "PUPIL_ID", pupilId);
        days.removeIf(c -> str(c, "CONTACT_DAY").compareTo(until) > 0);
        days.sort(Comparator.comparing((JsonObject c) -> str(c, "CONTACT_DAY")).reversed());
        int from = 0;
        if (r.param("CONTACT_ID") != null) {
            from = days.indexOf(find(s.table("contacts"), "CONTACT_ID", r.param("CONTACT_ID"))) + 1;
            if (from == 0) {
                return ng(DATA_NOTHING);
            }
        }
        if (from >= days.size()) {
            return ng(DATA_NOTHING);
        }
        JsonArray a = new JsonArray();
        for (JsonObject c : days.subList(from, Math.min(from + PAGE, days.size()))) {
            JsonObject o = new JsonObject();
            o.addProperty("CONTACT_ID", str(c, "CONTACT_ID"));
            o.addProperty("CONTACT_DAY", str(c, "CONTACT_DAY"));
            o.addProperty("CONTACT_TO", str(c, "CONTACT_TO"));
            // 未読("0")は先生の返事があり、このユーザーがまだ開いていない日
            boolean unread = !str(c, "CONTACT_FROM").isEmpty() && !read(s, "2", str(c, "CONTACT_ID"), str(r.user, "USER_ID"));
            o.addProperty("READ_FLAG", unread ? "0" : "1");
            a.add(o);
        }
        return ok(a);
    }

    /** 園児と日で1件: 無ければ作り、あれば書き換える(下書きを後で送信する) */
    private static Object setContact(NurseryServer s, NurseryServer.Req r, String pupilId) {
        String day = r.param("CONTACT_DAY");
        if (!date(day) || !code(r.param("CONTACT_TO_STATUS"), 2) || !code(r.param("CONDITIONS"), 3) || !code(r.param("APPETITE"), 3)
                || !code(r.param("SLEEP"), 3) || !code(r.param("OUTDOOR"), 2) || r.param("CONTACT_TO") == null) {
            return ng(PARAMETER_ERROR);
        }
        JsonObject c = find(rows(s, "contacts", pupilId), "CONTACT_DAY", day);
        if (c == null) {
            c = new JsonObject();
            c.addProperty("CONTACT_ID", nextId(s, "contacts", "CONTACT_ID"));
            c.addProperty("PUPIL_ID", pupilId);
            c.addProperty("CONTACT_DAY", day);
            for (String k : new String[]{"CONTACT_FROM", "STAFF_ID", "THERMOMETRY", "MILK"}) {
                c.addProperty(k, "");
            }
            c.addProperty("SLEEP_TIME", "00:00:00");
            c.addProperty("TOILET", "0");
            c.addProperty("MILK_CNT", "0");
            c.addProperty("DIAPER", "0");
            s.table("contacts").add(c);
        }
        c.addProperty("CONTACT_DATA", true);
        c.addProperty("CONTACT_TO_STATUS", r.param("CONTACT_TO_STATUS"));
        c.addProperty("CONTACT_TO_TIME", LocalTime.now().format(TIME));
        c.addProperty("USER_ID", str(r.user, "USER_ID"));
        for (String k : new String[]{"CONTACT_TO", "TEMPERTURE", "CONDITIONS", "APPETITE", "SLEEP", "OUTDOOR"}) {
            c.addProperty(k, r.param(k) == null ? "" : r.param(k));
        }
        return ok(null);
    }

    /** 伝達を1件足す。症状と家庭都合は表示名、時刻は HH:mm:ss、お迎えは家族の USER_ID で保存する */
    private static Object setMessage(NurseryServer s, NurseryServer.Req r, String pupilId) {
        String day = r.param("MESSAGE_DATE");
        String kind = String.valueOf(r.param("MESSAGE_KIND"));
        if (!date(day) || !code(kind, 5)) {
            return ng(PARAMETER_ERROR);
        }
        JsonObject m = new JsonObject();
        m.addProperty("MESSAGE_ID", nextId(s, "messages", "MESSAGE_ID"));
        m.addProperty("PUPIL_ID", pupilId);
        m.addProperty("MESSAGE_DATE", day + " " + LocalTime.now().format(TIME));
        m.addProperty("MESSAGE_KIND", kind);
        m.addProperty("USER_ID", str(r.user, "USER_ID"));
        m.addProperty("SCHEDULE_TIME", "00:00:00");
        for (String k : new String[]{"FAMIRY_CONV", "SYMP_DIARRHEA", "SYMP_VOMITING", "INFECTION", "INFECTION_NEED_CERT", "PICKUP_USER_ID"}) {
            m.addProperty(k, "");
        }
        JsonObject labels = s.data().getAsJsonObject("message_labels");
        switch (kind) {
            case "1":
                for (String k : new String[]{"SYMP_DIARRHEA", "SYMP_VOMITING", "INFECTION", "INFECTION_NEED_CERT"}) {
                    String label = label(labels.getAsJsonArray("SYMPTOM"), r.param(k), 0);
                    if (label == null) {
                        return ng(PARAMETER_ERROR);
                    }
                    m.addProperty(k, label);
                }
                break;
            case "2":
                String reason = label(labels.getAsJsonArray("FAMIRY_CONV"), r.param("FAMIRY_CONV"), 1);
                if (reason == null) {
                    return ng(PARAMETER_ERROR);
                }
                m.addProperty("FAMIRY_CONV", reason);
                break;
            case "3":
            case "4":
                try {
                    m.addProperty("SCHEDULE_TIME", LocalTime.parse(String.valueOf(r.param("SCHEDULE_TIME")),
                            DateTimeFormatter.ofPattern("H:mm")).format(TIME));
                } catch (RuntimeException e) {
                    return ng(PARAMETER_ERROR);
                }
                break;
            default:
                JsonObject pickup = find(s.table("users"), "USER_ID", String.valueOf(r.param("PICKUP_USER_ID")));
                if (pickup == null || !str(pickup, "FAMILY_ID").equals(str(r.user, "FAMILY_ID")) || !str(pickup, "PICKUP").equals("1")) {
                    return ng(PARAMETER_ERROR);
                }
                m.addProperty("PICKUP_USER_ID", str(pickup, "USER_ID"));
                break;
        }
        m.addProperty("REPLY", "0");
        m.addProperty("MESSAGE_REPLY_NAME", "");
        m.addProperty("STAFF_ID", "");
        s.table("messages").add(m);
        return ok(null);
    }

    /** get_message の1件。お迎えはその人の名前・続柄・画像、他は書いた人の続柄・画像 */
    private static JsonObject message(NurseryServer s, JsonObject m) {
        JsonObject pickup = find(s.table("users"), "USER_ID", str(m, "PICKUP_USER_ID"));
        JsonObject who = pickup != null ? pickup : find(s.table("users"), "USER_ID", str(m, "USER_ID"));
        JsonObject staff = find(s.table("staff"), "STAFF_ID", str(m, "STAFF_ID"));
        JsonObject o = new JsonObject();
        o.addProperty("MESSAGE_REPLY_NAME", str(m, "MESSAGE_REPLY_NAME"));
        o.addProperty("PICKUP_USER_NAME", pickup == null ? "" : str(pickup, "NAME"));
        for (String k : new String[]{"MESSAGE_DATE", "MESSAGE_KIND", "SCHEDULE_TIME", "FAMIRY_CONV"}) {
            o.addProperty(k, str(m, k));
        }
        o.addProperty("RELATION_ID", who == null ? "0" : str(who, "RELATION_ID"));
        o.addProperty("USER_IMAGE_URL", who == null ? "NoData" : str(who, "IMAGE_URL"));
        for (String k : new String[]{"SYMP_DIARRHEA", "SYMP_VOMITING", "INFECTION", "INFECTION_NEED_CERT", "REPLY"}) {
            o.addProperty(k, str(m, k));
        }
        o.addProperty("STAFF_NAME", staff == null ? "" : str(staff, "NAME"));
        return o;
    }

    /** 位置 code(first から数える)の表示名。範囲外・数字でなければ null */
    private static String label(JsonArray labels, String code, int first) {
        try {
            int i = Integer.parseInt(String.valueOf(code)) - first;
            return i >= 0 && i < labels.size() ? labels.get(i).getAsString() : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** "1".."max" か */
    private static boolean code(String value, int max) {
        return value != null && value.matches("[1-" + max + "]");
    }

    private static boolean date(String day) {
        try {
            LocalDate.parse(String.valueOf(day));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String nextId(NurseryServer s, String table, String key) {
        int max = 0;
        for (JsonElement e : s.table(table)) {
            max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject(), key)));
        }
        return String.valueOf(max + 1);
    }
}
