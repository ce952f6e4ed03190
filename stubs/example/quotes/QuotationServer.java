/*
 * Stand-in for the quotation server (quotes.example and api.quotes.example), which cannot be had
 * here. It serves, over HTTPS on 127.0.0.1:443, the two calls the app makes:
 * - POST /get_quotations?<params>&tk=<token>, form field cat: up to `limit` quotations of the asked
 *   categories ("0" asks for all), shuffled, as {"code":0,"data":<base64 of DES/ECB of the JSON
 *   list with \\uXXXX escapes>}.
 * - GET /get_cats?<params>&tk=<token>: the category groups, {"code":0,"data":[{name,data:[{id,name}]}]}.
 * Both check tk: the MD5 of the sorted "key=value&..." parameters (cat included) and the salt. A
 * bad token gets 403 and {"code":403}. The data comes from quotations.json beside this file; the
 * key pair from the key store named by the stub.keystore and stub.password system properties.
 */
package example.quotes;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * start reads the key store and quotations.json, binds both handlers and starts serving on the TLS
 * context. Each handler collects parameters in a TreeMap; get_quotations adds the form body's
 * URL-decoded fields to the query's raw ones, and signed removes tk before hashing the rest.
 * get_quotations then gathers matching category arrays, where an id given twice, or 0 beside other
 * ids, adds its quotations again. It then shuffles, cuts to limit (20 when absent), escapes and
 * encrypts, and while failing is set it answers 500 before any check. Every reply carries a JSON
 * content type, and an empty body is sent with length -1, which means no body.
 */
public class QuotationServer {
    static final String DES_KEY = "YOUR_DES_KEY";
    static final String QUOTATIONS_SALT = "YOUR_MD5_SALT";
    static final String CATS_SALT = "SIGNING_SALT_PLACEHOLDER";

    private final HttpsServer server;
    private final JSONObject data;
    private volatile boolean failing;

    private QuotationServer(HttpsServer server, JSONObject data) {
        this.server = server;
        this.data = data;
    }

    public static QuotationServer start() throws Exception {
        char[] password = System.getProperty("stub.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        JSONObject data;
        try (InputStream in = QuotationServer.class.getResourceAsStream("quotations.json")) {
            data = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        QuotationServer stub = new QuotationServer(https, data);
        https.createContext("/get_quotations", stub::quotations);
        https.createContext("/get_cats", stub::cats);
        https.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    /** While set, get_quotations answers 500 with an empty body. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    private void quotations(HttpExchange exchange) throws IOException {
        if (failing) {
            reply(exchange, 500, "");
            return;
        }
        Map<String, String> params = query(exchange);
        for (String pair : new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        if (!signed(params, QUOTATIONS_SALT)) {
            reply(exchange, 403, "{\"code\":403}");
            return;
        }
        List<Object> found = new ArrayList<>();
        JSONObject byCat = data.getJSONObject("quotations");
        String cat = params.getOrDefault("cat", "0");
        for (String id : cat.split(",")) {
            for (String key : byCat.keySet()) {
                if (id.equals("0") || id.equals(key)) {
                    found.addAll(byCat.getJSONArray(key));
                }
            }
        }
        Collections.shuffle(found);
        int limit = Integer.parseInt(params.getOrDefault("limit", "20"));
        JSONArray list = new JSONArray(new ArrayList<>(found.subList(0, Math.min(limit, found.size()))));
        JSONObject answer = new JSONObject();
        answer.put("code", 0);
        answer.put("data", encode(escape(list.toJSONString())));
        reply(exchange, 200, answer.toJSONString());
    }

    private void cats(HttpExchange exchange) throws IOException {
        if (!signed(query(exchange), CATS_SALT)) {
            reply(exchange, 403, "{\"code\":403}");
            return;
        }
        JSONObject answer = new JSONObject();
        answer.put("code", 0);
        answer.put("data", data.getJSONArray("groups"));
        reply(exchange, 200, answer.toJSONString());
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new TreeMap<>();
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    /** tk must be the MD5 of "k1=v1&k2=v2..." (keys sorted, tk left out) followed by the salt. */
    static boolean signed(Map<String, String> params, String salt) {
        String tk = params.remove("tk");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) text.append('&');
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return tk != null && tk.equals(md5(text + salt));
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes every character outside ASCII as a \\uXXXX escape. */
    static String escape(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c < 128) out.append(c);
            else out.append(String.format("\\u%04x", (int) c));
        }
        return out.toString();
    }

    static String encode(String text) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
