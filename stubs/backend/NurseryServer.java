package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

/**
 * 保育園サーバーの代わり(バックエンド代替)。アプリの JSON over HTTPS の API を 127.0.0.1 で受ける。
 *
 * 起動: java -cp target/classes:$(cat target/cp.txt) backend.NurseryServer &lt;port&gt; &lt;keystore.p12&gt; &lt;password&gt; [data.json]
 * port 0 は空きポート。選ばれたポートを標準出力の1行目に出す(ログは標準エラー)。
 *
 * 状態はメモリ上の JSON(data.json を起動時に読み、トークンを解決したもの)。書き込みは状態を変え、後の読み出しが返す。
 * 分野ごとのクラス(AccountApi など6つ)が static void register(NurseryServer) で自分のパスを登録する。
 * - api(name, h): /api/name。EMAIL/AUTH1/AUTH2 をアカウントのセッションと照合し、合わなければ
 *   {"RETURN-VALUE":"false","RETURN-MESSAGE":"USER AUTH NOTHING"}。照合したユーザーは Req.user。
 * - open(path, h): 照合しないパス(ログイン、版数ファイル、ブラウザで開くページ等)。
 * ハンドラーの戻り値: JsonElement は JSON、Reply は HTML・リダイレクト・ファイル。
 * /img/ 以下の画像は data.json が名指しするものを起動時に生成し、GET と POST で返す。
 * テスト用: POST /test/reset は data.json を読み直す。GET /test/state は状態をそのまま返す
 * (受けたリクエストの行 "メソッド URI" を表 requests に残す)。
 */
public class NurseryServer {

    public static final String USER_AUTH_NOTHING = "USER AUTH NOTHING";

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** リクエスト処理 */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** リクエスト: クエリ(とフォームの本文、multipart の文字パート)の値、multipart のファイル、照合済みユーザー */
    public static final class Req {
        public final String method;
        public final String path;
        public final Map<String, List<String>> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public JsonObject user;

        Req(String method, String path) {
            this.method = method;
            this.path = path;
        }

        /** 値(無ければ null) */
        public String param(String key) {
            List<String> v = params.get(key);
            return v == null ? null : v.get(0);
        }

        /** 同じ名前の値すべて(MULTIPLE_ID[] など) */
        public List<String> all(String key) {
            return params.getOrDefault(key, new ArrayList<>());
        }

        void add(String key, String value) {
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    /** JSON 以外の応答 */
    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final String location;

        Reply(int status, String type, byte[] body, String location) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.location = location;
        }

        public static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
        }

        public static Reply redirect(String url) {
            return new Reply(302, "text/plain", new byte[0], url);
        }

        public static Reply file(String type, byte[] body) {
            return new Reply(200, type, body, null);
        }
    }

    private static final class Route {
        final boolean session;
        final Handler handler;

        Route(boolean session, Handler handler) {
            this.session = session;
            this.handler = handler;
        }
    }

    private final Path dataFile;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private String base;
    private JsonObject data;

    NurseryServer(Path dataFile) {
        this.dataFile = dataFile;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Path data = Paths.get(args.length > 3 ? args[3] : "stubs/backend/data.json");
        NurseryServer server = new NurseryServer(data);
        int port = server.start(Integer.parseInt(args[0]), args[1], args[2].toCharArray());
        System.out.println(port);
        System.out.flush();
    }

    private int start(int port, String keyStore, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters params) {
                // TLS 1.3 と、TLS 1.2 では ECDHE-RSA だけ(ByteConnectionApi の信頼マネージャーが認める鍵交換)
                SSLParameters p = getSSLContext().getDefaultSSLParameters();
                p.setProtocols(new String[]{"TLSv1.3", "TLSv1.2"});
                p.setCipherSuites(new String[]{"TLS_AES_128_GCM_SHA256", "TLS_AES_256_GCM_SHA384",
                        "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
                        "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384", "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256"});
                params.setSSLParameters(p);
            }
        });
        server.createContext("/", this::exchange);
        server.setExecutor(Executors.newCachedThreadPool());

        base = "https://127.0.0.1:" + server.getAddress().getPort();
        load();
        open("/test/reset", r -> {
            load();
            return ok(null);
        });
        open("/test/state", r -> data);
        AccountApi.register(this);
        HomeApi.register(this);
        ContactApi.register(this);
        MyPageApi.register(this);
        OtherApi.register(this);
        AlbumApi.register(this);
        server.start();
        return server.getAddress().getPort();
    }

    // ---- 登録と状態 ----

    /** /api/name を登録(セッション照合あり) */
    public void api(String name, Handler h) {
        routes.put("/api/" + name, new Route(true, h));
    }

    /** path を登録(照合なし) */
    public void open(String path, Handler h) {
        routes.put(path, new Route(false, h));
    }

    /** 状態全体 */
    public JsonObject data() {
        return data;
    }

    /** 状態の表(無ければ作る) */
    public JsonArray table(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** このサーバーの URL(path は / から) */
    public String url(String path) {
        return base + path;
    }

    /** path でファイルを配る(アップロードされた画像など) */
    public void putFile(String path, byte[] body) {
        files.put(path, body);
    }

    /** EMAIL/AUTH1/AUTH2 に合うユーザー(無ければ null) */
    public JsonObject session(Req r) {
        String email = r.param("EMAIL");
        for (JsonElement e : table("users")) {
            JsonObject u = e.getAsJsonObject();
            if (email == null || !email.equalsIgnoreCase(str(u, "EMAIL")) || !u.has("SESSIONS")) {
                continue;
            }
            for (JsonElement k : u.getAsJsonArray("SESSIONS")) {
                JsonObject key = k.getAsJsonObject();
                if (str(key, "AUTH1").equals(r.param("AUTH1")) && str(key, "AUTH2").equals(r.param("AUTH2"))) {
                    return u;
                }
            }
        }
        return null;
    }

    private static final Pattern TOKEN = Pattern.compile("\\{(base|now|day|month|year|fy)([+-]\\d+)?\\}");

    /** data.json を読み、トークンを今日からの日付とこのサーバーの URL に置き換え、画像を作る */
    private synchronized void load() throws Exception {
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        LocalDate today = LocalDate.now();
        Matcher m = TOKEN.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int n = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
            String v;
            switch (m.group(1)) {
                case "base": v = base; break;
                case "now": v = now(n); break;
                case "day": v = today.plusDays(n).toString(); break;
                case "month": v = today.withDayOfMonth(1).plusMonths(n).toString().substring(0, 7); break;
                case "year": v = String.valueOf(today.getYear() + n); break;
                default: v = String.valueOf(fiscalYear(today) + n); break;
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(v));
        }
        m.appendTail(sb);
        data = JsonParser.parseString(sb.toString()).getAsJsonObject();
        files.clear();
        makeImages(data);
    }

    private void makeImages(JsonElement e) throws Exception {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) {
                makeImages(c.getValue());
            }
        } else if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) {
                makeImages(c);
            }
        } else if (e.isJsonPrimitive() && e.getAsString().startsWith(base + "/img/")) {
            String path = e.getAsString().substring(base.length());
            if (!files.containsKey(path)) {
                files.put(path, image(path));
            }
        }
    }

    /** 無地の画像(名前から色を決め、明るい円を1つ)。名前に icon を含むものは小さな正方形 */
    static byte[] image(String path) throws Exception {
        boolean icon = path.contains("icon");
        int w = icon ? 120 : 480;
        int h = icon ? 120 : 360;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        float hue = (path.hashCode() & 0xffff) / 65536f;
        g.setColor(Color.getHSBColor(hue, 0.55f, 0.75f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.getHSBColor(hue, 0.25f, 0.95f));
        g.fillOval(w / 4, h / 4, w / 2, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", out);
        return out.toByteArray();
    }

    // ---- 受け付け ----

    private void exchange(HttpExchange ex) {
        String line = ex.getRequestMethod() + " " + ex.getRequestURI();
        int status = 500;
        try {
            Req r = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath());
            query(r, ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
                multipart(r, body, type.substring(type.indexOf("boundary=") + 9).trim());
            } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                query(r, new String(body, StandardCharsets.UTF_8));
            }
            Object out;
            synchronized (this) {
                table("requests").add(line);
                byte[] file = files.get(r.path);
                Route route = routes.get(r.path);
                if (file != null) {
                    out = Reply.file(contentType(r.path), file);
                } else if (route == null) {
                    out = new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
                } else if (route.session && (r.user = session(r)) == null) {
                    out = ng(USER_AUTH_NOTHING);
                } else {
                    out = route.handler.handle(r);
                }
            }
            Reply reply = out instanceof Reply ? (Reply) out
                    : new Reply(200, "application/json; charset=utf-8", GSON.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8), null);
            status = reply.status;
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.getResponseHeaders().set("Connection", "close");
            if (reply.location != null) {
                ex.getResponseHeaders().set("Location", reply.location);
            }
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            ex.getResponseBody().write(reply.body);
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // 送信済み
            }
        } finally {
            System.err.println(line + " -> " + status);
            ex.close();
        }
    }

    private static void query(Req r, String raw) {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            r.add(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** multipart/form-data を寛容に読む(アプリは閉じの "--" を付けない) */
    private static void multipart(Req r, byte[] body, String boundary) {
        byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> at = new ArrayList<>();
        for (int i = indexOf(body, mark, 0); i >= 0; i = indexOf(body, mark, i + mark.length)) {
            at.add(i);
        }
        for (int k = 0; k < at.size(); k++) {
            int from = at.get(k) + mark.length;
            int to = k + 1 < at.size() ? at.get(k + 1) : body.length;
            int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
            if (head < 0 || head >= to) {
                continue;
            }
            String headers = new String(body, from, head - from, StandardCharsets.UTF_8);
            int end = to;
            if (end - 2 >= head + 4 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            }
            byte[] value = java.util.Arrays.copyOfRange(body, head + 4, end);
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (headers.contains("filename=")) {
                r.files.put(name.group(1), value);
            } else {
                r.add(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        }
        if (path.endsWith(".jpg") || path.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return path.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
    }

    // ---- JSON の手助け ----

    /** {"RETURN-VALUE":"true","0":zero}(zero が null なら "0" なし) */
    public static JsonObject ok(JsonElement zero) {
        JsonObject o = new JsonObject();
        o.addProperty("RETURN-VALUE", "true");
        if (zero != null) {
            o.add("0", zero);
        }
        return o;
    }

    /** {"RETURN-VALUE":"false","RETURN-MESSAGE":message} */
    public static JsonObject ng(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("RETURN-VALUE", "false");
        o.addProperty("RETURN-MESSAGE", message);
        return o;
    }

    /** 文字列の値(無い・null なら "") */
    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** 表から key が value の最初の行(無ければ null) */
    public static JsonObject find(JsonArray table, String key, String value) {
        for (JsonElement e : table) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** 表から key が value の行すべて */
    public static List<JsonObject> where(JsonArray table, String key, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : table) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                rows.add(e.getAsJsonObject());
            }
        }
        return rows;
    }

    /** 今から minutes 分後の日時 yyyy-MM-dd HH:mm:ss(秒が 0 でも省かない) */
    public static String now(int minutes) {
        return LocalDateTime.now().plusMinutes(minutes).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** 年度(4月始まり) */
    public static int fiscalYear(LocalDate d) {
        return d.getMonthValue() >= 4 ? d.getYear() : d.getYear() - 1;
    }
}
