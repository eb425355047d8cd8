/*
 * Registers album, photo and point handlers on the NurseryServer, all working on its shared
 * in-memory tables. A photo or album is served only when its album's branch and class match a
 * pupil of the caller's family. Per-user marks and purchases are user IDs held in each photo's
 * UCHINOKO, OKINIIRI and BOUGHT arrays. Listings are sorted, then cut by page from OFFSET, and an
 * empty page answers as DATA NOTHING. Buying first checks every requested ID, then compares the
 * total with the unexpired point lots before spending them and marking the photos bought, so a
 * rejected request changes no table.
 */
package backend;

import static backend.NurseryServer.find;
import static backend.NurseryServer.ng;
import static backend.NurseryServer.ok;
import static backend.NurseryServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * バックエンド代替のアルバム・カート・ポイント系 API: ポイント残高、ポイント商品、アルバム一覧と写真(ページ送り)、
 * うちの子・クリップ、写真一覧、写真1枚、ポイントでの写真購入、ポイントショップのページ。
 * 写真は表 photos(UCHINOKO/OKINIIRI/BOUGHT は USER_ID の並び)、アルバムは表 albums(園とクラスごと)。
 * ポイントは users[].POINTS の {POINT, EXPIRE_DATE}(期限の近いものから使う)。
 * ポイントショップ get_order_id は課金の代わりで、注文を orders に残し、いつも未払いでアプリへ戻す。
 */
final class AlbumApi {

    /** ポイントショップの戻り先(マニフェストの PurchaseResultActivity_ のディープリンク)。未払い */
    static final String UNPAID = "torsavex://purchase?complete=true&result=failure";

    private AlbumApi() {
    }

    static void register(NurseryServer s) {
        s.api("get_valid_point", r -> validPoint(r.user));
        s.api("get_items", r -> ok(s.table("point_items")));
        s.api("get_album_list_v2", r -> albumList(s, r));
        s.api("get_album_v2", r -> album(s, r));
        s.api("set_user_likes_contents", r -> like(s, r));
        s.api("get_contents_list_v2", r -> contentsList(s, r));
        s.api("get_contents_v2", r -> contents(s, r));
        s.api("buy_contents_v2", r -> buy(s, r));
        s.open("/api/get_order_id", r -> {
            JsonObject user = s.session(r);
            JsonObject order = new JsonObject();
            order.addProperty("USER_ID", user == null ? null : str(user, "USER_ID"));
            order.addProperty("ITEM_ID", r.param("ITEM_ID"));
            order.addProperty("RESULT", "failure");
            order.addProperty("DATE", NurseryServer.now(0));
            s.table("orders").add(order);
            return NurseryServer.Reply.redirect(UNPAID);
        });
    }

    /** 期限内のポイントの合計と、次に失効する日のポイント。期限内のポイントが無ければ false */
    private static Object validPoint(JsonObject user) {
        List<JsonObject> lots = lots(user);
        if (lots.isEmpty()) {
            return ng("DATA NOTHING");
        }
        String next = str(lots.get(0), "EXPIRE_DATE");
        int active = 0;
        int expire = 0;
        for (JsonObject lot : lots) {
            active += point(lot);
            expire += next.equals(str(lot, "EXPIRE_DATE")) ? point(lot) : 0;
        }
        JsonObject o = new JsonObject();
        o.addProperty("ACTIVE_POINT", String.valueOf(active));
        o.addProperty("EXPIRE_POINT", String.valueOf(expire));
        o.addProperty("EXPIRE_DATE", next);
        return ok(o);
    }

    /** 園児のクラスのアルバム(新しい順)と写真の枚数 */
    private static Object albumList(NurseryServer s, NurseryServer.Req r) {
        JsonObject p = AccountApi.familyPupil(s, r);
        if (p == null) {
            return ng("DATA NOTHING");
        }
        List<JsonObject> albums = new ArrayList<>();
        for (JsonElement e : s.table("albums")) {
            if (visible(e.getAsJsonObject(), p)) {
                albums.add(e.getAsJsonObject());
            }
        }
        albums.sort(Comparator.comparing((JsonObject a) -> str(a, "DATE")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject a : albums) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"IMAGE_URL", "LARGE_IMAGE_URL", "ALBUM_GROUP", "TITLE", "DATE"}) {
                o.add(k, a.get(k));
            }
            o.addProperty("IMAGE_CNT", String.valueOf(photos(s, a).size()));
            o.add("END_DATE", a.get("END_DATE"));
            list.add(o);
        }
        return ok(list);
    }

    /** アルバムの写真を OFFSET から LIMIT 枚。空のページは false */
    private static Object album(NurseryServer s, NurseryServer.Req r) {
        JsonObject p = AccountApi.familyPupil(s, r);
        JsonObject a = find(s.table("albums"), "ALBUM_GROUP", String.valueOf(r.param("ALBUM_GROUP")));
        if (p == null || a == null || !visible(a, p)) {
            return ng("DATA NOTHING");
        }
        String userId = str(r.user, "USER_ID");
        JsonArray list = new JsonArray();
        for (JsonObject photo : page(photos(s, a), r.param("OFFSET"), r.param("LIMIT"))) {
            JsonObject o = new JsonObject();
            o.add("IMAGE_URL", photo.get("IMAGE_URL"));
            o.add("LARGE_IMAGE_URL", photo.get("LARGE_IMAGE_URL"));
            for (String k : new String[]{"ALBUM_GROUP", "TITLE", "DATE", "END_DATE"}) {
                o.add(k, a.get(k));
            }
            o.addProperty("BUY_FLG", has(photo, "BOUGHT", userId) ? "1" : "0");
            o.addProperty("UCHINOKO", has(photo, "UCHINOKO", userId) ? "1" : "0");
            o.addProperty("OKINIIRI", has(photo, "OKINIIRI", userId) ? "1" : "0");
            o.add("IMAGE_ID", photo.get("IMAGE_ID"));
            list.add(o);
        }
        return list.size() == 0 ? ng("DATA NOTHING") : ok(list);
    }

    /** LIKES_KIND 3(うちの子)か 2(クリップ)の印を付け外しする */
    private static Object like(NurseryServer s, NurseryServer.Req r) {
        JsonObject photo = photo(s, r);
        String kind = "3".equals(r.param("LIKES_KIND")) ? "UCHINOKO" : "2".equals(r.param("LIKES_KIND")) ? "OKINIIRI" : null;
        if (photo == null || kind == null) {
            return ng("DATA NOTHING");
        }
        JsonPrimitive userId = new JsonPrimitive(str(r.user, "USER_ID"));
        JsonArray marks = photo.getAsJsonArray(kind);
        if (!marks.remove(userId)) {
            marks.add(userId);
        }
        return ok(null);
    }

    /** 園児のクラスの写真(新しい順)。KIND 3 はうちの子、2 はクリップ。PURCHASED 2 は購入済みだけ。そのページに1枚も無ければ false */
    private static Object contentsList(NurseryServer s, NurseryServer.Req r) {
        JsonObject p = AccountApi.familyPupil(s, r);
        if (p == null) {
            return ng("DATA NOTHING");
        }
        String userId = str(r.user, "USER_ID");
        String kind = "3".equals(r.param("KIND")) ? "UCHINOKO" : "2".equals(r.param("KIND")) ? "OKINIIRI" : null;
        List<JsonObject> photos = new ArrayList<>();
        for (JsonElement e : s.table("albums")) {
            if (visible(e.getAsJsonObject(), p)) {
                for (JsonObject photo : photos(s, e.getAsJsonObject())) {
                    if ((kind == null || has(photo, kind, userId))
                            && (!"2".equals(r.param("PURCHASED")) || has(photo, "BOUGHT", userId))) {
                        photos.add(photo);
                    }
                }
            }
        }
        photos.sort(Comparator.comparing((JsonObject o) -> str(o, "IMAGE_DATETIME")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject photo : page(photos, r.param("OFFSET"), r.param("COUNT"))) {
            JsonObject a = find(s.table("albums"), "ALBUM_GROUP", str(photo, "ALBUM_GROUP"));
            boolean bought = has(photo, "BOUGHT", userId);
            JsonObject o = new JsonObject();
            o.add("IMAGE_URL", photo.get("IMAGE_URL"));
            o.add("LARGE_IMAGE_URL", photo.get("LARGE_IMAGE_URL"));
            o.add("FULLSIZE_IMAGE_URL", bought ? photo.get("FULLSIZE_IMAGE_URL") : JsonNull.INSTANCE);
            o.addProperty("IS_PURCHASED", String.valueOf(bought));
            o.add("IMAGE_DATETIME", photo.get("IMAGE_DATETIME"));
            o.add("ALBUM_TITLE", a.get("TITLE"));
            o.addProperty("UCHINOKO", has(photo, "UCHINOKO", userId) ? "1" : "0");
            o.addProperty("OKINIIRI", has(photo, "OKINIIRI", userId) ? "1" : "0");
            o.add("IMAGE_ID", photo.get("IMAGE_ID"));
            o.addProperty("EXPIRE_DATE", str(a, "END_DATE") + " 00:00:00");
            list.add(o);
        }
        return list.size() == 0 ? ng("DATA NOTHING") : ok(list);
    }

    /** 写真1枚。IMAGE_URL は THUMBNAIL=ON ならサムネイル、購入済みなら元の画像 */
    private static Object contents(NurseryServer s, NurseryServer.Req r) {
        JsonObject photo = photo(s, r);
        if (photo == null) {
            return ng("DATA NOTHING");
        }
        boolean full = !"ON".equals(r.param("THUMBNAIL")) && has(photo, "BOUGHT", str(r.user, "USER_ID"));
        JsonObject o = new JsonObject();
        o.add("IMAGE_ID", photo.get("IMAGE_ID"));
        o.add("POINT", photo.get("POINT"));
        o.add("IMAGE_URL", photo.get(full ? "FULLSIZE_IMAGE_URL" : "IMAGE_URL"));
        o.addProperty("KIND", "1");
        o.add("TITLE", find(s.table("albums"), "ALBUM_GROUP", str(photo, "ALBUM_GROUP")).get("TITLE"));
        o.add("IMAGE_DATETIME", photo.get("IMAGE_DATETIME"));
        JsonArray a = new JsonArray();
        a.add(o);
        return ok(a);
    }

    /**
     * IMAGE_ID[...] の写真をまとめてポイントで買う。買えない写真(無い、購入済み、期限切れ)があれば
     * その ID と理由を返して何も買わない。ポイントが足りなければ ID なしの false。
     */
    private static Object buy(NurseryServer s, NurseryServer.Req r) {
        String userId = str(r.user, "USER_ID");
        Set<String> ids = new LinkedHashSet<>();
        for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
            if (e.getKey().startsWith("IMAGE_ID[")) {
                ids.addAll(e.getValue());
            }
        }
        JsonArray errors = new JsonArray();
        Set<String> messages = new LinkedHashSet<>();
        List<JsonObject> photos = new ArrayList<>();
        int total = 0;
        for (String id : ids) {
            JsonObject photo = photo(s, r.user, id);
            JsonObject a = photo == null ? null : find(s.table("albums"), "ALBUM_GROUP", str(photo, "ALBUM_GROUP"));
            String error = photo == null ? "購入できない写真です。"
                    : has(photo, "BOUGHT", userId) ? "購入済みの写真です。"
                    : !str(a, "END_DATE").startsWith("0000") && str(a, "END_DATE").compareTo(LocalDate.now().toString()) < 0 ? "購入期限を過ぎた写真です。"
                    : null;
            if (error != null) {
                errors.add(id);
                messages.add(error);
            } else {
                photos.add(photo);
                total += point(photo);
            }
        }
        if (errors.size() > 0) {
            JsonObject o = ng(String.join("", messages));
            o.add("ERROR_IMAGE_IDS", errors);
            o.addProperty("ERROR_MESSAGE", String.join("", messages));
            return o;
        }
        List<JsonObject> lots = lots(r.user);
        int active = 0;
        for (JsonObject lot : lots) {
            active += point(lot);
        }
        if (total > active) {
            return ng("POINT SHORTAGE");
        }
        // 期限の近いポイントから使う
        for (JsonObject lot : lots) {
            int use = Math.min(total, point(lot));
            lot.addProperty("POINT", String.valueOf(point(lot) - use));
            total -= use;
            if (point(lot) == 0) {
                r.user.getAsJsonArray("POINTS").remove(lot);
            }
        }
        for (JsonObject photo : photos) {
            photo.getAsJsonArray("BOUGHT").add(userId);
        }
        return ok(null);
    }

    // ---- 手助け ----

    /** アルバムが園児の園とクラスのものか */
    private static boolean visible(JsonObject album, JsonObject pupil) {
        return str(album, "BRANCH_ID").equals(str(pupil, "BRANCH_ID")) && str(album, "CLASS_ID").equals(str(pupil, "CLASS_ID"));
    }

    /** アルバムの写真(撮影順) */
    private static List<JsonObject> photos(NurseryServer s, JsonObject album) {
        List<JsonObject> list = NurseryServer.where(s.table("photos"), "ALBUM_GROUP", str(album, "ALBUM_GROUP"));
        list.sort(Comparator.comparing((JsonObject o) -> str(o, "IMAGE_DATETIME")).thenComparing(o -> str(o, "IMAGE_ID")));
        return list;
    }

    /** IMAGE_ID の写真(ユーザーの家族の園児のクラスのものだけ) */
    private static JsonObject photo(NurseryServer s, NurseryServer.Req r) {
        return photo(s, r.user, String.valueOf(r.param("IMAGE_ID")));
    }

    private static JsonObject photo(NurseryServer s, JsonObject user, String imageId) {
        JsonObject photo = find(s.table("photos"), "IMAGE_ID", imageId);
        if (photo != null) {
            JsonObject a = find(s.table("albums"), "ALBUM_GROUP", str(photo, "ALBUM_GROUP"));
            for (JsonObject p : NurseryServer.where(s.table("pupils"), "FAMILY_ID", str(user, "FAMILY_ID"))) {
                if (visible(a, p)) {
                    return photo;
                }
            }
        }
        return null;
    }

    /** list の offset から count 件 */
    private static List<JsonObject> page(List<JsonObject> list, String offset, String count) {
        int from = Math.min(Integer.parseInt(offset), list.size());
        return list.subList(from, Math.min(list.size(), from + Integer.parseInt(count)));
    }

    /** ユーザーの期限内のポイント(期限の近い順) */
    private static List<JsonObject> lots(JsonObject user) {
        List<JsonObject> lots = new ArrayList<>();
        String today = LocalDate.now().toString();
        for (JsonElement e : user.getAsJsonArray("POINTS")) {
            if (str(e.getAsJsonObject(), "EXPIRE_DATE").compareTo(today) >= 0 && point(e.getAsJsonObject()) > 0) {
                lots.add(e.getAsJsonObject());
            }
        }
        lots.sort(Comparator.comparing(o -> str(o, "EXPIRE_DATE")));
        return lots;
    }

    private static int point(JsonObject o) {
        return Integer.parseInt(str(o, "POINT"));
    }

    private static boolean has(JsonObject photo, String key, String userId) {
        return photo.getAsJsonArray(key).contains(new JsonPrimitive(userId));
    }
}
