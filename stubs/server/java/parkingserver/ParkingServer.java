package parkingserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the parking server that the app talks to (the real one is not available here):
 * HTTPS on localhost with the certificate that build/server-cert.sh makes in target/server, every
 * answer {"code":...,"msg":...,"data":...}, the rules and state in {@link ServerState}. Entry
 * pictures are served under the path that inPicture gives. Run from the project directory.
 */
public class ParkingServer {
    private static final char[] PASSWORD = "parking".toCharArray();
    private static final String PICTURES = "/profile/upload/";
    private static final Gson JSON = new GsonBuilder().serializeNulls().create();

    private final HttpsServer http;
    private final ServerState state;

    /** Starts the server on the port (0: a free one), with the state seeded from seed.json. */
    public ParkingServer(int port) throws Exception {
        try (Reader seed = new InputStreamReader(new FileInputStream("stubs/server/seed.json"),
                StandardCharsets.UTF_8)) {
            state = new ServerState(seed);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/server/server.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        http = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String address() {
        return "https://localhost:" + port();
    }

    public ServerState state() {
        return state;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = "image/jpeg";
        byte[] body;
        if (path.contains(PICTURES)) {
            body = state.picture(path.substring(path.indexOf(PICTURES)));
            if (body == null) {
                status = 404;
                body = new byte[0];
            }
        } else {
            type = "application/json;charset=utf-8";
            Map<String, Object> answer = new LinkedHashMap<>();
            try {
                answer.put("data", answer(path, exchange));
                answer.put("code", 200);
                answer.put("msg", "操作成功");
            } catch (ServerState.Fail e) {
                answer.put("code", e.code);
                answer.put("msg", e.getMessage());
            } catch (RuntimeException e) {
                answer.put("code", 500);
                answer.put("msg", "请求参数错误：" + e);
            }
            body = JSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        }
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.getResponseHeaders().set("Content-Type", type);
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        }
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    /** Reads the parameters from the query and from a JSON or form body, then asks the state. */
    private Object answer(String path, HttpExchange exchange) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String root = name.equals("sideLogin") ? "/" : name.equals("updatePwd") ? "/system/user/profile/"
                : "/loadSide/service/";
        if (!path.endsWith(root + name)) {
            throw new ServerState.Fail(404, "接口不存在：" + path);
        }
        Map<String, String> params = new HashMap<>();
        form(exchange.getRequestURI().getRawQuery(), params);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.contains("json") && !body.isEmpty()) {
            params.putAll(JSON.<Map<String, String>>fromJson(body,
                    new TypeToken<Map<String, String>>() {}.getType()));
        } else {
            form(body, params);
        }
        return state.call(name, exchange.getRequestHeaders().getFirst("Authorization"), params);
    }

    private static void form(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Starts the server alone on the port given (default 8443) and prints its address. */
    public static void main(String[] args) throws Exception {
        ParkingServer server = new ParkingServer(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Parking server stand-in at " + server.address());
    }
}
