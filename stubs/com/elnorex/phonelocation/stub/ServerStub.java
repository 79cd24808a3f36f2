// Stand-in for the app's backend (the real one can't be had): in-memory, started by main or by tests.
package com.elnorex.phonelocation.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ServerStub {
    /** PKCS#8 DER, Base64: the private half of the key whose public half the app encrypts AES keys with. */
    private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAN0q7Bk/MBv7qawvgX15LKuEbP2ZUZJL+0NpymjZXEJEZcvA+cI5f3fJ3SfSyx3mu6Mf50NGWNuh2MowO//MHXYqjcEV5EEXujU8gTez/J+cdbHVOPdoaOcgZnSFCHNpiUXPuG6cer5lqTw0ZQ6GdyzuR+1FB8X+2CRIzd1438YZAgMBAAECgYEAqkwlld8YzUM/x8ygmZvXcI48Wh1XOR32cFciOw+7QW9nLrf92LbrVrKB7usZ6YFD0/x510xwmVWLF0yCtplVyLuMx7N3HDALoOdiTqy+mKUf844qCcQzUJMBLAjwtAu/NIrIhIXbX8vsAkSU5XoW5tcmQDw17TcxrpxHzvl1CR0CQQD3cdp39PelgZJy4wU/zTwPoamj+WCYCvPXBGyetOTzfKb7QZhQFYdxXI4ne/eT5zkCnWCnnCu2J1NUsR5omkWjAkEA5NB9NA0wZl3TlHEC6MG6eQPbZaEiMa1lIPZdqecmr2DWE0H+tAHgYGbOFBkgNLKJNZHOYmPJvdEyxZSUe/ypEwJAbPFNlH7gAZhYmAhnqT188gzlGXKUGpzH2qTyBbXzD1iUVA7/NlMkPL7ZP30O9alZqlML2P+jJyGNSL5qevdhLQJAbmeC4gizH9GJ84gMBU7ksNuBkyoKm7m0oBD/5KkZ62loIeaoBScaoqk4Kk5tUcALoIN399V6VFKKkvc8Jg8lbQJBALZLNGM/Lmmg+4wZ7jgOzK5pRfMD1LPDqcDwa/HUOPx9Y86+EXdQuHUIFVhmjNNojepiSxuP9j0Xh15mgNHDxcY=";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Object NO_DATA = new Object();

    public final Map<String, String> config = new ConcurrentHashMap<>();
    public volatile long refreshTokenLifetimeMs = 30L * 24 * 3600 * 1000;
    private final HttpServer http;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, Refresh> refreshTokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Set<String> devices = new HashSet<>();

    private static class User {
        final String name;
        final String password;
        boolean sharing = true;
        final List<String> features = new ArrayList<>();
        final Map<String, Friend> friends = new LinkedHashMap<>();
        /** Users whose location request this user has not answered yet. */
        final Set<String> requestsFrom = new HashSet<>();
        /** Friends who agreed to show their location to this user. */
        final Set<String> agreedBy = new HashSet<>();
        final List<String> pushes = new ArrayList<>();
        Position position;

        User(String name, String password) {
            this.name = name;
            this.password = password;
        }
    }

    /** A friend as the list owner sees them; serialized as the app's UserVO. */
    private static class Friend {
        final String userName;
        boolean followed;
        String friendRemark;

        Friend(String userName) {
            this.userName = userName;
        }
    }

    private record Position(String userName, double latitude, double longitude, long time) {
    }

    private record Refresh(String userName, long expires) {
    }

    private static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    private ServerStub(int port, Map<String, String> overrides) throws IOException {
        config.put("need_sms_verification_code", "false");
        config.put("use_phone_onekey_login", "false");
        config.put("need_pay", "false");
        if (overrides != null) config.putAll(overrides);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
    }

    public static ServerStub start(int port, Map<String, String> config) {
        try {
            ServerStub stub = new ServerStub(port, config);
            stub.http.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public static void main(String[] args) {
        int port = 8080;
        Map<String, String> config = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port") && i + 1 < args.length) port = Integer.parseInt(args[++i]);
            else if (args[i].contains("=")) config.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
            else throw new IllegalArgumentException("usage: ServerStub [--port N] [key=value ...], got " + args[i]);
        }
        ServerStub stub = start(port, config);
        System.out.println("ServerStub listening on http://127.0.0.1:" + stub.port() + "/ with config " + stub.config);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            if (!"POST".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(405, -1);
                return;
            }
            JsonObject reply = new JsonObject();
            try {
                Call call = new Call(ex);
                Object data;
                synchronized (this) {
                    data = route(ex.getRequestURI().getPath().replaceFirst("^/+", ""), call);
                }
                if (data == null) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                reply.addProperty("success", true);
                if (data != NO_DATA) reply.add("data", GSON.toJsonTree(data));
            } catch (Fail e) {
                reply.addProperty("success", false);
                reply.addProperty("message", e.getMessage());
            } catch (Exception e) {
                reply.addProperty("success", false);
                reply.addProperty("message", "服务器错误：" + e);
            }
            byte[] out = GSON.toJson(reply).getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        }
    }

    private class Call {
        final Map<String, String> query = new HashMap<>();
        final JsonObject body;
        final String token;

        Call(HttpExchange ex) throws IOException {
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (pair.isEmpty()) continue;
                    query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
                }
            }
            String text = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            JsonObject parsed = text.isBlank() ? null : GSON.fromJson(text, JsonObject.class);
            body = parsed == null ? new JsonObject() : parsed;
            token = ex.getRequestHeaders().getFirst("token");
        }

        String p(String name) {
            if (query.containsKey(name)) return query.get(name);
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        int i(String name, int dflt) {
            String v = p(name);
            return v == null ? dflt : Integer.parseInt(v);
        }

        User me() {
            User u = token == null ? null : users.get(accessTokens.get(token));
            if (u == null) throw new Fail("请重新登录");
            return u;
        }
    }

    private Object route(String path, Call c) throws Exception {
        switch (path) {
            case "user/login" -> {
                User u = users.get(c.p("userName"));
                if (u == null || u.password == null || !u.password.equals(c.p("password"))) throw new Fail("用户名或密码错误");
                return loginVO(u, null);
            }
            case "user/oneKeyLogin" -> {
                String phone = c.p("token");
                if (phone == null || phone.isBlank()) throw new Fail("一键登录失败，请使用其他方式登录");
                return loginVO(users.computeIfAbsent(phone.trim(), name -> new User(name, null)), null);
            }
            case "user/register" -> register(c.p("userName"), c.p("password"), c.p("code"));
            case "user/sendSms" -> {
                String mobile = phone(c.p("mobile"));
                String code = String.format("%06d", RANDOM.nextInt(1_000_000));
                smsCodes.put(mobile, code);
                System.out.println("SMS to " + mobile + ": " + code);
            }
            case "config" -> {
                return new HashMap<>(config);
            }
            case "device/new" -> devices.add(c.p("deviceId"));
            case "user/refreshToken" -> {
                return refresh(c.p("encryptedToken"), c.p("encryptedKey"));
            }
            case "user/delete" -> delete(c.me(), c.p("password"));
            case "friend/list" -> {
                return page(c, false);
            }
            case "friend/followList" -> {
                return page(c, true);
            }
            case "friend/follow" -> friend(c.me(), c.p("otherUserName")).followed = Boolean.parseBoolean(c.p("follow"));
            case "friend/remark" -> friend(c.me(), c.p("otherUserName")).friendRemark = c.p("friendRemark");
            case "friend/add" -> {
                User me = c.me(), other = users.get(c.p("userName"));
                if (other == null) throw new Fail("该用户不存在");
                if (other == me) throw new Fail("不能添加自己");
                if (me.friends.containsKey(other.name)) throw new Fail("对方已是您的好友");
                me.friends.put(other.name, new Friend(other.name));
                other.friends.put(me.name, new Friend(me.name));
            }
            case "location/isShared" -> {
                c.me();
                User u = users.get(c.p("userName"));
                if (u == null) throw new Fail("该用户不存在");
                return u.sharing;
            }
            case "location/setShared" -> c.me().sharing = Boolean.parseBoolean(c.p("sharing"));
            case "location/request" -> sharingFriend(c.me(), c.p("userName")).requestsFrom.add(c.me().name);
            case "location/reply" -> {
                User me = c.me();
                String requester = c.p("userName");
                if (!me.requestsFrom.remove(requester)) throw new Fail("没有该好友的请求");
                User u = users.get(requester);
                if (u != null && Boolean.parseBoolean(c.p("agree"))) {
                    u.agreedBy.add(me.name);
                    u.pushes.add(me.name);
                }
            }
            case "push/poll" -> {
                User me = c.me();
                List<String> names = new ArrayList<>(me.pushes);
                me.pushes.clear();
                return names;
            }
            case "location/upload" -> {
                User me = c.me();
                me.position = new Position(me.name, Double.parseDouble(c.p("latitude")), Double.parseDouble(c.p("longitude")), System.currentTimeMillis());
            }
            case "location/get" -> {
                User me = c.me(), other = sharingFriend(me, c.p("userName"));
                if (!me.agreedBy.contains(other.name)) throw new Fail("对方尚未同意");
                if (other.position == null) throw new Fail("对方暂无位置信息");
                return other.position;
            }
            default -> {
                return null;
            }
        }
        return NO_DATA;
    }

    private static String phone(String s) {
        if (s == null || !s.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
        return s;
    }

    private void register(String userName, String password, String code) {
        phone(userName);
        if (password == null || !password.matches("[A-Za-z0-9]{6,16}")) throw new Fail("密码须为6-16位字母或数字");
        if (users.containsKey(userName)) throw new Fail("该手机号已注册");
        if ("true".equals(config.get("need_sms_verification_code"))) {
            if (code == null || !code.equals(smsCodes.get(userName))) throw new Fail("验证码错误");
            smsCodes.remove(userName);
        }
        users.put(userName, new User(userName, password));
    }

    private Map<String, Object> loginVO(User u, String aesKey) throws GeneralSecurityException {
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        long expires = System.currentTimeMillis() + refreshTokenLifetimeMs;
        accessTokens.put(access, u.name);
        refreshTokens.put(refresh, new Refresh(u.name, expires));
        Map<String, Object> vo = new LinkedHashMap<>();
        vo.put("userName", u.name);
        vo.put("token", access);
        vo.put("encryptedRefreshToken", aesKey == null ? refresh : aesEncrypt(refresh, aesKey));
        vo.put("refreshTokenExpireTime", expires);
        vo.put("features", u.features);
        vo.put("configs", new HashMap<>(config));
        return vo;
    }

    private Map<String, Object> refresh(String encryptedToken, String encryptedKey) throws GeneralSecurityException {
        String aesKey, token;
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
            aesKey = new String(rsa.doFinal(Base64.getDecoder().decode(encryptedKey)), UTF_8);
            token = aesDecrypt(encryptedToken, aesKey);
        } catch (GeneralSecurityException | IllegalArgumentException | NullPointerException e) {
            throw new Fail("令牌无法解密：" + e.getMessage());
        }
        Refresh r = refreshTokens.remove(token);
        if (r == null || r.expires() < System.currentTimeMillis() || !users.containsKey(r.userName())) throw new Fail("登录已过期，请重新登录");
        return loginVO(users.get(r.userName()), aesKey);
    }

    private static Cipher aes(int mode, String key, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }

    private static String aesEncrypt(String plain, String key) throws GeneralSecurityException {
        byte[] iv = new byte[12];
        RANDOM.nextBytes(iv);
        byte[] sealed = aes(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(UTF_8));
        byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.getEncoder().encodeToString(out);
    }

    private static String aesDecrypt(String data, String key) throws GeneralSecurityException {
        byte[] in = Base64.getDecoder().decode(data);
        if (in.length < 12 + 16) throw new GeneralSecurityException("too short");
        return new String(aes(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, 12)).doFinal(in, 12, in.length - 12), UTF_8);
    }

    private void delete(User me, String password) {
        if (me.password != null && !me.password.equals(password)) throw new Fail("密码错误");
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

    private static Friend friend(User me, String otherUserName) {
        Friend f = otherUserName == null ? null : me.friends.get(otherUserName);
        if (f == null) throw new Fail("对方不是您的好友");
        return f;
    }

    private User sharingFriend(User me, String otherUserName) {
        User other = users.get(friend(me, otherUserName).userName);
        if (!other.sharing) throw new Fail("对方已关闭定位和运动轨迹分享");
        return other;
    }

    private Map<String, Object> page(Call c, boolean onlyFollowed) {
        User me = c.me();
        int index = Math.max(0, c.i("pageIndex", 0)), size = c.i("pageSize", 10);
        if (size <= 0) throw new Fail("pageSize 须大于 0");
        List<Friend> all = new ArrayList<>();
        for (Friend f : me.friends.values()) if (!onlyFollowed || f.followed) all.add(f);
        int from = (int) Math.min((long) index * size, all.size());
        Map<String, Object> paged = new LinkedHashMap<>();
        paged.put("content", new ArrayList<>(all.subList(from, Math.min(from + size, all.size()))));
        paged.put("totalPages", (all.size() + size - 1) / size);
        return paged;
    }
}
