package backend;

import static backend.AccountApi.familyPupil;
import static backend.NurseryServer.find;
import static backend.NurseryServer.fiscalYear;
import static backend.NurseryServer.ng;
import static backend.NurseryServer.ok;
import static backend.NurseryServer.str;
import static backend.NurseryServer.where;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * バックエンド代替のマイページ API: 園児の詳細(年度の身長体重、家族、病院、既往歴、健診、予防接種、
 * 緊急連絡先)、身長体重の履歴、園児・家族のアイコン(multipart)、家族・病院・既往歴・健診・予防接種の書き込み。
 * 家族は園児の FAMILY_ID のユーザーのうちメールを登録した人。見せた身長体重は既読(reads KIND 3)にする。
 */
final class MyPageApi {

    private static final DateTimeFormatter SLASH = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private static final String NO_DATE = "0000-00-00";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** アップロードした画像の通し番号(パスを毎回変え、古い画像を残さない) */
    private static int uploads;

    private MyPageApi() {
    }

    static void register(NurseryServer s) {
        s.api("get_pupil_v2", r -> pupilDetail(s, r));
        s.api("get_whht_list", r -> {
            JsonObject p = familyPupil(s, r);
            if (p == null) {
                return ng("DATA NOTHING");
            }
            // 年度ごとの節(新しい年度から)、節の中も新しい順
            JsonObject sections = new JsonObject();
            for (JsonObject w : measurements(s, p, null, true)) {
                LocalDate d = LocalDate.parse(str(w, "DATE"));
                String key = fiscalYear(d) + "年度";
                if (!sections.has(key)) {
                    JsonObject section = new JsonObject();
                    section.add("DATA", new JsonArray());
                    sections.add(key, section);
                }
                JsonObject row = new JsonObject();
                row.addProperty("DATE", d.getYear() + "年 " + d.getMonthValue() + "月");
                row.add("HEIGHT", w.get("HEIGHT"));
                row.add("WEIGHT", w.get("WEIGHT"));
                sections.getAsJsonObject(key).getAsJsonArray("DATA").add(row);
                markRead(s, r, w);
            }
            return ok(sections);
        });
        s.api("set_pupil_image", r -> {
            JsonObject p = familyPupil(s, r);
            String url = p == null ? null : upload(s, r, "pupil" + str(p, "PUPIL_ID"));
            if (url == null) {
                return ng("DATA NOTHING");
            }
            p.addProperty("IMAGE_URL", url);
            return ok(null);
        });
        s.api("set_family", r -> setFamily(s, r));
        s.api("set_hospital", r -> {
            JsonObject p = familyPupil(s, r);
            if (p == null || empty(r.param("HOSPITAL_NAME")) || empty(r.param("HOSPITAL_TEXT"))) {
                return ng("DATA NOTHING");
            }
            JsonObject h;
            if ("1".equals(r.param("ACTION"))) {
                h = new JsonObject();
                h.addProperty("PRIMARY_HOSPITAL_ID", String.valueOf(nextId(s.table("hospitals"), "PRIMARY_HOSPITAL_ID")));
                h.addProperty("PUPIL_ID", str(p, "PUPIL_ID"));
                s.table("hospitals").add(h);
            } else {
                h = find(s.table("hospitals"), "PRIMARY_HOSPITAL_ID", String.valueOf(r.param("PRIMARY_HOSPITAL_ID")));
                if (h == null || !str(h, "PUPIL_ID").equals(str(p, "PUPIL_ID"))) {
                    return ng("DATA NOTHING");
                }
            }
            h.addProperty("HOSPITAL_NAME", r.param("HOSPITAL_NAME"));
            h.addProperty("HOSPITAL_TEL", String.valueOf(r.param("HOSPITAL_TEL")));
            h.addProperty("HOSPITAL_TEXT", r.param("HOSPITAL_TEXT"));
            return ok(null);
        });
        s.api("set_anamnesis", r -> {
            JsonObject p = familyPupil(s, r);
            if (p == null || r.param("ANAMNESIS") == null) {
                return ng("DATA NOTHING");
            }
            p.addProperty("ANAMNESIS", r.param("ANAMNESIS"));
            return ok(null);
        });
        // 健診は日付で見分ける(ACTION 2 は MEDICAL_CHECK_DATE の行を NEW_MEDICAL_CHECK_DATE に)
        s.api("set_medicak_check", r -> {
            JsonObject p = familyPupil(s, r);
            String date = date(r.param("MEDICAL_CHECK_DATE"));
            String to = "1".equals(r.param("ACTION")) ? date : date(r.param("NEW_MEDICAL_CHECK_DATE"));
            if (p == null || date == null || to == null) {
                return ng("DATA NOTHING");
            }
            List<JsonObject> mine = where(s.table("medical_checks"), "PUPIL_ID", str(p, "PUPIL_ID"));
            JsonObject m = find(array(mine), "CHECK_DATE", date);
            if ("1".equals(r.param("ACTION"))) {
                if (m != null) {
                    return ng("DATA EXISTS");
                }
                m = new JsonObject();
                m.addProperty("PUPIL_ID", str(p, "PUPIL_ID"));
                s.table("medical_checks").add(m);
            } else if (m == null || (!to.equals(date) && find(array(mine), "CHECK_DATE", to) != null)) {
                return ng("DATA NOTHING");
            }
            m.addProperty("CHECK_DATE", to);
            return ok(null);
        });
        // 予防接種は種別(VACCINATED_ID)と回数で見分ける。日付が空なら未接種
        s.api("set_vaccnated", r -> {
            JsonObject p = familyPupil(s, r);
            String type = String.valueOf(r.param("VACCINATED_ID"));
            String count = String.valueOf(r.param("VACCINATED_COUNT"));
            String date = empty(r.param("VACCINATED_DATE")) ? NO_DATE : date(r.param("VACCINATED_DATE"));
            if (p == null || find(s.table("vaccines"), "VACCINATED_ID", type) == null || !count.matches("[1-9][0-9]*") || date == null) {
                return ng("DATA NOTHING");
            }
            JsonObject v = null;
            for (JsonObject o : where(s.table("vaccinations"), "PUPIL_ID", str(p, "PUPIL_ID"))) {
                if (str(o, "VACCINATED_ID").equals(type) && str(o, "VACCINATED_COUNT").equals(count)) {
                    v = o;
                }
            }
            if ("1".equals(r.param("ACTION"))) {
                if (v != null) {
                    return ng("DATA EXISTS");
                }
                v = new JsonObject();
                v.addProperty("PUPIL_ID", str(p, "PUPIL_ID"));
                v.addProperty("VACCINATED_ID", type);
                v.addProperty("VACCINATED_COUNT", count);
                s.table("vaccinations").add(v);
            } else if (v == null) {
                return ng("DATA NOTHING");
            }
            v.addProperty("VACCINATED_DATE", date);
            return ok(null);
        });
    }

    /** get_pupil_v2: YEAR(無ければ今の年度)の身長体重と、園児のすべての記録 */
    private static Object pupilDetail(NurseryServer s, NurseryServer.Req r) {
        JsonObject p = familyPupil(s, r);
        if (p == null) {
            return ng("DATA NOTHING");
        }
        String id = str(p, "PUPIL_ID");
        int year = r.param("YEAR") == null ? fiscalYear(LocalDate.now()) : Integer.parseInt(r.param("YEAR"));
        JsonObject o = new JsonObject();
        o.add("VALID_STATUS", p.get("VALID_STATUS"));
        o.add("PUPIL", AccountApi.pupil(s, p));
        JsonArray wtHt = new JsonArray();
        for (JsonObject w : measurements(s, p, year, false)) {
            wtHt.add(pick(w, "DATE", "HEIGHT", "WEIGHT"));
            markRead(s, r, w);
        }
        o.add("WT_HT", wtHt);
        JsonArray family = new JsonArray();
        for (JsonObject u : where(s.table("users"), "FAMILY_ID", str(p, "FAMILY_ID"))) {
            if (!str(u, "EMAIL").isEmpty()) {
                family.add(pick(u, "NAME", "PICKUP", "USER_ID", "PERMISSION", "IMAGE_URL", "RELATION_ID", "TEL", "EMAIL"));
            }
        }
        o.add("FAMIRY", family);
        o.add("HOSPITAL", rows(where(s.table("hospitals"), "PUPIL_ID", id), null,
                "HOSPITAL_NAME", "HOSPITAL_TEL", "HOSPITAL_TEXT", "PRIMARY_HOSPITAL_ID"));
        o.add("MEDICAL", rows(where(s.table("medical_checks"), "PUPIL_ID", id),
                Comparator.comparing(m -> str(m, "CHECK_DATE")), "CHECK_DATE"));
        JsonArray vaccinated = rows(where(s.table("vaccinations"), "PUPIL_ID", id),
                Comparator.comparing((JsonObject v) -> Integer.parseInt(str(v, "VACCINATED_ID")))
                        .thenComparing(v -> Integer.parseInt(str(v, "VACCINATED_COUNT"))),
                "VACCINATED_ID", "VACCINATED_DATE", "VACCINATED_COUNT");
        for (JsonElement e : vaccinated) {
            JsonObject v = e.getAsJsonObject();
            v.addProperty("VACCINATED_NAME", str(find(s.table("vaccines"), "VACCINATED_ID", str(v, "VACCINATED_ID")), "VACCINATED_NAME"));
        }
        o.add("VACCINATED", vaccinated);
        o.add("EMERGENCY", rows(where(s.table("emergency_contacts"), "PUPIL_ID", id), null,
                "LAST_NAME", "FIRST_NAME", "PHONENO", "PHONETYPE"));
        return ok(o);
    }

    /** set_family(multipart): ACTION 1 は家族の追加、2 は USER_ID の家族の変更。メールは他の人と重ならないこと */
    private static Object setFamily(NurseryServer s, NurseryServer.Req r) throws Exception {
        String mail = r.param("ADD_EMAIL");
        if (empty(r.param("NAME")) || empty(mail) || empty(r.param("TEL"))) {
            return ng("DATA NOTHING");
        }
        JsonObject u;
        if ("1".equals(r.param("ACTION"))) {
            u = new JsonObject();
            u.addProperty("USER_ID", String.valueOf(nextId(s.table("users"), "USER_ID")));
            u.addProperty("FAMILY_ID", str(r.user, "FAMILY_ID"));
            u.addProperty("LOGIN_ID", "");
            // パスワードは誰も知らない。本人はメールでパスワード再設定をする
            u.addProperty("PASSWORD", Long.toHexString(RANDOM.nextLong()));
            u.addProperty("INIT_FLG", "0");
            u.addProperty("IMAGE_URL", "NoData");
            u.addProperty("NOTIFY_ALERT", "1");
            u.addProperty("NOTIFY_CONTACT", "1");
            for (String k : new String[]{"POINTS", "SESSIONS", "DEVICE_TOKENS"}) {
                u.add(k, new JsonArray());
            }
        } else {
            u = find(s.table("users"), "USER_ID", String.valueOf(r.param("USER_ID")));
            if (u == null || !str(u, "FAMILY_ID").equals(str(r.user, "FAMILY_ID"))) {
                return ng("DATA NOTHING");
            }
        }
        for (JsonElement e : s.table("users")) {
            if (e != u && mail.equalsIgnoreCase(str(e.getAsJsonObject(), "EMAIL"))) {
                return ng("EMAIL EXISTS");
            }
        }
        if (r.files.containsKey("pupil_image")) {
            String url = upload(s, r, "user" + str(u, "USER_ID"));
            if (url == null) {
                return ng("IMAGE ERROR");
            }
            u.addProperty("IMAGE_URL", url);
        }
        u.addProperty("NAME", r.param("NAME"));
        u.addProperty("EMAIL", mail);
        u.addProperty("TEL", r.param("TEL"));
        u.addProperty("RELATION_ID", String.valueOf(r.param("RELATION_ID")));
        u.addProperty("PERMISSION", String.valueOf(r.param("PERMISSION")));
        u.addProperty("PICKUP", String.valueOf(r.param("PICKUP")));
        if ("1".equals(r.param("ACTION"))) {
            s.table("users").add(u);
        }
        return ok(null);
    }

    /** 園児の身長体重(year があればその年度 4/1〜翌3/31 だけ)を日付順に */
    private static List<JsonObject> measurements(NurseryServer s, JsonObject p, Integer year, boolean newestFirst) {
        Comparator<JsonObject> byDate = Comparator.comparing(w -> str(w, "DATE"));
        return where(s.table("wt_ht"), "PUPIL_ID", str(p, "PUPIL_ID")).stream()
                .filter(w -> year == null || fiscalYear(LocalDate.parse(str(w, "DATE"))) == year)
                .sorted(newestFirst ? byDate.reversed() : byDate)
                .collect(Collectors.toList());
    }

    /** 身長体重をこのユーザーの既読にする */
    private static void markRead(NurseryServer s, NurseryServer.Req r, JsonObject w) {
        if (!AccountApi.read(s, "3", str(w, "HT_WT_ID"), str(r.user, "USER_ID"))) {
            JsonObject o = new JsonObject();
            o.addProperty("KIND", "3");
            o.addProperty("KEY", str(w, "HT_WT_ID"));
            o.addProperty("USER_ID", str(r.user, "USER_ID"));
            s.table("reads").add(o);
        }
    }

    /** ファイルパート pupil_image(画像であること)を新しいパスで配り、その URL を返す。無ければ null */
    private static String upload(NurseryServer s, NurseryServer.Req r, String name) throws Exception {
        byte[] png = r.files.get("pupil_image");
        if (png == null || ImageIO.read(new ByteArrayInputStream(png)) == null) {
            return null;
        }
        String path = "/img/upload" + (++uploads) + "_" + name + "_icon.png";
        s.putFile(path, png);
        return s.url(path);
    }

    /** "yyyy/MM/dd" を "yyyy-MM-dd" に(読めなければ null) */
    private static String date(String slash) {
        try {
            return LocalDate.parse(String.valueOf(slash), SLASH).toString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean empty(String v) {
        return v == null || v.isEmpty();
    }

    private static int nextId(JsonArray table, String key) {
        int max = 0;
        for (JsonElement e : table) {
            max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject(), key)));
        }
        return max + 1;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            o.add(k, from.get(k));
        }
        return o;
    }

    private static JsonArray rows(List<JsonObject> list, Comparator<JsonObject> order, String... keys) {
        if (order != null) {
            list.sort(order);
        }
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(pick(o, keys));
        }
        return a;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }
}
