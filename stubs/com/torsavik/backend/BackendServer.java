/*
 * A stand-in for the app's account backend, written for this project: a small JDK-only HTTP server
 * (com.sun.net.httpserver, JSON by Gson) that answers the doctor API the app calls through Retrofit
 * (ApiBasic) and the two Volley form uploads of APPUtils. Accounts, SMS codes, profiles, statistics
 * and uploads are kept in memory only; SMS codes are printed on stdout instead of being sent.
 */
package com.torsavik.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class BackendServer {

    /** Port used by main when none is given. */
    public static final int DEFAULT_PORT = 8099;

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** One registered account; its fields are the profile the app shows and edits. */
    private static class Account {
        int id;
        String phone;
        String password;
        String name;
        String sex;
        String birthday;
        String height;
        String weight;
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    private final byte[] placeholderPng;

    private final Map<String, Account> accountsByPhone = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    /** kind ("coming"/"bluetooth") -> userId -> count */
    private final Map<String, Map<String, Integer>> statistics = new HashMap<>();
    /** kind ("insert_device"/"insert_membrane") -> every form sent */
    private final Map<String, List<Map<String, String>>> uploads = new HashMap<>();
    private int nextId = 1;

    private BackendServer(int port) throws IOException {
        placeholderPng = makePng();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static BackendServer start(int port) {
        try {
            BackendServer backend = new BackendServer(port);
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start backend on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Base URL, e.g. http://127.0.0.1:8099 */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code made for the phone, or null when none was asked for. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** The form parameters of every upload of a kind: "insert_device" or "insert_membrane". */
    public synchronized List<Map<String, String>> uploads(String kind) {
        List<Map<String, String>> copy = new ArrayList<>();
        List<Map<String, String>> list = uploads.get(kind);
        if (list != null) {
            for (Map<String, String> form : list) {
                copy.add(new LinkedHashMap<>(form));
            }
        }
        return copy;
    }

    /** How many "coming" or "bluetooth" statistics were posted for the userId. */
    public synchronized int statistic(String kind, String userId) {
        Map<String, Integer> counts = statistics.get(kind);
        if (counts == null || !counts.containsKey(userId)) {
            return 0;
        }
        return counts.get(userId);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer backend = start(port);
        System.out.println("Backend stand-in listening on " + backend.url());
        // The HTTP server's dispatcher thread keeps the JVM running.
    }

    // ---------------------------------------------------------------------------------------
    // Request handling

    /** The outcome of one doctor API call: HttpResult's code, message and data. */
    private static class Result {
        final int code;
        final String message;
        final Object data;

        Result(int code, String message, Object data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }
    }

    private static Result ok(Object data) {
        return new Result(200, "success", data);
    }

    private static Result refuse(int code, String message) {
        return new Result(code, message, null);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.equals("/img/kf.png")) {
                send(exchange, 200, "image/png", placeholderPng);
            } else if (path.equals("/SmartBeauty/login/insert_device")) {
                upload("insert_device", parseForm(new String(body, StandardCharsets.UTF_8)));
                sendUploadReply(exchange);
            } else if (path.equals("/SmartBeauty/login/insert_membrane")) {
                upload("insert_membrane", parseForm(new String(body, StandardCharsets.UTF_8)));
                sendUploadReply(exchange);
            } else if (path.startsWith("/doctor/")) {
                Map<String, String> json = parseJson(new String(body, StandardCharsets.UTF_8));
                Result result = doctor(path, json);
                if (result == null) {
                    sendJson(exchange, 404, httpResult(refuse(404, "no such endpoint: " + path)));
                } else {
                    // The app reads the outcome from the body's code, so the HTTP status stays 200.
                    sendJson(exchange, 200, httpResult(result));
                }
            } else {
                sendJson(exchange, 404, httpResult(refuse(404, "no such endpoint: " + path)));
            }
        } catch (RuntimeException e) {
            sendJson(exchange, 500, httpResult(refuse(500, String.valueOf(e.getMessage()))));
        } finally {
            exchange.close();
        }
    }

    private Result doctor(String path, Map<String, String> json) {
        switch (path) {
            case "/doctor/t-sms/getSms":
                return getSms(json.get("phone"));
            case "/doctor/t-customer/login":
                return login(json.get("phone"), json.get("password"));
            case "/doctor/t-customer/loginCode":
                return loginCode(json.get("phone"), json.get("smsCode"));
            case "/doctor/t-customer/register":
                return register(json);
            case "/doctor/t-customer/reset-password":
                String password = json.get("newPassword") != null ? json.get("newPassword") : json.get("password");
                return resetPassword(json.get("phone"), json.get("smsCode"), password);
            case "/doctor/t-set/find":
                Map<String, String> server = new LinkedHashMap<>();
                server.put("img", url() + "/img/kf.png");
                return ok(server);
            case "/doctor/t-customer/find":
                return find(json.get("phone"));
            case "/doctor/t-customer/update":
                return update(json);
            case "/doctor/t-customer/remove":
                return remove(json.get("id"));
            case "/doctor/t-statics/coming":
                return count("coming", json.get("userId"));
            case "/doctor/t-statics/bluetooth":
                return count("bluetooth", json.get("userId"));
            default:
                return null;
        }
    }

    private synchronized Result getSms(String phone) {
        if (isEmpty(phone)) {
            return refuse(400, "phone is required");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return ok(null);
    }

    private synchronized Result login(String phone, String password) {
        Account account = accountsByPhone.get(phone);
        if (account == null) {
            return refuse(404, "account not found");
        }
        if (password == null || !password.equals(account.password)) {
            return refuse(401, "wrong password");
        }
        return ok(loginData(account));
    }

    private synchronized Result loginCode(String phone, String smsCode) {
        Account account = accountsByPhone.get(phone);
        if (account == null) {
            return refuse(404, "account not found");
        }
        if (!codeMatches(phone, smsCode)) {
            return refuse(400, "wrong verification code");
        }
        return ok(loginData(account));
    }

    private synchronized Result register(Map<String, String> json) {
        String phone = json.get("phone");
        if (isEmpty(phone) || isEmpty(json.get("password"))) {
            return refuse(400, "phone and password are required");
        }
        if (accountsByPhone.containsKey(phone)) {
            return refuse(400, "phone already registered");
        }
        if (!codeMatches(phone, json.get("smsCode"))) {
            return refuse(400, "wrong verification code");
        }
        Account account = new Account();
        account.id = nextId++;
        account.phone = phone;
        account.password = json.get("password");
        account.name = json.get("name");
        account.sex = json.get("sex");
        account.birthday = json.get("birthday");
        account.height = json.get("height");
        account.weight = json.get("weight");
        accountsByPhone.put(phone, account);
        return ok(null);
    }

    private synchronized Result resetPassword(String phone, String smsCode, String password) {
        Account account = accountsByPhone.get(phone);
        if (account == null) {
            return refuse(404, "account not found");
        }
        if (!codeMatches(phone, smsCode)) {
            return refuse(400, "wrong verification code");
        }
        if (isEmpty(password)) {
            return refuse(400, "new password is required");
        }
        account.password = password;
        return ok(null);
    }

    private synchronized Result find(String phone) {
        Account account = accountsByPhone.get(phone);
        if (account == null) {
            return refuse(404, "account not found");
        }
        return ok(info(account));
    }

    private synchronized Result update(Map<String, String> json) {
        Account account = byId(json.get("id"));
        if (account == null) {
            return refuse(404, "account not found");
        }
        if (json.containsKey("name")) account.name = json.get("name");
        if (json.containsKey("sex")) account.sex = json.get("sex");
        if (json.containsKey("birthday")) account.birthday = json.get("birthday");
        if (json.containsKey("height")) account.height = json.get("height");
        if (json.containsKey("weight")) account.weight = json.get("weight");
        return ok(null);
    }

    private synchronized Result remove(String id) {
        Account account = byId(id);
        if (account == null) {
            return refuse(404, "account not found");
        }
        accountsByPhone.remove(account.phone);
        codes.remove(account.phone);
        return ok(null);
    }

    private synchronized Result count(String kind, String userId) {
        String key = userId == null ? "" : userId;
        Map<String, Integer> counts = statistics.computeIfAbsent(kind, k -> new HashMap<>());
        counts.merge(key, 1, Integer::sum);
        return ok(null);
    }

    private synchronized void upload(String kind, Map<String, String> form) {
        uploads.computeIfAbsent(kind, k -> new ArrayList<>()).add(form);
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    private boolean codeMatches(String phone, String smsCode) {
        String code = codes.get(phone);
        return code != null && code.equals(smsCode);
    }

    private Account byId(String id) {
        for (Account account : accountsByPhone.values()) {
            if (String.valueOf(account.id).equals(id)) {
                return account;
            }
        }
        return null;
    }

    private static Map<String, Object> loginData(Account account) {
        Map<String, Object> login = new LinkedHashMap<>();
        login.put("id", String.valueOf(account.id));
        return login;
    }

    private static Map<String, Object> info(Account account) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", account.id);
        info.put("name", account.name);
        info.put("sex", account.sex);
        info.put("birthday", account.birthday);
        info.put("height", account.height);
        info.put("weight", account.weight);
        info.put("phone", account.phone);
        return info;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String httpResult(Result result) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", result.code);
        body.put("message", result.message);
        body.put("data", result.data);
        return GSON.toJson(body);
    }

    private static Map<String, String> parseJson(String body) {
        Map<String, String> map = null;
        if (!body.trim().isEmpty()) {
            map = GSON.fromJson(body, new TypeToken<Map<String, String>>() {}.getType());
        }
        return map == null ? new HashMap<>() : map;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(decode(key), decode(value));
        }
        return form;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void sendUploadReply(HttpExchange exchange) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("error_code", "0");
        reply.put("resultCode", 200);
        sendJson(exchange, 200, GSON.toJson(reply));
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The customer-service QR placeholder: a small solid square. */
    private static byte[] makePng() throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x33, 0xB5, 0xE5));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
