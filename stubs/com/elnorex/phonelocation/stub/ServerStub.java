// Stand-in for the app's backend (the real one can't be had): in-memory, started by main or by tests.
package com.elnorex.phonelocation.stub;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import javax.crypto.Cipher;
import javax.crypto.spec.*;
import java.io.*;
import java.net.*;
import java.security.*;
import java.security.spec.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ServerStub {
    // PKCS#8, Base64: the private half of the key the app encrypts AES keys with.
    private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgMAFlRBWA1a3Gi/RPl7jzlsiR23BOsBeC4YWTOY+5QwunsRDSQQGpkD+wG4x6nR2HnJog5xh3Yq23WHMLte8EzkP//DRGOqdxSZ8IPVggK0bRqn/S+tadAWTYfikIxmKlXIKYOovXRFmX7icf6zjAh6MJ8MpaoaU+3XH2F+8ZQPvh7512JNZeGONOKRbNKPdohcfj5ClDJ/n7hyoZlBrW00Mu7PUF15pFsvYd+5GF3oDmv61NneYaTD5vgM5DLG1/f825amxIVMS6iOvggMmJyEa4G2SJESbWopYyh+eVDe372iImPiUDFTKKwfrQu/DVoPvRKhK5wcGyDW3EhZ2rflNJo70RgwcqdJbnw7JH2JLDQ9yca64ScnsFIf5uH/tFzTmiyq+NMYPnVXZJnwmJEyeGl3XHsZRGsdFH3vl/vK7nfCzXVviWt3R2MZaH3pgnFfByBU6WW6PB4cJr9JeMJU4CK3cYXnNwQrSm2nOKSovyrdr8BRC0G+oMQdDJwPZIonTEOLQJSUCbCMrqZokBWBk/dcNlYMyYSDmA4dNXkDwSgbmK928xopQZTXMroT0tJrImNbE1eYHE6/OvUbUL9TE77P5mmObzKB5N+dLaGWIM4wykmxFYMMzenO6lhtN8EL25xRJG4okXrTkbyTd3a2pTG/8QlP23icJldzBOnvefc9Af0qVzWLeHZ600V1QAMWhab5Gx9mcUEVMTRMPGS/Unez+3dK0csXvG6qNtUL8NKJouJkk/HETWm7P40+OUiQiFLKUEubhWDpqlopIjhD7y5Vr27muXQQjzY=";
    private static final long REFRESH_LIFETIME_MS = 30L * 24 * 3600 * 1000;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Object NOT_FOUND = new Object();

    public final Map<String, String> config = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>(), smsCodes = new HashMap<>();
    private final Map<String, Refresh> refreshTokens = new HashMap<>();
    private final Set<String> devices = new HashSet<>();
    private JsonObject body; // current request's body plus query parameters, and its token header
    private String token;

    private static class User {
        final String name, password;
        final Map<String, Friend> friends = new LinkedHashMap<>();
        final Set<String> requestsFrom = new HashSet<>(), agreedBy = new HashSet<>(); // asked me for location; let me see theirs
        final List<String> pushes = new ArrayList<>();
        boolean sharing = true;
        Position position;

        User(String name, String password) {
            this.name = name;
            this.password = password;
        }
    }

    // A friend as the list owner sees them (the app's UserVO).
    private static class Friend {
        final String userName;
        boolean followed;
        String friendRemark;

        Friend(String userName) { this.userName = userName; }
    }

    private record Position(double latitude, double longitude, long time) {}
    private record Refresh(String userName, long expires) {}
    private record Page(List<Friend> content, int totalPages) {}
    private record Login(String userName, String token, String encryptedRefreshToken, long refreshTokenExpireTime,
                         List<String> features, Map<String, String> configs) {}
    private record Reply(boolean success, Object data, String message) {}

    private static class Fail extends RuntimeException {
        Fail(String message) { super(message); }
    }

    private ServerStub(int port, Map<String, String> overrides) throws IOException {
        config.put("need_sms_verification_code", "false");
        config.put("use_phone_onekey_login", "false");
        config.put("need_pay", "true");
        config.putAll(overrides);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ServerStub start(int port, Map<String, String> config) {
        try {
            return new ServerStub(port, config);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public static void main(String[] args) {
        int port = 8080;
        Map<String, String> config = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            if (args[i].equals("--port") && i + 1 < args.length) port = Integer.parseInt(args[++i]);
            else if (kv.length == 2) config.put(kv[0], kv[1]);
            else throw new IllegalArgumentException("usage: ServerStub [--port N] [key=value ...], got " + args[i]);
        }
        System.out.println("ServerStub listening on http://127.0.0.1:" + port + "/ with config " + start(port, config).config);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String json;
        try {
            String text = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            body = text.isBlank() ? new JsonObject() : GSON.fromJson(text, JsonObject.class);
            for (String pair : Objects.toString(ex.getRequestURI().getRawQuery(), "").split("&")) {
                String[] kv = pair.split("=", 2);
                body.addProperty(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            }
            token = ex.getRequestHeaders().getFirst("token");
            Object data = route(ex.getRequestURI().getPath().replaceFirst("^/+", ""));
            json = data == NOT_FOUND ? null : GSON.toJson(new Reply(true, data, null));
        } catch (Exception e) {
            json = GSON.toJson(new Reply(false, null, e instanceof Fail ? e.getMessage() : "服务器错误：" + e));
        }
        try (ex) {
            if (json == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] out = json.getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        }
    }

    private String p(String name) {
        JsonElement e = body.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private User me() {
        User u = users.get(accessTokens.get(token));
        if (u == null) throw new Fail("请重新登录");
        return u;
    }

    private Object route(String path) throws Exception {
        switch (path) {
        case "user/login" -> {
            User u = users.get(p("userName"));
            if (u == null || u.password == null || !u.password.equals(p("password"))) throw new Fail("用户名或密码错误");
            return login(u, null);
        }
        case "user/oneKeyLogin" -> {
            String phone = p("token");
            if (phone == null || phone.isBlank()) throw new Fail("一键登录失败，请使用其他方式登录");
            return login(users.computeIfAbsent(phone.trim(), name -> new User(name, null)), null);
        }
        case "user/register" -> {
            String name = p("userName"), password = p("password"), code = p("code");
            phone(name);
            if (password == null || !password.matches("[A-Za-z0-9]{6,16}")) throw new Fail("密码须为6-16位字母或数字");
            if (users.containsKey(name)) throw new Fail("该手机号已注册");
            if ("true".equals(config.get("need_sms_verification_code"))) {
                if (code == null || !code.equals(smsCodes.get(name))) throw new Fail("验证码错误");
                smsCodes.remove(name);
            }
            users.put(name, new User(name, password));
        }
        case "user/sendSms" -> {
            // An SMS service would deliver the code as a text message. Here the code is only
            // stored and printed to standard output, and a caller reads it back through smsCode.
            String mobile = phone(p("mobile")), code = String.format("%06d", RANDOM.nextInt(1_000_000));
            smsCodes.put(mobile, code);
            System.out.println("SMS to " + mobile + ": " + code);
        }
        case "config" -> { return new HashMap<>(config); }
        case "device/new" -> devices.add(p("deviceId"));
        case "user/refreshToken" -> {
            String aesKey, refresh;
            try {
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
                aesKey = new String(rsa.doFinal(Base64.getDecoder().decode(p("encryptedKey"))), UTF_8);
                byte[] in = Base64.getDecoder().decode(p("encryptedToken"));
                refresh = new String(aes(Cipher.DECRYPT_MODE, aesKey, in).doFinal(in, 12, in.length - 12), UTF_8);
            } catch (GeneralSecurityException | IllegalArgumentException | NullPointerException e) {
                throw new Fail("令牌无法解密：" + e.getMessage());
            }
            Refresh r = refreshTokens.remove(refresh);
            if (r == null || r.expires() < System.currentTimeMillis() || !users.containsKey(r.userName())) throw new Fail("登录已过期，请重新登录");
            return login(users.get(r.userName()), aesKey);
        }
        case "user/delete" -> {
            User me = me();
            if (me.password != null && !me.password.equals(p("password"))) throw new Fail("密码错误");
            users.remove(me.name);
            accessTokens.values().removeIf(me.name::equals);
            refreshTokens.values().removeIf(r -> r.userName().equals(me.name));
            for (User other : users.values()) {
                other.friends.remove(me.name);
                other.requestsFrom.remove(me.name);
                other.agreedBy.remove(me.name);
                other.pushes.removeIf(me.name::equals);
            }
        }
        case "friend/list", "friend/followList" -> {
            List<Friend> all = me().friends.values().stream().filter(f -> f.followed || path.equals("friend/list")).toList();
            int index = Math.max(0, Integer.parseInt(Objects.requireNonNullElse(p("pageIndex"), "0")));
            int size = Integer.parseInt(Objects.requireNonNullElse(p("pageSize"), "10"));
            return new Page(all.stream().skip((long) index * size).limit(size).toList(), (all.size() + size - 1) / size);
        }
        case "friend/follow" -> friend(me(), p("otherUserName")).followed = Boolean.parseBoolean(p("follow"));
        case "friend/remark" -> friend(me(), p("otherUserName")).friendRemark = p("friendRemark");
        case "friend/add" -> {
            User me = me(), other = users.get(p("userName"));
            if (other == null) throw new Fail("该用户不存在");
            if (other == me) throw new Fail("不能添加自己");
            if (me.friends.containsKey(other.name)) throw new Fail("对方已是您的好友");
            me.friends.put(other.name, new Friend(other.name));
            other.friends.put(me.name, new Friend(me.name));
        }
        case "location/isShared" -> {
            me();
            User u = users.get(p("userName"));
            if (u == null) throw new Fail("该用户不存在");
            return u.sharing;
        }
        case "location/setShared" -> me().sharing = Boolean.parseBoolean(p("sharing"));
        case "location/request" -> sharingFriend(me(), p("userName")).requestsFrom.add(me().name);
        case "location/reply" -> {
            User me = me();
            String requester = p("userName");
            if (!me.requestsFrom.remove(requester)) throw new Fail("没有该好友的请求");
            if (Boolean.parseBoolean(p("agree"))) {
                users.get(requester).agreedBy.add(me.name);
                users.get(requester).pushes.add(me.name);
            }
        }
        case "push/poll" -> {
            List<String> names = List.copyOf(me().pushes);
            me().pushes.clear();
            return names;
        }
        case "location/upload" -> me().position = new Position(Double.parseDouble(p("latitude")), Double.parseDouble(p("longitude")), System.currentTimeMillis());
        case "location/get" -> {
            User me = me(), other = sharingFriend(me, p("userName"));
            if (!me.agreedBy.contains(other.name)) throw new Fail("对方尚未同意");
            if (other.position == null) throw new Fail("对方暂无位置信息");
            return other.position;
        }
        default -> { return NOT_FOUND; }
        }
        return null;
    }

    private static String phone(String s) {
        if (s == null || !s.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
        return s;
    }

    private Login login(User u, String aesKey) throws GeneralSecurityException {
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        long expires = System.currentTimeMillis() + REFRESH_LIFETIME_MS;
        accessTokens.put(access, u.name);
        refreshTokens.put(refresh, new Refresh(u.name, expires));
        if (aesKey != null) {
            byte[] plain = refresh.getBytes(UTF_8), out = new byte[12 + plain.length + 16];
            RANDOM.nextBytes(out);
            aes(Cipher.ENCRYPT_MODE, aesKey, out).doFinal(plain, 0, plain.length, out, 12);
            refresh = Base64.getEncoder().encodeToString(out);
        }
        return new Login(u.name, access, refresh, expires, List.of(), new HashMap<>(config));
    }

    // AES-GCM; a message is its 12-byte IV (start of ivAndData), ciphertext and tag, in Base64.
    private static Cipher aes(int mode, String key, byte[] ivAndData) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"), new GCMParameterSpec(128, ivAndData, 0, 12));
        return cipher;
    }

    private static Friend friend(User me, String otherUserName) {
        Friend f = me.friends.get(otherUserName);
        if (f == null) throw new Fail("对方不是您的好友");
        return f;
    }

    private User sharingFriend(User me, String otherUserName) {
        User other = users.get(friend(me, otherUserName).userName);
        if (!other.sharing) throw new Fail("对方已关闭定位和运动轨迹分享");
        return other;
    }
}
