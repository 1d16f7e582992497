/*
 * Stand-in for the SDK's account, pay and statistics service (the hosts api.m.sdkhost.example,
 * api.gamesdk.example, api.m.gamesdk.example, tg.sdkhost.example, tg.stats.example and
 * ocean.cps.gamehub.example, reached through the sdk7477.server setting); not the real service.
 *
 * A plain in-memory server on the JDK's HTTP server, bound to 127.0.0.1. It decrypts each main API
 * request with the app's key (AES/ECB/PKCS5, first 16 characters of the app key, Base64), answers
 * {"code":1,"msg":..,"data":..} from its own state, and records every statistics report after
 * checking its sign. Nothing is ever paid here: coin balances start at 0 and orders stay unpaid
 * unless a test calls setCoinBalance or markPaid. Text messages are not sent: the code is logged and
 * kept for lastSmsCode. Settings: standin-settings.json; data: standin-data.json (beside this class).
 *
 * Run: java -cp target/classes:<gson-2.10.1.jar> com.lanrenia.sdk.standin.StandInServer [port]
 */
package com.lanrenia.sdk.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class StandInServer {

    /** One statistics report (or pay_log_fix call) as it arrived. */
    public static final class Report {
        public final String path;
        public final Map<String, String> params;
        public final boolean signOk;
        /** true when failNextReports made the server answer HTTP 500 to it. */
        public final boolean failed;

        Report(String path, Map<String, String> params, boolean signOk, boolean failed) {
            this.path = path;
            this.params = Collections.unmodifiableMap(new TreeMap<>(params));
            this.signOk = signOk;
            this.failed = failed;
        }

        @Override
        public String toString() {
            return path + " signOk=" + signOk + " failed=" + failed + " " + params;
        }
    }

    /** A refused request: code (not 1) and the message the client shows. */
    static final class Refusal extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final class User {
        String uid, username, password = "", phone = "", realname = "", idCard = "", secPwd = "";
        String onlineTime; // null: from the ID card (minors get the settings' limit)
        int vipLevel;
        String registerIp = "";
        long registerTime;
        double coin;
        final Set<String> vipCards = new HashSet<>();
        final List<Map<String, Object>> cardLog = new ArrayList<>();
        final List<Map<String, Object>> coinLog = new ArrayList<>(); // "type" 1 bought, 2 spent
        final List<Coupon> coupons = new ArrayList<>();
    }

    static final class Coupon {
        String userticketid, name, money, minpaymoney, expiretitle, get_time;
    }

    static final class Card {
        String card_id, card_name, card_content, price = "", vip = "";
        int remain, valid_days;
        long expired_time;
        boolean isVip;
    }

    static final class Order {
        String orderId, uid, appid, payType, payWayNum, serverId, outOrderid, goodsName, param, ticketId, productId;
        double money;
        long time;
        boolean paid;
    }

    /** Decrypted main API request. */
    final class Call {
        final HttpExchange ex;
        final String appid;
        final String[] app; // {appkey, tgkey}
        final JsonObject p;

        Call(HttpExchange ex, String appid, String[] app, JsonObject p) {
            this.ex = ex;
            this.appid = appid;
            this.app = app;
            this.p = p;
        }

        /** The value as text, or null when absent. */
        String s(String key) {
            JsonElement e = p.get(key);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        String need(String key, String what) throws Refusal {
            String v = s(key);
            if (empty(v)) {
                throw new Refusal(0, "请输入" + what);
            }
            return v.trim();
        }

        int i(String key, int def) {
            try {
                return (int) Double.parseDouble(s(key));
            } catch (Exception e) {
                return def;
            }
        }

        /** The signed-in user by the ticket in "auth", else "token". */
        User user() throws Refusal {
            String auth = empty(s("auth")) ? s("token") : s("auth");
            if (empty(auth)) {
                throw new Refusal(-2, "请先登录");
            }
            String uid = tickets.get(auth);
            if (uid == null) {
                throw new Refusal(-2, "登录已失效，请重新登录");
            }
            return byUid.get(uid);
        }

        User byUidParam() throws Refusal {
            User u = byUid.get(String.valueOf(s("uid")));
            if (u == null) {
                throw new Refusal(0, "用户不存在");
            }
            return u;
        }

        String base() {
            String host = ex.getRequestHeaders().getFirst("Host");
            return host == null ? getBaseUrl() : "http://" + host;
        }
    }

    interface Api {
        Object run(Call c) throws Refusal;
    }

    private static final String[][] SIGNED_FIELDS = {
            // type 101, StatReporter
            {"mtj/user/install", "gid,channel,device,os,imei,mac,androidid,time"},
            {"mtj/user/register", "gid,channel,uid,username,device,os,time"},
            {"mtj/user/login", "gid,channel,uid,username,device,os,time"},
            {"mtj/user/phoneLogin", "gid,channel,uid,username,device,os,time"},
            {"mtj/user/tryplay", "gid,channel,uid,username,device,os,time"},
            {"mtj/user/login_trial", "gid,channel,uid,username,device,os,time"},
            {"mtj/user/logout", "gid,channel,uid,username,device,time"},
            {"mtj/pay/paylog", "gid,channel,uid,username,orderid,paymoney,device,time"},
            {"mtj/user/roleinfo_v1", "gid,uid,username,sid,level,time"},
            {"mtj/index/sdk", "gid,channel,device_uuid,sdk_vercode,sdk_vername,cpssdk_vercode,cpssdk_vername,os,time"},
            {"mtj/pay/pay_log_fix", "gid,channel,uid,username,orderid,paymoney,device,time"},
            // type 102, EventReporter
            {"mcv_third/user/install", "gid,device,channel,os,imei,mac,androidid,time"},
            {"mcv_third/user/login", "gid,uid,cuid,device,channel,os,time"},
            {"mcv_third/user/logout", "gid,uid,cuid,device,channel,time"},
            {"mcv_third/pay/paylog", "gid,uid,cuid,orderid,paymoney,channel,device,time"},
            {"mcv_third/user/roleinfo_v1", "gid,uid,cuid,sid,level,time"},
            {"mcv_third/index/sdk", "gid,device,channel,versionCode,versionName,cpsCode,cpsName,os,time"},
            // type 103, DeviceReporter
            {"h5tj/user/install", "gid,device,channel,os,imei,mac,androidid,time"},
            // type 104, AnalyReporter (host root)
            {"ocean/user/login", "gid,uid,username,login_type,device,channel,os,time"},
            {"ocean/user/active", "gid,channel,uid,username,active_type,device_id,os,time"},
            {"ocean/user/install", "gid,channel,device,os,imei,mac,androidid,time"},
            {"ocean/user/logout", "gid,channel,uid,username,device,time"},
            {"ocean/user/register", "gid,uid,username,reg_type,area,device,channel,os,time"},
            {"ocean/user/login_trial", "gid,uid,username,login_type,device,channel,os,time"},
            {"ocean/pay/paylog", "uid,username,gid,orderid,paymoney,channel,device,cp_role_id,product_id,currency_code,time"},
            {"ocean/user/roleinfo", "gid,uid,username,sid,cp_role_id,level,time"},
            {"ocean/index/sdk", "gid,channel,device_uuid,sdk_vercode,sdk_vername,cpssdk_vercode,cpssdk_vername,os,time"},
    };

    private static final String[] DIGITS = {
            "01110100011001110101110011000101110", "00100011000010000100001000010001110",
            "01110100010000100010001000100011111", "11110000010000101110000010000111110",
            "00010001100101010010111110001000010", "11111100001111000001000011000101110",
            "00110010001000011110100011000101110", "11111000010001000100010000100001000",
            "01110100011000101110100011000101110", "01110100011000101111000010001001100"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Api> api = new HashMap<>();
    private final Map<String, String[]> signedFields = new HashMap<>();
    private final JsonObject settings;
    private final JsonObject data;

    private final Map<String, String[]> apps = new LinkedHashMap<>();
    private final Map<String, User> byName = new LinkedHashMap<>();
    private final Map<String, User> byUid = new HashMap<>();
    private final Map<String, String> tickets = new HashMap<>();      // auth -> uid
    private final Map<String, String[]> smsCodes = new HashMap<>();   // phone -> {code, expiry ms}
    private final Map<String, String> captchas = new HashMap<>();     // device -> code
    private final Map<String, Card> cards = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Report> reports = new ArrayList<>();
    private String lastCaptcha;
    private String lastOrderId;
    private int failNext;
    private int nextUid = 100001;
    private int nextSeq = 1;

    private HttpServer server;
    private ExecutorService executor;

    public StandInServer() {
        settings = load("standin-settings.json");
        data = load("standin-data.json");
        for (JsonElement e : settings.getAsJsonArray("apps")) {
            JsonObject a = e.getAsJsonObject();
            addApp(a.get("appid").getAsString(), a.get("appkey").getAsString(), a.get("tgkey").getAsString());
        }
        long now = now();
        for (String list : new String[]{"game_cards", "vip_cards"}) {
            for (JsonElement e : data.getAsJsonArray(list)) {
                Card card = gson.fromJson(e, Card.class);
                card.isVip = list.equals("vip_cards");
                card.expired_time = now + card.valid_days * 86400L;
                cards.put(card.card_id, card);
            }
        }
        for (String[] row : SIGNED_FIELDS) {
            signedFields.put(row[0], row[1].split(","));
        }
        api.put("/user/phoneCodeLogin", this::phoneCodeLogin);
        api.put("/user/accountRegister", this::accountRegister);
        api.put("/user/accountLogin", this::accountLogin);
        api.put("/user/autoLogin", this::autoLogin);
        api.put("/modify/findPwd", this::findPwd);
        api.put("/modify/bindPhone", this::bindPhone);
        api.put("/modify/changePwd", this::changePwd);
        api.put("/modify/setPwd", this::setPwd);
        api.put("/user/userinfo", this::userinfo);
        api.put("/user/setSecPassword", this::setSecPassword);
        api.put("/user/checkSecPwd", this::checkSecPwd);
        api.put("/user/modifySecPwd", this::modifySecPwd);
        api.put("/user/updateSecPwd", this::updateSecPwd);
        api.put("/modify/bindIdcard", this::bindIdcard);
        api.put("/app/appinfo", this::appinfo);
        api.put("/send/sendSmsCode", this::sendSmsCode);
        api.put("/operate/messageList", this::messageList);
        api.put("/operate/messageDetail", this::messageDetail);
        api.put("/app/init", this::init);
        api.put("/pay/beginpay_android", this::beginpay);
        api.put("/modify/setPhonePwd", this::setPhonePwd);
        api.put("/card/getcard", c -> claimCard(c, false));
        api.put("/card/getCardVip", c -> claimCard(c, true));
        api.put("/card/cardlist", c -> cardList(c, false));
        api.put("/card/cardlistVip", c -> cardList(c, true));
        api.put("/card/getCardLog", this::cardLog);
        api.put("/userlog/paylog", this::paylog);
        api.put("/operate/notice", c -> bulletins("notices", c));
        api.put("/operate/userNotice", c -> {
            c.user();
            return bulletins("user_notices", c);
        });
        api.put("/pay/payPlatformGame", this::payPlatformGame);
        api.put("/userlog/handCoinLog", this::handCoinLog);
        api.put("/user/getHandCoin", c -> map("coin_money", round(c.user().coin)));
        api.put("/HandCoin/listInfo", c -> data.getAsJsonArray("coin_packages").deepCopy());
        api.put("/User/couponList", this::couponList);
    }

    // ------------------------------------------------------------------ lifecycle and test hooks

    /** Starts on 127.0.0.1; port 0 takes any free port (see getPort / getBaseUrl). */
    public synchronized StandInServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        log("listening on " + getBaseUrl());
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** e.g. "http://127.0.0.1:8077", the value for the sdk7477.server setting. */
    public synchronized String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Registers an app: appid -> app key (at least 16 characters) and tg key. */
    public synchronized void addApp(String appid, String appkey, String tgkey) {
        if (appkey == null || appkey.length() < 16) {
            throw new IllegalArgumentException("the app key needs at least 16 characters");
        }
        apps.put(appid, new String[]{appkey, tgkey});
    }

    /** The last text-message code made for this phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        String[] sms = smsCodes.get(phone);
        return sms == null ? null : sms[0];
    }

    /** The code drawn on the last captcha image, or null. */
    public synchronized String lastCaptcha() {
        return lastCaptcha;
    }

    public synchronized void setCoinBalance(String username, double amount) {
        existing(username).coin = round(amount);
    }

    public synchronized double getCoinBalance(String username) {
        return existing(username).coin;
    }

    /** Sets a user's platform VIP level (0 = none), as /user/userinfo returns it (level, is_reach_vip). */
    public synchronized void setVipLevel(String username, int level) {
        existing(username).vipLevel = level;
    }

    /** Sets a user's online_time limit in seconds ("" for none), as /user/userinfo returns it. */
    public synchronized void setOnlineTime(String username, String seconds) {
        existing(username).onlineTime = seconds;
    }

    /** The user's /user/userinfo data, or null when there is no such user. */
    public synchronized Map<String, Object> userInfo(String username) {
        User u = byName.get(username);
        return u == null ? null : userInfoOf(u);
    }

    /** Changes one /app/init switch (e.g. "pay_type", "off"; "login_switch", "1"; "wangye_enable", "0"). */
    public synchronized void setSwitch(String name, String value) {
        JsonObject sw = settings.getAsJsonObject("switches");
        if ("wangye_enable".equals(name)) {
            sw.addProperty(name, Integer.parseInt(value));
        } else {
            sw.addProperty(name, value);
        }
    }

    /** Marks an order paid (a coin recharge then credits the coins). false when there is no such order. */
    public synchronized boolean markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) {
            return false;
        }
        if (!o.paid) {
            o.paid = true;
            User u = byUid.get(o.uid);
            Coupon coupon = takeCoupon(u, o.ticketId);
            if ("1".equals(o.payWayNum)) {
                double coins = round(o.money + (coupon == null ? 0 : Double.parseDouble(coupon.money)));
                u.coin = round(u.coin + coins);
                coinLog(u, 1, coins, label(o.payType) + "充值", o.goodsName);
            }
            log("order " + orderId + " marked paid");
        }
        return true;
    }

    public synchronized String lastOrderId() {
        return lastOrderId;
    }

    /** Whether the order exists and is paid. */
    public synchronized boolean isPaid(String orderId) {
        Order o = orders.get(orderId);
        return o != null && o.paid;
    }

    /** Every statistics report and pay_log_fix call so far, oldest first. */
    public synchronized List<Report> reports() {
        return new ArrayList<>(reports);
    }

    public synchronized void clearReports() {
        reports.clear();
    }

    /** The next n statistics reports (and pay_log_fix calls) get HTTP 500, so a resend can be tested. */
    public synchronized void failNextReports(int n) {
        failNext = n;
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = new StandInServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8077);
        System.out.println(s.getBaseUrl());
        for (Map.Entry<String, String[]> a : s.apps.entrySet()) {
            System.out.println("app " + a.getKey() + " appkey=" + a.getValue()[0] + " tgkey=" + a.getValue()[1]);
        }
        System.out.println("Run the SDK with -Dsdk7477.server=" + s.getBaseUrl());
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            synchronized (this) {
                String path = ex.getRequestURI().getPath();
                Map<String, String> q = params(ex);
                Api a = api.get(path);
                if (a != null) {
                    sendJson(ex, 200, apiReply(path, a, ex, q));
                    return;
                }
                switch (path) {
                    case "/verify/codeImg":
                        captchaImage(ex, q);
                        return;
                    case "/pay/wap":
                        webCashier(ex, q);
                        return;
                    case "/pay/cashier":
                        cashierPage(ex, orders.get(q.get("order_id")));
                        return;
                    case "/pay/result":
                        payResult(ex, orders.get(q.get("order_id")));
                        return;
                    case "/pay/pay_success":
                        sendHtml(ex, 200, "支付成功", "<p>订单 " + esc(q.get("order_id")) + " 已支付。</p>" + closeButton());
                        return;
                    case "/pay/pay_error":
                        sendHtml(ex, 200, "支付未完成", "<p>订单 " + esc(q.get("order_id")) + " 尚未支付。</p>" + closeButton());
                        return;
                    case "/page/home":
                        homePage(ex, q.get("token"));
                        return;
                    case "/page/kf":
                    case "/page/kf_vip":
                        kfPage(ex, path.endsWith("vip"));
                        return;
                    case "/page/qrcode.png":
                        sendBytes(ex, "image/png", qrImage(settings.get("qq_url").getAsString()));
                        return;
                    default:
                }
                String key = statKey(path);
                if (signedFields.containsKey(key)) {
                    statistics(ex, path, key, q);
                    return;
                }
                log("404 " + path);
                sendJson(ex, 404, map("code", -404, "msg", "not found: " + path));
            }
        } catch (Exception e) {
            log("error: " + e);
            try {
                sendJson(ex, 500, map("code", -500, "msg", String.valueOf(e)));
            } catch (Exception ignored) {
                // the reply was already under way
            }
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> apiReply(String path, Api a, HttpExchange ex, Map<String, String> q) {
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            Object result = a.run(decode(ex, q));
            reply.put("code", 1);
            reply.put("msg", "success");
            reply.put("data", result);
        } catch (Refusal r) {
            reply.put("code", r.code);
            reply.put("msg", r.getMessage());
        }
        log(path + " -> " + reply.get("code") + " " + reply.get("msg"));
        return reply;
    }

    private Call decode(HttpExchange ex, Map<String, String> q) throws Refusal {
        String appid = q.get("appid");
        String[] app = apps.get(appid);
        if (app == null) {
            throw new Refusal(-1, "应用不存在: " + appid);
        }
        String data = q.get("data");
        if (empty(data)) {
            throw new Refusal(-1, "缺少参数 data");
        }
        String json = decrypt(app[0].substring(0, 16), data);
        if (json == null) {
            throw new Refusal(-1, "参数解密失败");
        }
        try {
            return new Call(ex, appid, app, JsonParser.parseString(json).getAsJsonObject());
        } catch (RuntimeException e) {
            throw new Refusal(-1, "参数格式错误");
        }
    }

    // ------------------------------------------------------------------ accounts

    private Object phoneCodeLogin(Call c) throws Refusal {
        String phone = phone(c);
        String code = c.s("code");
        String password = c.s("password");
        User u = userByPhone(phone);
        if (!empty(code)) {
            if (u == null && !empty(password)) {
                checkPassword(password);
            }
            useSms(phone, code.trim());
            if (u == null) {
                u = newUser(byName.containsKey(phone) ? "p" + phone : phone, empty(password) ? "" : password, c);
                u.phone = phone;
            }
        } else if (u == null || empty(password) || !password.equals(u.password)) {
            throw new Refusal(0, "手机号或密码错误");
        }
        return loginReply(u);
    }

    private Object accountRegister(Call c) throws Refusal {
        String name = c.need("username", "用户名");
        String password = c.need("password", "密码");
        if (!name.matches("[A-Za-z0-9_]{4,32}")) {
            throw new Refusal(0, "用户名需为4-32位字母、数字或下划线");
        }
        checkPassword(password);
        if (byName.containsKey(name)) {
            throw new Refusal(0, "该用户名已被注册");
        }
        String realname = c.s("realname");
        String idcard = c.s("idcard");
        boolean identity = !empty(realname) || !empty(idcard);
        if (identity) {
            checkIdentity(realname, idcard);
        }
        User u = newUser(name, password, c);
        if (identity) {
            u.realname = realname.trim();
            u.idCard = idcard.trim().toUpperCase(Locale.ROOT);
        }
        return map("uid", u.uid, "username", u.username, "auth", newTicket(u));
    }

    private Object accountLogin(Call c) throws Refusal {
        String name = c.need("username", "账号");
        String password = c.need("password", "密码");
        User u = byName.get(name);
        if (u == null) {
            throw new Refusal(0, "账号不存在");
        }
        if (!password.equals(u.password)) {
            throw new Refusal(0, "密码错误");
        }
        return loginReply(u);
    }

    private Object autoLogin(Call c) throws Refusal {
        String auth = c.s("auth");
        String uid = auth == null ? null : tickets.get(auth);
        User u = uid == null ? null : byUid.get(uid);
        if (u == null || !uid.equals(c.s("uid")) || !u.username.equals(c.s("username"))) {
            throw new Refusal(0, "登录已失效，请重新登录");
        }
        return map("uid", u.uid, "tcpuid", u.uid, "username", u.username, "auth", auth);
    }

    private Object findPwd(Call c) throws Refusal {
        String phone = phone(c);
        String password = c.need("password", "新密码");
        User u = userByPhone(phone);
        if (u == null) {
            throw new Refusal(0, "该手机号未绑定账号");
        }
        checkPassword(password);
        useSms(phone, c.need("code", "短信验证码"));
        u.password = password;
        return "";
    }

    private Object bindPhone(Call c) throws Refusal {
        User u = c.user();
        String phone = phone(c);
        if (!u.phone.isEmpty()) {
            throw new Refusal(0, "该账号已绑定手机号");
        }
        phoneFree(phone, u);
        useSms(phone, c.need("code", "短信验证码"));
        u.phone = phone;
        return "";
    }

    private Object changePwd(Call c) throws Refusal {
        User u = c.user();
        String old = c.need("password", "原密码");
        String fresh = c.need("repassword", "新密码");
        if (!old.equals(u.password)) {
            throw new Refusal(0, "原密码错误");
        }
        checkPassword(fresh);
        u.password = fresh;
        return "";
    }

    private Object setPwd(Call c) throws Refusal {
        User u = c.user();
        String password = c.need("password", "密码");
        if (!empty(c.s("uid")) && !u.uid.equals(c.s("uid"))) {
            throw new Refusal(0, "用户信息不匹配");
        }
        if (!password.equals(c.s("repassword"))) {
            throw new Refusal(0, "两次输入的密码不一致");
        }
        if (!u.password.isEmpty()) {
            throw new Refusal(0, "已设置过登录密码");
        }
        checkPassword(password);
        u.password = password;
        return "";
    }

    private Object setPhonePwd(Call c) throws Refusal {
        User u = c.user();
        String phone = phone(c);
        String password = c.need("password", "密码");
        phoneFree(phone, u);
        checkPassword(password);
        useSms(phone, c.need("code", "短信验证码"));
        u.phone = phone;
        u.password = password;
        return "";
    }

    private Object userinfo(Call c) throws Refusal {
        return userInfoOf(c.byUidParam());
    }

    private Object setSecPassword(Call c) throws Refusal {
        User u = c.byUidParam();
        String pwd = secPwd(c, "sec_pwd");
        if (!u.secPwd.isEmpty()) {
            throw new Refusal(0, "已设置支付密码，请使用修改支付密码");
        }
        u.secPwd = pwd;
        return "";
    }

    private Object checkSecPwd(Call c) throws Refusal {
        User u = c.byUidParam();
        if (u.secPwd.isEmpty()) {
            throw new Refusal(0, "未设置支付密码");
        }
        if (!u.secPwd.equals(c.s("sec_pwd"))) {
            throw new Refusal(0, "支付密码错误");
        }
        return "";
    }

    private Object modifySecPwd(Call c) throws Refusal {
        User u = c.user();
        String phone = phone(c);
        if (!phone.equals(u.phone)) {
            throw new Refusal(0, "手机号与账号绑定的手机号不一致");
        }
        String pwd = secPwd(c, "sec_pwd");
        useSms(phone, c.need("code", "短信验证码"));
        u.secPwd = pwd;
        return "";
    }

    private Object updateSecPwd(Call c) throws Refusal {
        User u = c.user();
        if (u.secPwd.isEmpty() || !u.secPwd.equals(c.s("old_sec_pwd"))) {
            throw new Refusal(0, "原支付密码错误");
        }
        u.secPwd = secPwd(c, "sec_pwd");
        return "";
    }

    private Object bindIdcard(Call c) throws Refusal {
        User u = c.user();
        if (!u.idCard.isEmpty()) {
            throw new Refusal(0, "该账号已完成实名认证");
        }
        String realname = c.s("realname");
        String idcard = c.s("idcard");
        checkIdentity(realname, idcard);
        checkCaptcha(c, c.s("code"));
        u.realname = realname.trim();
        u.idCard = idcard.trim().toUpperCase(Locale.ROOT);
        return "";
    }

    private Object sendSmsCode(Call c) throws Refusal {
        String phone = phone(c);
        String source = String.valueOf(c.s("source"));
        String vfcode = c.s("vfcode");
        if (!empty(vfcode) || "on".equals(settings.getAsJsonObject("switches").get("captcha_switch").getAsString())) {
            checkCaptcha(c, vfcode);
        }
        User owner = userByPhone(phone);
        if (("phonebind".equals(source) || "accountupgrade".equals(source)) && owner != null) {
            throw new Refusal(0, "该手机号已被其他账号绑定");
        }
        if (("modifypwd".equals(source) || "modifysecpwd".equals(source)) && owner == null) {
            throw new Refusal(0, "该手机号未绑定账号");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        long valid = settings.get("sms_code_valid_seconds").getAsLong() * 1000L;
        smsCodes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + valid)});
        log("SMS to " + phone + " (" + source + "): code " + code);
        return new ArrayList<String>();
    }

    // ------------------------------------------------------------------ app, notices, cards

    private Object init(Call c) {
        String status = gson.toJson(settings.getAsJsonObject("switches"));
        return map("data", encrypt(c.app[0].substring(0, 16), status));
    }

    private Object appinfo(Call c) {
        Map<String, Object> info = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : settings.getAsJsonObject("pages").entrySet()) {
            info.put(e.getKey(), c.base() + e.getValue().getAsString());
        }
        info.put("qq_url", settings.get("qq_url").getAsString());
        return info;
    }

    private JsonArray bulletins(String list, Call c) {
        JsonArray out = data.getAsJsonArray(list).deepCopy();
        for (JsonElement e : out) {
            JsonObject b = e.getAsJsonObject();
            for (String key : new String[]{"url", "tid_img"}) {
                String v = b.has(key) ? b.get(key).getAsString() : "";
                b.addProperty(key, v.startsWith("/") ? c.base() + v : v);
            }
        }
        return out;
    }

    private Object messageList(Call c) throws Refusal {
        c.user();
        return bulletins("messages", c);
    }

    private Object messageDetail(Call c) throws Refusal {
        c.user();
        String id = c.need("msg_id", "消息ID");
        for (JsonElement e : bulletins("messages", c)) {
            if (id.equals(e.getAsJsonObject().get("msg_id").getAsString())) {
                return e;
            }
        }
        throw new Refusal(0, "消息不存在");
    }

    private Object cardList(Call c, boolean vip) throws Refusal {
        User u = c.user();
        List<Object> out = new ArrayList<>();
        for (Card card : cards.values()) {
            if (card.isVip == vip) {
                Map<String, Object> bean = cardBean(card);
                if (vip) {
                    // 0 = the user may still claim it
                    bean.put("status", u.vipCards.contains(card.card_id) ? 1 : 0);
                }
                out.add(bean);
            }
        }
        return out;
    }

    private Object claimCard(Call c, boolean vip) throws Refusal {
        User u = c.user();
        Card card = cards.get(c.need("card_id", "礼包ID"));
        if (card == null || card.isVip != vip) {
            throw new Refusal(0, "礼包不存在");
        }
        if (vip && u.vipCards.contains(card.card_id)) {
            throw new Refusal(0, "您已领取过该特权卡");
        }
        if (card.remain <= 0) {
            throw new Refusal(0, "礼包已领完");
        }
        card.remain--;
        if (vip) {
            u.vipCards.add(card.card_id);
        }
        Map<String, Object> bean = cardBean(card);
        bean.put("card_num", (vip ? "VIP" : "GIFT") + randomText(10));
        bean.put("type", vip ? "vip" : "game");
        bean.put("get_time", String.valueOf(now()));
        u.cardLog.add(0, bean);
        log(u.username + " claimed " + card.card_id + ": " + bean.get("card_num"));
        return bean;
    }

    private Object cardLog(Call c) throws Refusal {
        return page(c.user().cardLog, c.i("page", 1), 10);
    }

    private Map<String, Object> cardBean(Card card) {
        Map<String, Object> b = map("card_id", card.card_id, "card_name", card.card_name,
                "card_content", card.card_content, "remain", String.valueOf(card.remain),
                "expired_time", String.valueOf(card.expired_time));
        if (card.isVip) {
            b.put("price", card.price);
            b.put("vip", card.vip);
            b.put("type", "vip");
        }
        return b;
    }

    private Object couponList(Call c) throws Refusal {
        return new ArrayList<>(c.user().coupons);
    }

    // ------------------------------------------------------------------ pay

    private Object beginpay(Call c) throws Refusal {
        User u = c.user();
        double money = money(c);
        String type = String.valueOf(c.s("pay_type"));
        if (!Arrays.asList("alipay", "weixinh5", "nowpaywx", "onekeypay").contains(type)) {
            throw new Refusal(0, "不支持的支付方式: " + type);
        }
        String secPwd = c.s("sec_pwd");
        if (!empty(secPwd) && !secPwd.equals(u.secPwd)) {
            throw new Refusal(0, "支付密码错误");
        }
        findCoupon(u, c.s("ticket_id"), money);
        Order o = newOrder(c, u, type, money, c.s("server_id"));
        o.payWayNum = String.valueOf(c.s("pay_way_num"));
        String info;
        switch (type) {
            case "alipay":
                // Unlike a real alipay.trade.app.pay order string, this one has no sign,
                // sign_type, version or biz_content fields: out_trade_no, total_amount and subject
                // sit at the top level, and timestamp is epoch seconds rather than Alipay's date
                // and time text. The Alipay client would not accept it as a real payment request.
                info = "app_id=" + c.appid + "&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=" + o.orderId
                        + "&total_amount=" + money(money) + "&subject=" + enc(o.goodsName) + "&timestamp=" + o.time;
                break;
            case "weixinh5":
                info = gson.toJson(map("pay_url", c.base() + "/pay/cashier?order_id=" + o.orderId, "pay_referer", c.base()));
                break;
            case "nowpaywx":
                String presign = "appId=" + c.appid + "&mhtOrderNo=" + o.orderId + "&mhtOrderName=" + enc(o.goodsName)
                        + "&mhtOrderAmt=" + Math.round(money * 100) + "&mhtCurrencyType=156&payChannelType=13"
                        + "&mhtOrderStartTime=" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date());
                info = presign + "&mhtSignType=MD5&mhtSignature=" + md5(presign + "&" + md5(c.app[0]));
                break;
            default:
                info = c.base() + "/pay/cashier?order_id=" + o.orderId;
        }
        return map("order_id", o.orderId, "orderinfo", info);
    }

    private Object payPlatformGame(Call c) throws Refusal {
        User u = c.user();
        double money = money(c);
        if (u.secPwd.isEmpty()) {
            throw new Refusal(0, "请先设置支付密码");
        }
        if (!u.secPwd.equals(c.s("sec_pwd"))) {
            throw new Refusal(0, "支付密码错误");
        }
        findCoupon(u, c.s("ticket_id"), money);
        if (u.coin + 1e-9 < money) {
            throw new Refusal(0, "平台币余额不足");
        }
        Order o = newOrder(c, u, "coin", money, c.s("server_id"));
        o.payWayNum = "0";
        o.paid = true;
        takeCoupon(u, o.ticketId);
        u.coin = round(u.coin - money);
        coinLog(u, 2, money, label("coin"), o.goodsName);
        return map("orderId", o.orderId, "order_id", o.orderId);
    }

    private Object paylog(Call c) throws Refusal {
        User u = c.user();
        boolean paid = c.i("status_type", 1) == 1;
        List<Object> out = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.uid.equals(u.uid) && o.paid == paid) {
                out.add(0, map("pay_money", money(o.money), "pay_time", String.valueOf(o.time),
                        "payname", o.goodsName, "payType", label(o.payType)));
            }
        }
        return page(out, c.i("page", 1), c.i("pageSize", 10));
    }

    private Object handCoinLog(Call c) throws Refusal {
        User u = c.user();
        String type = String.valueOf(c.i("type", 1));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> entry : u.coinLog) {
            if (type.equals(entry.get("type"))) {
                out.add(entry);
            }
        }
        return page(out, c.i("page", 1), c.i("pageSize", 10));
    }

    private Order newOrder(Call c, User u, String type, double money, String serverId) {
        Order o = new Order();
        o.orderId = "SO" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date())
                + String.format(Locale.ROOT, "%04d", nextSeq++);
        o.uid = u.uid;
        o.appid = c.appid;
        o.payType = type;
        o.serverId = serverId;
        o.money = money;
        o.outOrderid = c.s("out_orderid");
        o.goodsName = empty(c.s("goods_name")) ? "商品" : c.s("goods_name");
        o.param = c.s("param");
        o.ticketId = c.s("ticket_id");
        o.productId = c.s("product_id");
        o.time = now();
        orders.put(o.orderId, o);
        lastOrderId = o.orderId;
        log("order " + o.orderId + " (" + type + ", " + money(money) + ") for " + u.username);
        return o;
    }

    private void coinLog(User u, int type, double amount, String port, String name) {
        u.coinLog.add(0, map("type", String.valueOf(type), "pay_time", String.valueOf(now()),
                "pay_really_money", money(amount), "pay_port", port, "name", name, "balance", money(u.coin)));
    }

    private Coupon findCoupon(User u, String ticketId, double money) throws Refusal {
        if (empty(ticketId) || "0".equals(ticketId)) {
            return null;
        }
        for (Coupon coupon : u.coupons) {
            if (coupon.userticketid.equals(ticketId)) {
                if (money + Double.parseDouble(coupon.money) + 1e-9 < Double.parseDouble(coupon.minpaymoney)) {
                    throw new Refusal(0, "未达到代金券使用门槛（满" + coupon.minpaymoney + "元可用）");
                }
                return coupon;
            }
        }
        throw new Refusal(0, "代金券不可用");
    }

    private Coupon takeCoupon(User u, String ticketId) {
        for (Coupon coupon : u.coupons) {
            if (coupon.userticketid.equals(ticketId)) {
                u.coupons.remove(coupon);
                return coupon;
            }
        }
        return null;
    }

    private static String label(String payType) {
        switch (String.valueOf(payType)) {
            case "alipay": return "支付宝";
            case "weixinh5": return "微信";
            case "nowpaywx": return "微信支付";
            case "onekeypay": return "一键支付";
            case "coin": return "平台币";
            default: return "网页支付";
        }
    }

    // ------------------------------------------------------------------ pages and images

    private void webCashier(HttpExchange ex, Map<String, String> q) throws IOException {
        try {
            Call c = decode(ex, q);
            Order o = newOrder(c, c.user(), "wap", money(c, "paymoney"), c.s("serverid"));
            o.payWayNum = "0";
            cashierPage(ex, o);
        } catch (Refusal r) {
            sendHtml(ex, 200, "收银台", "<p>" + esc(r.getMessage()) + "</p>" + closeButton());
        }
    }

    private void cashierPage(HttpExchange ex, Order o) throws IOException {
        if (o == null) {
            sendHtml(ex, 404, "收银台", "<p>订单不存在</p>" + closeButton());
            return;
        }
        sendHtml(ex, 200, "收银台", "<p>本地替身收银台，不会真实扣款。</p>"
                + "<p>订单号：" + esc(o.orderId) + "</p><p>商品：" + esc(o.goodsName) + "</p>"
                + "<p>金额：¥" + money(o.money) + "</p><p>状态：" + (o.paid ? "已支付" : "未支付") + "</p>"
                + "<p><a href=\"/pay/result?order_id=" + enc(o.orderId) + "\">我已完成支付</a></p>" + closeButton());
    }

    private void payResult(HttpExchange ex, Order o) throws IOException {
        String id = o == null ? "" : enc(o.orderId);
        ex.getResponseHeaders().set("Location", (o != null && o.paid ? "/pay/pay_success" : "/pay/pay_error") + "?order_id=" + id);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(302, -1);
    }

    private void homePage(HttpExchange ex, String tokenMd5) throws IOException {
        String name = null;
        for (Map.Entry<String, String> t : tickets.entrySet()) {
            if (md5(t.getKey()).equalsIgnoreCase(String.valueOf(tokenMd5))) {
                name = byUid.get(t.getValue()).username;
            }
        }
        sendHtml(ex, 200, "会员中心", name == null ? "<p>未登录</p>" : "<p>欢迎，" + esc(name) + "</p>");
    }

    private void kfPage(HttpExchange ex, boolean vip) throws IOException {
        String group = settings.get("qq_url").getAsString().split("&&&")[0];
        sendHtml(ex, 200, vip ? "VIP客服" : "客服中心", "<p>" + (vip ? "VIP专属客服" : "在线客服") + "（本地替身页面）</p>"
                + "<p>玩家群：" + esc(group) + "</p>" + closeButton());
    }

    private static String closeButton() {
        return "<p><button onclick=\"if(window.Android&&Android.runOnAndroidJavaScript){Android.runOnAndroidJavaScript('pay_win_close')}"
                + "else if(window.Android&&Android.onBack){Android.onBack('')}else{history.back()}\">关闭</button></p>";
    }

    private void captchaImage(HttpExchange ex, Map<String, String> q) throws IOException {
        String device = "";
        try {
            device = String.valueOf(decode(ex, q).s("device"));
        } catch (Refusal r) {
            sendJson(ex, 400, map("code", r.code, "msg", r.getMessage()));
            return;
        }
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        captchas.put(device, code);
        lastCaptcha = code;
        log("captcha for device " + device + ": " + code);
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(245, 245, 240));
        g.fillRect(0, 0, 120, 44);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            g.drawLine(random.nextInt(120), random.nextInt(44), random.nextInt(120), random.nextInt(44));
        }
        for (int i = 0; i < 4; i++) {
            String glyph = DIGITS[code.charAt(i) - '0'];
            int x0 = 12 + i * 26 + random.nextInt(3);
            int y0 = 6 + random.nextInt(5);
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), 60 + random.nextInt(120)));
            for (int k = 0; k < 35; k++) {
                if (glyph.charAt(k) == '1') {
                    g.fillRect(x0 + (k % 5) * 4, y0 + (k / 5) * 4, 4, 4);
                }
            }
        }
        g.dispose();
        sendBytes(ex, "image/png", png(img));
    }

    /** A QR-like picture (three finder squares and a pattern from the text); not a scannable QR code. */
    private static byte[] qrImage(String text) throws IOException {
        int n = 25, cell = 8, quiet = 2;
        BufferedImage img = new BufferedImage((n + 2 * quiet) * cell, (n + 2 * quiet) * cell, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.BLACK);
        byte[] bits = md5(text + md5(text)).getBytes(StandardCharsets.US_ASCII);
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                boolean finder = (x < 7 || x >= n - 7) && y < 7 || x < 7 && y >= n - 7;
                boolean on;
                if (finder) {
                    int fx = x < 7 ? x : x - (n - 7), fy = y < 7 ? y : y - (n - 7);
                    int d = Math.max(Math.abs(fx - 3), Math.abs(fy - 3));
                    on = d != 2;
                } else {
                    int k = y * n + x;
                    on = ((bits[k % bits.length] >> (k % 7)) & 1) == 1;
                }
                if (on) {
                    g.fillRect((x + quiet) * cell, (y + quiet) * cell, cell, cell);
                }
            }
        }
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ statistics

    private static String statKey(String path) {
        for (String base : new String[]{"mtj", "mcv_third", "h5tj"}) {
            String prefix = "/" + base + "/index.php/";
            if (path.startsWith(prefix)) {
                return base + "/" + path.substring(prefix.length());
            }
        }
        return "ocean" + path;
    }

    private void statistics(HttpExchange ex, String path, String key, Map<String, String> p) throws IOException {
        String[] app = apps.get(p.get("gid"));
        String given = p.get("sign");
        boolean signOk = app != null && given != null && given.equalsIgnoreCase(sign(p, signedFields.get(key), app[1]));
        boolean fail = failNext > 0;
        if (fail) {
            failNext--;
        }
        reports.add(new Report(path, p, signOk, fail));
        log("report " + path + " signOk=" + signOk + (fail ? " (made to fail)" : "") + " " + new TreeMap<>(p));
        boolean payLogFix = key.equals("mtj/pay/pay_log_fix");
        if (fail) {
            sendJson(ex, 500, map("code", 500, "message", "failure made by the test", "msg", "failure made by the test"));
        } else if (!signOk) {
            sendJson(ex, 200, map("code", -101, "message", "sign error", "msg", "sign error"));
        } else if (payLogFix) {
            sendJson(ex, 200, map("code", 1, "msg", "ok"));
        } else {
            sendJson(ex, 200, map("code", 200, "message", "ok", "msg", "ok"));
        }
    }

    /** md5(join("&", sorted k=v over the given fields, missing as "") + key), lowercase hex. */
    public static String sign(Map<String, String> params, String[] fields, String key) {
        String[] sorted = fields.clone();
        Arrays.sort(sorted);
        StringBuilder sb = new StringBuilder();
        for (String k : sorted) {
            String v = params.get(k);
            sb.append(sb.length() == 0 ? "" : "&").append(k).append('=').append(v == null ? "" : v);
        }
        return md5(sb.append(key).toString());
    }

    // ------------------------------------------------------------------ checks and state helpers

    private User newUser(String name, String password, Call c) {
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.username = name;
        u.password = password;
        u.registerTime = now();
        u.registerIp = c.ex.getRemoteAddress().getAddress().getHostAddress();
        byName.put(name, u);
        byUid.put(u.uid, u);
        for (JsonElement e : data.getAsJsonArray("new_user_coupons")) {
            JsonObject t = e.getAsJsonObject();
            Coupon coupon = new Coupon();
            coupon.userticketid = "T" + u.uid + "_" + (u.coupons.size() + 1);
            coupon.name = t.get("name").getAsString();
            coupon.money = t.get("money").getAsString();
            coupon.minpaymoney = t.get("minpaymoney").getAsString();
            long expiry = now() + t.get("valid_days").getAsLong() * 86400L;
            coupon.expiretitle = "有效期至" + new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(expiry * 1000));
            coupon.get_time = String.valueOf(now());
            u.coupons.add(coupon);
        }
        log("new user " + name + " uid " + u.uid);
        return u;
    }

    private String newTicket(User u) {
        String auth = randomText(32).toLowerCase(Locale.ROOT);
        tickets.put(auth, u.uid);
        return auth;
    }

    private Map<String, Object> loginReply(User u) {
        return map("uid", u.uid, "tcpuid", u.uid, "username", u.username, "auth", newTicket(u));
    }

    private Map<String, Object> userInfoOf(User u) {
        boolean minor = !u.idCard.isEmpty() && age(u.idCard) < 18;
        String onlineTime = u.onlineTime != null ? u.onlineTime : minor ? settings.get("minor_online_time").getAsString() : "";
        Map<String, Object> m = map("uid", u.uid, "password", "", "username", u.username, "nickname", u.username,
                "phone", u.phone, "phone_status", u.phone.isEmpty() ? 0 : 1, "birthday", u.idCard.isEmpty() ? "" : u.idCard.substring(6, 14),
                "gender", u.idCard.isEmpty() ? "" : (u.idCard.charAt(16) - '0') % 2 == 1 ? "男" : "女",
                "id_card", u.idCard, "ruid", "", "realname", u.realname, "is_fcm", minor ? 1 : 0);
        m.putAll(map("register_ip", u.registerIp, "register_time", String.valueOf(u.registerTime), "show_name", u.username,
                "wangye_enable", settings.getAsJsonObject("switches").get("wangye_enable").getAsString(), "auth", "",
                "pwd_status", u.password.isEmpty() ? 0 : 1, "coin_money", round(u.coin), "coin_sec_pwd", u.secPwd.isEmpty() ? 0 : 1,
                "is_reach_vip", u.vipLevel > 0 ? 1 : 0, "is_limit", minor ? 1 : 0, "online_time", onlineTime, "level", u.vipLevel));
        return m;
    }

    private User existing(String username) {
        User u = byName.get(username);
        if (u == null) {
            throw new IllegalArgumentException("no such user: " + username);
        }
        return u;
    }

    private User userByPhone(String phone) {
        for (User u : byName.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private void phoneFree(String phone, User self) throws Refusal {
        User owner = userByPhone(phone);
        if (owner != null && owner != self) {
            throw new Refusal(0, "该手机号已被其他账号绑定");
        }
    }

    private static String phone(Call c) throws Refusal {
        String phone = c.need("phone", "手机号");
        if (!phone.matches("1\\d{10}")) {
            throw new Refusal(0, "手机号格式不正确");
        }
        return phone;
    }

    private void useSms(String phone, String code) throws Refusal {
        String[] sms = smsCodes.get(phone);
        if (sms == null || Long.parseLong(sms[1]) < System.currentTimeMillis() || !sms[0].equals(code)) {
            throw new Refusal(0, "短信验证码错误或已过期");
        }
        smsCodes.remove(phone);
    }

    private void checkCaptcha(Call c, String code) throws Refusal {
        String device = String.valueOf(c.s("device"));
        String expected = captchas.get(device);
        if (empty(code)) {
            throw new Refusal(0, "请输入图形验证码");
        }
        if (expected == null || !expected.equalsIgnoreCase(code.trim())) {
            throw new Refusal(0, "图形验证码错误");
        }
        captchas.remove(device);
    }

    private static void checkPassword(String password) throws Refusal {
        if (password.length() < 6 || password.length() > 20) {
            throw new Refusal(0, "密码长度需为6-20位");
        }
    }

    private static String secPwd(Call c, String key) throws Refusal {
        String pwd = c.need(key, "支付密码");
        if (!pwd.matches("\\d{6}")) {
            throw new Refusal(0, "支付密码需为6位数字");
        }
        return pwd;
    }

    private static void checkIdentity(String realname, String idcard) throws Refusal {
        if (empty(realname) || !realname.trim().matches("[\\p{IsHan}·A-Za-z ]{2,30}")) {
            throw new Refusal(0, "请输入正确的真实姓名");
        }
        if (empty(idcard) || !idcard.trim().matches("\\d{17}[\\dXx]") || age(idcard.trim()) < 0) {
            throw new Refusal(0, "身份证号码格式不正确");
        }
    }

    /** Age in whole years from an 18-digit ID number's birth date; -1 when the date is not valid. */
    private static int age(String idcard) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
            f.setLenient(false);
            Date birth = f.parse(idcard.substring(6, 14));
            int b = Integer.parseInt(idcard.substring(6, 14));
            int today = Integer.parseInt(f.format(new Date()));
            return birth.after(new Date()) ? -1 : (today - b) / 10000;
        } catch (Exception e) {
            return -1;
        }
    }

    private static double money(Call c) throws Refusal {
        return money(c, "pay_money");
    }

    private static double money(Call c, String key) throws Refusal {
        try {
            double m = Double.parseDouble(c.s(key));
            if (m > 0 && !Double.isInfinite(m)) {
                return round(m);
            }
        } catch (Exception ignored) {
            // refused below
        }
        throw new Refusal(0, "支付金额错误");
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        page = Math.max(page, 1);
        size = size < 1 ? 10 : size;
        int from = Math.min((page - 1) * size, all.size());
        return new ArrayList<>(all.subList(from, Math.min(from + size, all.size())));
    }

    // ------------------------------------------------------------------ crypto, HTTP and small helpers

    static String encrypt(String key16, String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key16.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String decrypt(String key16, String base64) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key16.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Query and form (or JSON) body parameters merged, like PHP's $_REQUEST; body wins. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                p.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else {
            parseForm(body, p);
        }
        return p;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void sendJson(HttpExchange ex, int status, Object body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, status, gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendHtml(HttpExchange ex, int status, String title, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        send(ex, status, html.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        send(ex, 200, bytes);
    }

    private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject load(String name) {
        try {
            InputStream in = StandInServer.class.getResourceAsStream(name);
            if (in == null) {
                File f = new File("stubs/com/lanrenia/sdk/standin/" + name);
                if (!f.exists()) {
                    throw new IllegalStateException("missing " + name + " (on the classpath beside StandInServer)");
                }
                in = new FileInputStream(f);
            }
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private String randomText(int n) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String money(double m) {
        return String.format(Locale.ROOT, "%.2f", m);
    }

    private static double round(double m) {
        return Math.round(m * 100) / 100.0;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static void log(String msg) {
        System.out.println("[standin] " + msg);
    }
}
