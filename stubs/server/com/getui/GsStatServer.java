// Stand-in for the Getui GS statistics server that com.getui.gs.ias.a.a.a talks to: key exchange at
// /exchange (JSON {"appid"} in, {"sid","key","etype","expire"} out) and encrypted requests at /stat
// (gzipped then AES/ECB with the session's key, answered the same way; 401 for an unknown sid).
package com.getui;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * Runs a loopback HTTP server on a free port, whose base URL start returns; stop works only after
 * start. /exchange records the request's appid, counts the call and stores a fresh random sid and
 * key, returning both with an expiry of now plus keyLifetime. /stat reads the sid header and
 * answers 401 if that sid has no stored key. Otherwise it decrypts the body with cipher and
 * gunzips it, then echoes it inside a JSON reply that is gzipped and encrypted the same way, or
 * answers 400 if either step fails.
 */
public class GsStatServer {
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    public volatile long keyLifetime = 3600000;
    public volatile int exchanges;
    public volatile String lastAppId;
    private HttpServer server;

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/exchange", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                JsonObject req = JsonParser.parseString(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
                lastAppId = req.has("appid") ? req.get("appid").getAsString() : null;
                String sid = UUID.randomUUID().toString();
                String key = UUID.randomUUID().toString().replace("-", "");
                sessions.put(sid, key);
                exchanges++;
                JsonObject resp = new JsonObject();
                resp.addProperty("sid", sid);
                resp.addProperty("key", key);
                resp.addProperty("etype", "1");
                resp.addProperty("expire", System.currentTimeMillis() + keyLifetime);
                send(ex, resp.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/stat", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String sid = ex.getRequestHeaders().getFirst("sid");
                String key = sid == null ? null : sessions.get(sid);
                if (key == null) {
                    read(ex.getRequestBody());
                    ex.sendResponseHeaders(HttpURLConnection.HTTP_UNAUTHORIZED, -1);
                    ex.close();
                    return;
                }
                try {
                    byte[] body = read(new GZIPInputStream(new CipherInputStream(ex.getRequestBody(), cipher(Cipher.DECRYPT_MODE, sid, key))));
                    JsonObject resp = new JsonObject();
                    resp.addProperty("code", 0);
                    resp.addProperty("received", new String(body, StandardCharsets.UTF_8));
                    ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, 0);
                    OutputStream os = new GZIPOutputStream(new CipherOutputStream(ex.getResponseBody(), cipher(Cipher.ENCRYPT_MODE, sid, key)));
                    os.write(resp.toString().getBytes(StandardCharsets.UTF_8));
                    os.close();
                } catch (Exception e) {
                    ex.sendResponseHeaders(HttpURLConnection.HTTP_BAD_REQUEST, -1);
                    ex.close();
                }
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    static Cipher cipher(int mode, String sid, String key) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest((sid + key).getBytes(StandardCharsets.UTF_8));
        byte[] aesKey = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(md5), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(aesKey, "AES"));
        return cipher;
    }

    static byte[] read(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
