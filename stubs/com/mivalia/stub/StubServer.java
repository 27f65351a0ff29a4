// Stand-in for the two servers the app talks to: the Jellyfish account server (the paths under /api
// that LoginUtil calls) and the aircraft's photo server (/put/<file>). A small JDK HTTP server on
// 127.0.0.1; requests reach it through the JVM's http proxy setting, with the path intact.
package com.mivalia.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    private static final Gson GSON = new Gson();
    private final File mPhotoDir;
    private final int mVersionCode;
    private final String mFirUrl;
    private final Map<String, String> mSmsCodes = new ConcurrentHashMap<>();
    private final SecureRandom mRandom = new SecureRandom();
    private volatile Map<String, String> mUserData;
    private HttpServer mServer;
    private ExecutorService mExecutor;

    public StubServer(File photoDir, int versionCode, String firUrl) {
        mPhotoDir = photoDir;
        mVersionCode = versionCode;
        mFirUrl = firUrl;
    }

    /** Binds 127.0.0.1 on a free port and returns the port. */
    public int start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "StubServer");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            mServer = null;
        }
    }

    /** The last code "sent" to that phone, null if none. */
    public String smsCode(String phone) {
        return mSmsCodes.get(phone);
    }

    /** The last user data saved, null if none. */
    public Map<String, String> userData() {
        return mUserData;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.startsWith("/put/")) {
                photo(ex, method, new File(mPhotoDir, path.substring("/put/".length())));
                return;
            }
            Map<String, String> form = "POST".equals(method) ? readForm(ex) : Collections.<String, String>emptyMap();
            switch (path) {
                case "/api/sms": {
                    String phone = form.get("phone");
                    if (phone == null || phone.isEmpty()) {
                        json(ex, 400, "{\"message\":\"手机号不能为空\"}");
                        break;
                    }
                    String code = String.format("%08d", mRandom.nextInt(100000000));
                    mSmsCodes.put(phone, code);
                    System.out.println("StubServer: SMS code for " + phone + ": " + code);
                    json(ex, 200, "{\"message\":\"验证码已发送\"}");
                    break;
                }
                case "/api/login": {
                    String phone = form.get("phone");
                    String code = form.get("smsCode");
                    if (phone == null || code == null || !code.equals(mSmsCodes.get(phone))) {
                        json(ex, 401, "{\"message\":\"验证码错误\"}");
                        break;
                    }
                    String token = UUID.randomUUID().toString().replace("-", "");
                    json(ex, 200, "{\"message\":\"登录成功\",\"data\":{\"username\":" + GSON.toJson(phone)
                            + ",\"token\":" + GSON.toJson(token) + "}}");
                    break;
                }
                case "/api/user":
                    mUserData = Collections.unmodifiableMap(form);
                    json(ex, 200, "{\"message\":\"保存成功\"}");
                    break;
                case "/api/version":
                    json(ex, 200, "{\"versionCode\":" + mVersionCode + ",\"firUrl\":" + GSON.toJson(mFirUrl) + "}");
                    break;
                default:
                    json(ex, 404, "{\"message\":\"not found\"}");
            }
        } finally {
            ex.close();
        }
    }

    private void photo(HttpExchange ex, String method, File file) throws IOException {
        if (!file.isFile()) {
            ex.sendResponseHeaders(404, -1);
        } else if ("DELETE".equals(method)) {
            ex.sendResponseHeaders(file.delete() ? 200 : 500, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
            ex.sendResponseHeaders(200, file.length());
            try (OutputStream out = ex.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        }
    }

    private static Map<String, String> readForm(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : buf.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void json(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
