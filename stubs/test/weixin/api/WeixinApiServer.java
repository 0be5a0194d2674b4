/*
 * Stand-in for WeChat's web API (api.weixin.qq.com), a sign-in service that is not rebuilt: an
 * HTTPS server on this machine's port 443 (so it needs root). It trades a login code that it has
 * issued, once, for an access token and openid (/sns/oauth2/access_token) and a token for that
 * openid's profile (/sns/userinfo); other requests get an error object with errcode. The tests'
 * JVM reaches it by the setting jdk.net.hosts.file and trusts its certificate through
 * javax.net.ssl.trustStore; build-android.sh makes both files.
 */
package weixin.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WeixinApiServer {
    private final HttpsServer server;
    private final Set<String> codes = ConcurrentHashMap.newKeySet();
    /** access token -> openid */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public WeixinApiServer(String keyStore, String password) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/sns/oauth2/access_token", handler(true));
        server.createContext("/sns/userinfo", handler(false));
        server.start();
    }

    /** What WeChat hands the app when the user agrees to log in: a code good for one trade. */
    public String issueCode() {
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.add(code);
        return code;
    }

    public void stop() {
        server.stop(0);
    }

    private HttpHandler handler(final boolean accessToken) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                byte[] body = (accessToken ? accessToken(query) : userInfo(query)).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        };
    }

    private String accessToken(Map<String, String> query) {
        // Only code is read here; the appid, secret and grant_type parameters that WeChat's real
        // endpoint requires and checks are ignored, so any app credentials pass.
        String code = query.getOrDefault("code", "");
        if (code.isEmpty()) {
            return "{\"errcode\":41008,\"errmsg\":\"missing code\"}";
        }
        if (!codes.remove(code)) {
            return "{\"errcode\":40029,\"errmsg\":\"invalid code\"}";
        }
        String openId = "o" + Integer.toHexString(("openid:" + code).hashCode());
        String token = "t" + Integer.toHexString(("token:" + code).hashCode());
        // Tokens stay in this map for the server's whole life and are never refused as expired,
        // unlike WeChat's, which stop working after expires_in seconds.
        tokens.put(token, openId);
        return "{\"access_token\":\"" + token + "\",\"expires_in\":7200,\"refresh_token\":\"r" + token
                + "\",\"openid\":\"" + openId + "\",\"scope\":\"snsapi_userinfo\"}";
    }

    private String userInfo(Map<String, String> query) {
        String openId = query.get("openid");
        if (openId == null || !openId.equals(tokens.get(query.get("access_token")))) {
            return "{\"errcode\":40001,\"errmsg\":\"invalid credential\"}";
        }
        return "{\"openid\":\"" + openId + "\",\"nickname\":\"user-" + openId + "\",\"sex\":0,\"province\":\"\","
                + "\"city\":\"\",\"country\":\"CN\",\"headimgurl\":\"\",\"privilege\":[]}";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
