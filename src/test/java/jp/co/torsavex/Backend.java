/*
 * Runs the test server as a child JVM and tracks it only through two system properties, its URL
 * and its process id, so every reloaded copy of this class reaches the same process. start
 * launches on port 0 and takes the real port from the server's first line of output. restart
 * optionally rewrites the data, kills the process and relaunches on the same port. reset and state
 * call the server's test endpoints.
 */
package jp.co.torsavex;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

/**
 * テストの手助け: バックエンド代替(stubs/backend, backend.NurseryServer)を別プロセスで起動し、
 * システムプロパティ torsavex.server でアプリをそこへ向ける。JVM に1つ、終了時に止める。
 * ApiUtil が読み込まれる前(@BeforeClass か static 初期化)に start() を呼ぶ。
 * Robolectric はサンドボックスごとにこのクラスを読み直すので、URL と pid はシステムプロパティに置く。
 */
public final class Backend {

    private static final String SERVER = "torsavex.server";
    private static final String PID = "torsavex.server.pid";
    /**
     * This is the test JVM's working directory. The stubs and target paths resolve against it, so
     * tests must run from the project root.
     */
    private static final Path ROOT = Paths.get("").toAbsolutePath();
    private static final Path DATA = ROOT.resolve("stubs/backend/data.json");

    private Backend() {
    }

    /** 起動していなければ起動する。サーバーの URL(https://127.0.0.1:port)を返す */
    public static synchronized String start() {
        if (System.getProperty(SERVER) == null) {
            // A trust store the caller has already set is kept. Otherwise the project's store is
            // used, so HTTPS connections can verify the local server's certificate.
            if (System.getProperty("javax.net.ssl.trustStore") == null) {
                System.setProperty("javax.net.ssl.trustStore", ROOT.resolve("target/trust.p12").toString());
                System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            }
            // Port 0 lets the server choose one, and launch reads the chosen port back.
            launch(0, DATA);
        }
        return System.getProperty(SERVER);
    }

    /** サーバーの状態をデータファイルの内容に戻す */
    public static void reset() {
        call("POST", "/test/reset");
    }

    /** サーバーの今の状態(ユーザー、outbox など) */
    public static JsonObject state() {
        // Throws if the response body is not a JSON object.
        return JsonParser.parseString(call("GET", "/test/state")).getAsJsonObject();
    }

    /**
     * data.json を edit で書き換えた写し(target/backend-data.json)で、同じポートにサーバーを立て直す
     * (例: ポイントを持たせる)。edit が null なら元の data.json で立て直す。
     */
    public static synchronized void restart(Consumer<JsonObject> edit) {
        // Calling start first ensures a URL and a pid exist to reuse.
        String url = start();
        Path data = DATA;
        try {
            if (edit != null) {
                // The original file is read each time, so edits from earlier restarts do not pile
                // up.
                JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(DATA), StandardCharsets.UTF_8)).getAsJsonObject();
                edit.accept(json);
                data = ROOT.resolve("target/backend-data.json");
                Files.write(data, new Gson().toJson(json).getBytes(StandardCharsets.UTF_8));
            }
            // Stopping comes after the copy is written, so a failing edit leaves the old server
            // running.
            stop();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The port is the text after the last colon of the URL, so "...:50123" gives 50123.
        launch(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)), data);
    }

    /** サーバーを止める(通信できなくする)。restart で立て直す */
    public static void stop() {
        // Throws if start never ran, because the pid property is then missing. If no such process
        // exists, nothing happens. Waiting for exit frees the port before a relaunch.
        ProcessHandle.of(Long.parseLong(System.getProperty(PID))).ifPresent(p -> {
            p.destroy();
            p.onExit().join();
        });
    }

    private static void launch(int port, Path data) {
        try {
            // The classpath is the compiled classes plus the dependency list in target/cp.txt,
            // with the file's trailing whitespace trimmed.
            String cp = ROOT.resolve("target/classes") + File.pathSeparator
                    + new String(Files.readAllBytes(ROOT.resolve("target/cp.txt")), StandardCharsets.UTF_8).trim();
            // Uses the same java binary as the test JVM. The arguments are the port, the key
            // store, its password and the data file.
            ProcessBuilder pb = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", cp, "backend.NurseryServer", String.valueOf(port),
                    ROOT.resolve("target/server.p12").toString(), "changeit", data.toString());
            pb.directory(ROOT.toFile());
            // stderr is appended to the log. stdout stays piped so its first line can be read.
            pb.redirectError(ProcessBuilder.Redirect.appendTo(ROOT.resolve("target/backend.log").toFile()));
            Process p = pb.start();
            // Blocks until the server prints its port. null means the process ended without
            // printing one.
            String line = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8)).readLine();
            if (line == null) {
                throw new IllegalStateException("the backend did not start: see target/backend.log");
            }
            // Kills the child when the test JVM exits. Every launch, restarts included, adds its
            // own hook.
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            System.setProperty(PID, String.valueOf(p.pid()));
            // The URL is recorded last, so start treats the server as absent until the launch has
            // succeeded.
            System.setProperty(SERVER, "https://127.0.0.1:" + line.trim());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String call(String method, String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(start() + path).openConnection();
            c.setRequestMethod(method);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
