package backend;

import static backend.AccountApi.familyPupil;
import static backend.AccountApi.noticeKey;
import static backend.AccountApi.read;
import static backend.AccountApi.visible;
import static backend.NurseryServer.find;
import static backend.NurseryServer.fiscalYear;
import static backend.NurseryServer.ng;
import static backend.NurseryServer.ok;
import static backend.NurseryServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * バックエンド代替のホーム・お知らせ系 API: タイムライン、いいね等の印、お知らせ一覧と詳細、既読、回答。
 * お知らせの PDF(INFOMATION_OPTION_URL)は起動時にお知らせの題から作って配る。
 */
final class HomeApi {

    /** LIKES_KIND 1 いいね、2 お気に入り(クリップ)、3 うちの子 */
    private static final String[] LIKES = {"IINE", "OKINIIRI", "UCHINOKO"};

    private HomeApi() {
    }

    static void register(NurseryServer s) {
        s.api("get_timeline2", r -> timeline(s, r));
        s.api("set_user_likes", r -> {
            JsonObject post = find(s.table("timeline"), "TIMELINE_ID", String.valueOf(r.param("TIMELINE_ID")));
            int kind = r.param("LIKES_KIND") == null || !r.param("LIKES_KIND").matches("[123]") ? 0 : Integer.parseInt(r.param("LIKES_KIND"));
            if (post == null || kind == 0) {
                return ng("DATA NOTHING");
            }
            // 同じ要求で付け外しする
            JsonArray users = post.getAsJsonArray(LIKES[kind - 1]);
            JsonPrimitive me = new JsonPrimitive(str(r.user, "USER_ID"));
            if (!users.remove(me)) {
                users.add(me);
            }
            return ok(null);
        });
        s.api("get_infomation_list", r -> notices(s, r));
        s.api("set_read", r -> {
            // KIND 1 はお知らせの INFOMATION_KEY、2 は連絡帳の CONTACT_DETAIL_ID(= CONTACT_ID)
            String kind = String.valueOf(r.param("KIND"));
            String key = "1".equals(kind) ? r.param("INFOMATION_KEY") : "2".equals(kind) ? r.param("CONTACT_DETAIL_ID") : null;
            if (familyPupil(s, r) == null || key == null || key.isEmpty()) {
                return ng("DATA NOTHING");
            }
            String userId = str(r.user, "USER_ID");
            if (!read(s, kind, key, userId)) {
                JsonObject o = new JsonObject();
                o.addProperty("KIND", kind);
                o.addProperty("KEY", key);
                o.addProperty("USER_ID", userId);
                s.table("reads").add(o);
            }
            return ok(null);
        });
        s.api("set_answer", r -> answer(s, r));
        for (JsonElement e : s.table("notices")) {
            String url = str(e.getAsJsonObject(), "INFOMATION_OPTION_URL");
            if (url.startsWith(s.url("/files/"))) {
                byte[] pdf = pdf(str(e.getAsJsonObject(), "INFOMATION_ID"));
                s.open(url.substring(s.url("").length()), r -> NurseryServer.Reply.file("application/pdf", pdf));
            }
        }
    }

    /**
     * 園児のクラスへの投稿を新しい順に。OFFSET があれば最初のページ、無ければ TIMELINE_ID の次から COUNT 件。
     * YEAR は年度。1件も無ければ RETURN-VALUE false。
     */
    private static Object timeline(NurseryServer s, NurseryServer.Req r) {
        JsonObject p = familyPupil(s, r);
        if (p == null) {
            return ng("DATA NOTHING");
        }
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement e : s.table("timeline")) {
            JsonObject t = e.getAsJsonObject();
            if (visible(t, p) && inYear(str(t, "TIMELINE_DATE"), r.param("YEAR"))) {
                posts.add(t);
            }
        }
        posts.sort(Comparator.comparing((JsonObject t) -> str(t, "TIMELINE_DATE")).thenComparing(t -> str(t, "TIMELINE_ID")).reversed());
        int from;
        if (r.param("OFFSET") != null) {
            from = number(r.param("OFFSET"));
        } else {
            from = posts.size();
            for (int i = 0; i < posts.size(); i++) {
                if (str(posts.get(i), "TIMELINE_ID").equals(r.param("TIMELINE_ID"))) {
                    from = i + 1;
                }
            }
        }
        String userId = str(r.user, "USER_ID");
        JsonArray list = new JsonArray();
        for (int i = from; i < posts.size() && list.size() < number(r.param("COUNT")); i++) {
            JsonObject t = posts.get(i);
            JsonObject o = new JsonObject();
            for (String k : new String[]{"TIMELINE_KIND", "TIMELINE_TITLE", "TIMELINE_IMAGE1", "TIMELINE_IMAGE2",
                    "TIMELINE_IMAGE3", "TIMELINE_BODY", "TIMELINE_DATE", "TIMELINE_ID"}) {
                o.add(k, t.get(k));
            }
            JsonArray likes = t.getAsJsonArray("IINE");
            for (String k : new String[]{"IINE", "UCHINOKO", "OKINIIRI"}) {
                o.addProperty(k, t.getAsJsonArray(k).contains(new JsonPrimitive(userId)) ? "1" : "0");
            }
            for (String k : new String[]{"LARGE_IMAGE_URL", "CALCIUM", "CALORIE", "PROTEIN", "SALT"}) {
                o.add(k, t.get(k));
            }
            JsonObject staff = find(s.table("staff"), "STAFF_ID", str(t, "STAFF_ID"));
            JsonObject cls = find(s.table("classes"), "CLASS_ID", str(t, "CLASS_ID"));
            o.addProperty("STAFF_NAME", staff == null ? "" : str(staff, "NAME"));
            o.add("CLASS_ID", t.get("CLASS_ID"));
            o.addProperty("CLASS_NAME", cls == null ? null : str(cls, "CLASS_NAME"));
            // 画面が自分のいいねを足すので、他の人のいいねの数
            o.addProperty("IINE_ALL", String.valueOf(likes.size() - (likes.contains(new JsonPrimitive(userId)) ? 1 : 0)));
            for (String k : new String[]{"IMAGE_URL", "MAIN", "SIDE", "SNACK"}) {
                o.add(k, t.get(k));
            }
            list.add(o);
        }
        return list.size() == 0 ? ng("DATA NOTHING") : ok(list);
    }

    /** 園児に届くお知らせを新しい順に URGENT と INFOMATION へ。YEAR(年度)と INFOMATION_ID で絞る。常に true */
    private static Object notices(NurseryServer s, NurseryServer.Req r) {
        JsonObject p = familyPupil(s, r);
        if (p == null) {
            return ng("DATA NOTHING");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.table("notices")) {
            JsonObject n = e.getAsJsonObject();
            if (visible(n, p) && inYear(str(n, "INFOMATION_DATETIME"), r.param("YEAR"))
                    && (r.param("INFOMATION_ID") == null || str(n, "INFOMATION_ID").equals(r.param("INFOMATION_ID")))) {
                rows.add(n);
            }
        }
        rows.sort(Comparator.comparing((JsonObject n) -> str(n, "INFOMATION_DATETIME")).reversed());
        String userId = str(r.user, "USER_ID");
        JsonArray urgent = new JsonArray();
        JsonArray information = new JsonArray();
        for (JsonObject n : rows) {
            String key = noticeKey(str(n, "INFOMATION_ID"), str(p, "PUPIL_ID"));
            JsonObject o = new JsonObject();
            for (String k : new String[]{"INFOMATION_TITLE", "INFOMATION_TEXT", "INFOMATION_ID"}) {
                o.add(k, n.get(k));
            }
            o.addProperty("INFOMATION_KEY", key);
            for (String k : new String[]{"IMAGE_URL", "BRANCH_ID", "CLASS_ID", "INFOMATION_DATETIME"}) {
                o.add(k, n.get(k));
            }
            o.addProperty("READ_FLAG", read(s, "1", key, userId) ? "1" : "0");
            String option = str(n, "INFOMATION_OPTION");
            o.addProperty("INFOMATION_OPTION", option);
            JsonObject mine = null;
            JsonObject other = null;
            for (JsonElement e : s.table("answers")) {
                JsonObject a = e.getAsJsonObject();
                if (str(a, "INFOMATION_KEY").equals(key)) {
                    if (str(a, "USER_ID").equals(userId)) {
                        mine = a;
                    } else {
                        other = a;
                    }
                }
            }
            if (option.equals("2")) {
                o.addProperty("ATTEND_ANS", mine == null ? "0" : str(mine, "ANSWER").equals("YES") ? "1" : "2");
                o.addProperty("OTHER_ANSWERED", other == null ? "0" : "1");
                if (other != null) {
                    o.addProperty("NAME", userName(s, other));
                    o.addProperty("ANSWER", str(other, "ANSWER"));
                }
            } else if (option.equals("3")) {
                o.addProperty("ATTEND_ANS", mine == null ? "0" : "1");
                o.addProperty("ATTEND_ANS_DATE", mine == null ? "" : str(mine, "DATE"));
            } else if (option.equals("4")) {
                o.add("INFOMATION_OPTION_URL", n.get("INFOMATION_OPTION_URL"));
            }
            (str(n, "URGENT").equals("1") ? urgent : information).add(o);
        }
        JsonObject zero = new JsonObject();
        zero.add("URGENT", urgent);
        zero.add("INFOMATION", information);
        return ok(zero);
    }

    /**
     * 出欠(YES/NO、DEL で取り消し)と確認(CHECK)。回答は園児ごとに家族で1つ: 他の家族が答えていれば
     * RESULT false と、その人の名前と回答。
     */
    private static Object answer(NurseryServer s, NurseryServer.Req r) {
        String key = String.valueOf(r.param("INFOMATION_KEY"));
        String answer = String.valueOf(r.param("ANSWER"));
        String userId = str(r.user, "USER_ID");
        JsonObject pupil = null;
        for (JsonElement e : s.table("pupils")) {
            JsonObject p = e.getAsJsonObject();
            if (str(p, "FAMILY_ID").equals(str(r.user, "FAMILY_ID")) && key.endsWith("-" + str(p, "PUPIL_ID"))) {
                pupil = p;
            }
        }
        JsonObject notice = pupil == null ? null
                : find(s.table("notices"), "INFOMATION_ID", key.substring(0, key.length() - str(pupil, "PUPIL_ID").length() - 1));
        String option = notice == null || !visible(notice, pupil) ? "" : str(notice, "INFOMATION_OPTION");
        if (!(option.equals("2") && answer.matches("YES|NO|DEL") || option.equals("3") && answer.equals("CHECK"))) {
            return ng("DATA NOTHING");
        }
        JsonArray answers = s.table("answers");
        JsonObject row = new JsonObject();
        for (int i = answers.size() - 1; i >= 0; i--) {
            JsonObject a = answers.get(i).getAsJsonObject();
            if (!str(a, "INFOMATION_KEY").equals(key)) {
                continue;
            }
            if (!str(a, "USER_ID").equals(userId) && option.equals("2")) {
                row.addProperty("RESULT", "false");
                row.addProperty("STATUS", "OTHER_ANSWERED");
                row.addProperty("NAME", userName(s, a));
                row.addProperty("ANSWER", str(a, "ANSWER"));
                return ok(row);
            }
            if (str(a, "USER_ID").equals(userId)) {
                answers.remove(i);
            }
        }
        if (!answer.equals("DEL")) {
            JsonObject a = new JsonObject();
            a.addProperty("INFOMATION_KEY", key);
            a.addProperty("USER_ID", userId);
            a.addProperty("ANSWER", answer);
            a.addProperty("DATE", NurseryServer.now(0));
            answers.add(a);
        }
        row.addProperty("RESULT", "true");
        return ok(row);
    }

    private static String userName(NurseryServer s, JsonObject answer) {
        JsonObject u = find(s.table("users"), "USER_ID", str(answer, "USER_ID"));
        return u == null ? "" : str(u, "NAME");
    }

    /** "yyyy-MM-dd ..." が年度 year(null なら全て)に入るか */
    private static boolean inYear(String date, String year) {
        return year == null || String.valueOf(fiscalYear(LocalDate.parse(date.substring(0, 10)))).equals(year);
    }

    private static int number(String value) {
        return value != null && value.matches("\\d{1,6}") ? Integer.parseInt(value) : 0;
    }

    /** 1ページの PDF(お知らせ番号の文字だけ) */
    private static byte[] pdf(String id) {
        String stream = "BT /F1 24 Tf 72 720 Td (Notice " + id + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", b.length()));
            b.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = b.length();
        b.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
