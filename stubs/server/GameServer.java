// Stand-in for the app's game server (an outside service, not part of this project): a plain
// HTTP server on 127.0.0.1 that answers the JSON endpoints the screens send, keeping accounts,
// comments, push tokens and purchases in memory, any *.png path with a banner-sized image, and the
// install-referrer and billing attribution collector. Products come from /server/products.json.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * The game server. {@link #start()} / {@link #stop()} run it on the port of the first
 * {@code domain} entry of app_env.properties; stop() forgets everything it was sent and its
 * settings. Answers are JSON with resultCd (0 = OK, 1 = unknown account, comment, code or
 * product, 2 = a required field is missing or wrong) and message. The update check compares the
 * sent versionName with the newest and the oldest allowed version of products.json, or answers
 * resultCd 1 with -Dserver.updateError=message (the setters change both until stop()).
 */
public final class GameServer {

    /** An account made by a registration; the uuid/cert cookies name it. */
    public static final class Account {
        public final int id;
        public final String uuid;
        public String cert;
        public String transferCode;
        public final Map<String, String> profile;
        public String pushToken;
        public int coins;
        long talkReadAt;

        Account(int id, Map<String, String> profile) {
            this.id = id;
            this.uuid = UUID.randomUUID().toString();
            this.cert = randomHex();
            this.transferCode = randomHex().substring(0, 10);
            this.profile = profile;
        }

        public String nickname() {
            return profile.get("nickname");
        }
    }

    /** A guild talk comment. */
    public static final class Comment {
        public final long id;
        public final int accountId;
        public final String body;
        public final long createDate;

        Comment(long id, int accountId, String body, long createDate) {
            this.id = id;
            this.accountId = accountId;
            this.body = body;
            this.createDate = createDate;
        }
    }

    /** A purchase registered by a purchase-complete endpoint; kind is its products.json list. */
    public static final class Purchase {
        public final String orderId;
        public final String productId;
        public final String kind;
        public final int accountId;
        public final long time;
        public final int coins;

        Purchase(String orderId, String productId, String kind, int accountId, int coins) {
            this.orderId = orderId;
            this.productId = productId;
            this.kind = kind;
            this.accountId = accountId;
            this.time = System.currentTimeMillis();
            this.coins = coins;
        }
    }

    private static final int OK = 0;
    private static final int ERR_OTHER = 1;
    private static final int ERR_REQUEST_FAULT = 2;
    private static final String TRANSFER_FIELD = "org.apache.struts.taglib.html.TOKEN";
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String COLLECTOR = "/collector/";
    private static final byte[] PNG = banner(600, 200, 0xFFE91E63);
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static HttpServer http;
    private static String authority;
    private static String context;
    private static JsonObject data;
    private static long startedAt;

    private static final List<Account> accounts = new ArrayList<>();
    private static final List<Comment> comments = new ArrayList<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static final List<String> paths = new ArrayList<>();
    private static Map<String, String> lastFields = new LinkedHashMap<>();
    private static long nextCommentId = 1;

    private static String newestVersion;
    private static String oldestAllowedVersion;
    private static String updateError;
    private static String purchaseError;

    static {
        resetSettings();
    }

    private GameServer() {
    }

    /** Starts the server; does nothing when it runs already. */
    public static synchronized void start() {
        if (http != null) {
            return;
        }
        Properties env = new Properties();
        try (InputStream in = GameServer.class.getResourceAsStream("/app_env.properties");
             InputStream products = GameServer.class.getResourceAsStream("/server/products.json")) {
            env.load(in);
            authority = env.getProperty("domain").split(",")[0].trim();
            context = env.getProperty("context").trim();
            String json = new String(products.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("{base}", "http://" + authority + "/" + context);
            data = JsonParser.parseString(json).getAsJsonObject();
            int port = Integer.parseInt(authority.substring(authority.lastIndexOf(':') + 1));
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", GameServer::handle);
        http.start();
        startedAt = System.currentTimeMillis();
    }

    /** Stops the server and forgets what it was sent and its settings. */
    public static void stop() {
        HttpServer old;
        synchronized (GameServer.class) {
            old = http;
            http = null;
        }
        if (old != null) {
            // outside the lock: stop() waits for the handler thread, which takes the lock
            old.stop(0);
        }
        synchronized (GameServer.class) {
            clear();
        }
    }

    private static void clear() {
        accounts.clear();
        comments.clear();
        purchases.clear();
        paths.clear();
        lastFields = new LinkedHashMap<>();
        nextCommentId = 1;
        resetSettings();
    }

    /**
     * The versions the update check holds in place of products.json's: a versionName older than
     * newest gets an update, one older than oldestAllowed a forced one.
     */
    public static synchronized void setVersions(String newest, String oldestAllowed) {
        newestVersion = newest;
        oldestAllowedVersion = oldestAllowed;
    }

    /** Makes the update check answer resultCd 1 with this message; null answers normally. */
    public static synchronized void setUpdateError(String message) {
        updateError = message;
    }

    /** Makes the purchase-complete endpoints answer resultCd 1 with this message; null registers. */
    public static synchronized void setPurchaseError(String message) {
        purchaseError = message;
    }

    /** The endpoint paths received, oldest first (without the context). */
    public static synchronized List<String> paths() {
        return new ArrayList<>(paths);
    }

    public static synchronized String lastPath() {
        return paths.isEmpty() ? null : paths.get(paths.size() - 1);
    }

    /** The form fields of the last request (a field sent without value maps to null). */
    public static synchronized Map<String, String> lastFields() {
        return new LinkedHashMap<>(lastFields);
    }

    public static synchronized List<Account> accounts() {
        return new ArrayList<>(accounts);
    }

    /** The comments standing (deleted ones are gone). */
    public static synchronized List<Comment> comments() {
        return new ArrayList<>(comments);
    }

    public static synchronized List<Purchase> purchases() {
        return new ArrayList<>(purchases);
    }

    private static void resetSettings() {
        newestVersion = null;
        oldestAllowedVersion = null;
        updateError = System.getProperty("server.updateError");
        purchaseError = null;
    }

    private static void handle(HttpExchange ex) throws IOException {
        JsonObject out = null;
        List<String> setCookies = new ArrayList<>();
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (ex.getRequestURI().getPath().equals(COLLECTOR)) {
            String reply = collect(form);
            send(ex, reply == null ? 200 : 400, "text/plain; charset=UTF-8",
                    (reply == null ? "correct!" : "error: " + reply).getBytes(StandardCharsets.UTF_8));
            return;
        }
        synchronized (GameServer.class) {
            String prefix = "/" + context + "/";
            String path = ex.getRequestURI().getPath();
            Map<String, String> fields = parseForm(form);
            if (path.startsWith(prefix)) {
                path = path.substring(prefix.length());
                paths.add(path);
                lastFields = fields;
                out = answer(path, fields, account(ex.getRequestHeaders().getFirst("Cookie")),
                        setCookies);
            }
        }
        if (out == null && ex.getRequestURI().getPath().endsWith(".png")) {
            // an image that an answer names ({base}/img/...) or a page shares (share://path?title):
            // the same solid banner-sized PNG for every name
            send(ex, 200, "image/png", PNG);
            return;
        }
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        for (String c : setCookies) {
            ex.getResponseHeaders().add("Set-Cookie", c + "; Path=/");
        }
        send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The answer of one endpoint, or null for a path the server does not know. */
    private static JsonObject answer(String path, Map<String, String> f, Account a,
                                     List<String> setCookies) {
        switch (path) {
            case "start/android/update/check":
                return updateCheck(f);
            case "signup/android/regist/complete":
                return regist(f, setCookies);
            case "transfer/android/regist/complete":
                return transfer(f, setCookies);
            default:
                break;
        }
        String kind = purchaseKind(path);
        if (kind == null && productKind(path) == null && !path.startsWith("guild/talk/")
                && !path.equals("push/register/complete") && !path.equals("show/update/check")) {
            return null;
        }
        if (a == null) {
            return result(ERR_OTHER, "No account for these cookies; register first.");
        }
        if (kind != null) {
            return purchase(kind, f, a);
        }
        switch (path) {
            case "push/register/complete":
                if (isEmpty(f.get("deviceToken"))) {
                    return result(ERR_REQUEST_FAULT, "deviceToken is missing.");
                }
                a.pushToken = f.get("deviceToken");
                return result(OK, null);
            case "show/update/check":
                return badges(a);
            case "guild/talk/listJson":
                return talkList(f, a);
            case "guild/talk/registCommentJson":
                return talkRegist(f, a);
            case "guild/talk/translateJson":
            case "guild/talk/removeCommentJson":
                return talkComment(path, f, a);
            default:
                return productKind(path) == null ? null : productInfo(productKind(path), a);
        }
    }

    private static JsonObject updateCheck(Map<String, String> f) {
        if (updateError != null) {
            return result(ERR_OTHER, updateError);
        }
        if (isEmpty(f.get("versionName"))) {
            return result(ERR_REQUEST_FAULT, "versionName is missing.");
        }
        JsonObject versions = data.getAsJsonObject("versions");
        String newest = newestVersion != null ? newestVersion : versions.get("newest").getAsString();
        String oldest = oldestAllowedVersion != null ? oldestAllowedVersion
                : versions.get("oldestAllowed").getAsString();
        JsonObject out = result(OK, null);
        try {
            out.addProperty("updateFlg", compareVersions(f.get("versionName"), newest) < 0);
            out.addProperty("force", compareVersions(f.get("versionName"), oldest) < 0);
        } catch (NumberFormatException e) {
            return result(ERR_REQUEST_FAULT, "versionName is not a version.");
        }
        out.addProperty("maintenanceDate", data.get("maintenanceDate").getAsString());
        return out;
    }

    /** Compares dotted versions part by part as numbers ("1.10" is after "1.9"); a missing part is 0. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].trim()) : 0,
                    i < y.length ? Integer.parseInt(y[i].trim()) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /**
     * The install-referrer and billing attribution collector: null (sent as "correct!") for a
     * billing post with referer_id and order_id, or a referrer post with pkgname and the install
     * referrer ahead of its fields; else what is missing.
     */
    private static String collect(String form) {
        Map<String, String> f = parseForm(form);
        if (f.containsKey("order_id")) {
            return isEmpty(f.get("referer_id")) ? "referer_id is missing."
                    : isEmpty(f.get("order_id")) ? "order_id is missing." : null;
        }
        return isEmpty(f.get("pkgname")) ? "pkgname is missing."
                : form.indexOf("&date=") <= 0 ? "The referrer is missing." : null;
    }

    private static JsonObject regist(Map<String, String> f, List<String> setCookies) {
        if (isEmpty(f.get("nickname"))) {
            return result(ERR_REQUEST_FAULT, "nickname is missing.");
        }
        Account a = new Account(accounts.size() + 1, new LinkedHashMap<>(f));
        accounts.add(a);
        setCookies.add("android_uuid=" + a.uuid);
        setCookies.add("android_cert=" + a.cert);
        JsonObject out = result(OK, null);
        out.addProperty("uuid", a.uuid);
        out.addProperty("key", a.transferCode);
        return out;
    }

    /** Moves the account of a transfer code here: new cert and code, the old device is out. */
    private static JsonObject transfer(Map<String, String> f, List<String> setCookies) {
        String code = f.get(TRANSFER_FIELD);
        if (isEmpty(code)) {
            return result(ERR_REQUEST_FAULT, "The transfer code is missing.");
        }
        for (Account a : accounts) {
            if (code.equals(a.transferCode)) {
                a.cert = randomHex();
                a.transferCode = randomHex().substring(0, 10);
                setCookies.add("android_uuid=" + a.uuid);
                setCookies.add("android_cert=" + a.cert);
                return result(OK, null);
            }
        }
        return result(ERR_OTHER, "Unknown transfer code.");
    }

    private static JsonObject badges(Account a) {
        JsonObject u = data.getAsJsonObject("badges").deepCopy();
        boolean news = false;
        for (Comment c : comments) {
            news |= c.accountId != a.id && c.createDate > a.talkReadAt;
        }
        u.addProperty("clubUpdateDate", news ? "1" : "0");
        JsonObject out = result(OK, null);
        out.add("updateData", u);
        return out;
    }

    /** Up to 20 comments older than oldestCommentId (0: the newest), newest first. */
    private static JsonObject talkList(Map<String, String> f, Account a) {
        long oldest = parseLong(f.get("oldestCommentId"));
        JsonArray list = new JsonArray();
        for (int i = comments.size() - 1; i >= 0 && list.size() < 20; i--) {
            Comment c = comments.get(i);
            if (oldest > 0 && c.id >= oldest) {
                continue;
            }
            Account author = accounts.get(c.accountId - 1);
            JsonObject o = new JsonObject();
            o.addProperty("commentId", c.id);
            o.addProperty("accountId", c.accountId);
            o.addProperty("displayName", author.nickname());
            o.addProperty("body", c.body);
            o.addProperty("createDate", c.createDate);
            o.addProperty("updateDate", c.createDate);
            o.addProperty("responseFlg", false);
            o.addProperty("responseNum", 0);
            o.addProperty("newFlg", c.accountId != a.id && c.createDate > a.talkReadAt);
            o.addProperty("guildName", data.get("guildName").getAsString());
            o.addProperty("friend", false);
            o.addProperty("selfyImage", authority + "/" + context + "/img/selfy/" + c.accountId + ".png");
            list.add(o);
        }
        a.talkReadAt = System.currentTimeMillis();
        JsonObject out = result(OK, null);
        out.addProperty("loginAccountId", a.id);
        out.addProperty("loginAccountNickname", a.nickname());
        out.add("commentDataList", list);
        return out;
    }

    private static JsonObject talkRegist(Map<String, String> f, Account a) {
        String body = f.get("body");
        if (isEmpty(body) || body.trim().isEmpty()) {
            return result(ERR_REQUEST_FAULT, "body is missing.");
        }
        if (body.length() > 200) {
            return result(ERR_REQUEST_FAULT, "body is longer than 200 characters.");
        }
        comments.add(new Comment(nextCommentId++, a.id, body, System.currentTimeMillis()));
        return result(OK, null);
    }

    /** Translate (no translator here: the body comes back as it is) or delete one's own comment. */
    private static JsonObject talkComment(String path, Map<String, String> f, Account a) {
        long id = parseLong(f.get("commentId"));
        if (id <= 0) {
            return result(ERR_REQUEST_FAULT, "commentId is missing.");
        }
        for (Comment c : comments) {
            if (c.id != id) {
                continue;
            }
            if (path.endsWith("translateJson")) {
                JsonObject out = result(OK, null);
                out.addProperty("translateBody", c.body);
                return out;
            }
            if (c.accountId != a.id) {
                return result(ERR_OTHER, "This comment is not yours.");
            }
            comments.remove(c);
            return result(OK, null);
        }
        return result(ERR_OTHER, "Unknown comment.");
    }

    /** The products.json list that a product-info path answers. */
    private static String productKind(String path) {
        switch (path) {
            case "billing/android/product/info": return "coins";
            case "billing/android/product/infoForTerm": return "term";
            case "billing/android/product/infoForSubscription": return "subscription";
            case "billing/product/infoForBeginner": return "beginner";
            case "billing/product/infoForPack": return "pack";
            case "billing/product/infoForPiggyBank": return "piggyBank";
            default: return null;
        }
    }

    /** The products.json list whose products a purchase-complete path registers. */
    private static String purchaseKind(String path) {
        switch (path) {
            case "billing/android/purchase/complete": return "coins";
            case "billing/android/purchase/completeForTerm": return "term";
            case "billing/android/purchase/completeForSubscription": return "subscription";
            case "billing/android/purchase/completeForBeginner": return "beginner";
            case "billing/android/purchase/completeForPack": return "pack";
            case "billing/android/purchase/completeForPiggyBank": return "piggyBank";
            case "billing/android/purchase/completeForWeeklyCoin": return "weeklyCoin";
            default: return null;
        }
    }

    /**
     * Registers a purchase once per order id (the same order again answers OK and adds
     * nothing) and adds its product's coins. A product marked "once" is bought once per account.
     */
    private static JsonObject purchase(String kind, Map<String, String> f, Account a) {
        if (purchaseError != null) {
            return result(ERR_OTHER, purchaseError);
        }
        for (String k : new String[] {"orderId", "productId", "purchaseToken"}) {
            if (isEmpty(f.get(k))) {
                return result(ERR_REQUEST_FAULT, k + " is missing.");
            }
        }
        JsonObject product = product(kind, f.get("productId"));
        if (product == null) {
            return result(ERR_OTHER, "Unknown product for this purchase: " + f.get("productId"));
        }
        for (Purchase p : purchases) {
            if (p.orderId.equals(f.get("orderId"))) {
                return p.accountId == a.id ? result(OK, null)
                        : result(ERR_OTHER, "This order is registered to another account.");
            }
        }
        if (flag(product, "once") && bought(a, f.get("productId")) != null) {
            return result(ERR_OTHER, "This product can be bought only once.");
        }
        int coins = product.has("coins") ? product.get("coins").getAsInt() : 0;
        purchases.add(new Purchase(f.get("orderId"), f.get("productId"), kind, a.id, coins));
        a.coins += coins;
        return result(OK, null);
    }

    /** Product info of one billing screen: its products with the account's state, and grade. */
    private static JsonObject productInfo(String kind, Account a) {
        JsonObject out = result(OK, null);
        grade(out, a);
        out.addProperty("ownAmount", String.valueOf(a.coins));
        JsonObject page = data.getAsJsonObject("pages").getAsJsonObject(kind);
        if (page != null) {
            for (Map.Entry<String, JsonElement> e : page.entrySet()) {
                out.add(e.getKey(), e.getValue());
            }
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(kind)) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            Purchase last = bought(a, p.get("productId").getAsString());
            boolean spent = flag(p, "once") && last != null;
            switch (kind) {
                case "coins":
                    if (!spent) {
                        list.add(p);
                    }
                    break;
                case "term":
                    p.addProperty("inUse", last != null
                            && last.time + p.get("termType").getAsInt() * DAY > System.currentTimeMillis() ? 1 : 0);
                    list.add(p);
                    break;
                case "subscription":
                    p.addProperty("inUse", last != null ? 1 : 0);
                    list.add(p);
                    break;
                case "pack":
                    p.addProperty("enabled", !spent);
                    list.add(p);
                    break;
                case "piggyBank":
                    p.addProperty("state", spent ? 1 : 0);
                    list.add(p);
                    break;
                default:
                    out.addProperty("canBilling", spent ? 0 : 1);
                    break;
            }
        }
        switch (kind) {
            case "coins":
                out.add("productDataList", list);
                boolean first = true;
                for (Purchase p : purchases) {
                    first &= !(p.accountId == a.id && p.kind.equals("coins"));
                }
                out.addProperty("firstPurchaseFlg", first ? 1 : 0);
                out.addProperty("firstPurchaseCompFlg", first ? 0 : 1);
                if (first) {
                    // the first-purchase offer runs for firstPurchaseHours from the server's start
                    long left = Math.max(0, startedAt + data.get("firstPurchaseHours").getAsLong() * 3600000L
                            - System.currentTimeMillis());
                    out.addProperty("firstPurchaseLimitTime",
                            String.format("%02d:%02d", left / 3600000L, left / 60000L % 60));
                }
                JsonObject limited = data.getAsJsonObject("limited").deepCopy();
                if (bought(a, limited.get("productId").getAsString()) == null) {
                    limited.addProperty("startTime", startedAt);
                    limited.addProperty("endTime", startedAt + limited.get("hours").getAsLong() * 3600000L);
                    out.add("limitedProductData", limited);
                }
                break;
            case "pack":
                out.add("packProducts", list);
                break;
            case "piggyBank":
                out.add("piggyBankProducts", list);
                break;
            case "beginner":
                break;
            default:
                out.add("products", list);
                break;
        }
        return out;
    }

    /** Grade fields from the coins the account has: grade n starts at gradeCoins[n-1]. */
    private static void grade(JsonObject out, Account a) {
        JsonArray steps = data.getAsJsonArray("gradeCoins");
        int grade = 1;
        while (grade < steps.size() && a.coins >= steps.get(grade).getAsInt()) {
            grade++;
        }
        int next = Math.min(grade + 1, steps.size());
        int start = steps.get(grade - 1).getAsInt();
        out.addProperty("currentGrade", grade);
        out.addProperty("startGrade", grade);
        out.addProperty("nextGrade", next);
        out.addProperty("startCoinCount", start);
        out.addProperty("nextCoinCount", steps.get(next - 1).getAsInt());
        out.addProperty("currentCoinCount", a.coins - start);
        out.addProperty("openGradeCp", 1);
        out.addProperty("gradeCpCoinUp", 0);
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("gradeUrls").entrySet()) {
            out.add(e.getKey(), e.getValue());
        }
    }

    private static JsonObject product(String kind, String productId) {
        for (JsonElement e : data.getAsJsonArray(kind)) {
            if (e.getAsJsonObject().get("productId").getAsString().equals(productId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The account's latest purchase of a product, or null. */
    private static Purchase bought(Account a, String productId) {
        Purchase last = null;
        for (Purchase p : purchases) {
            if (p.accountId == a.id && p.productId.equals(productId)) {
                last = p;
            }
        }
        return last;
    }

    /** The account whose uuid and cert the Cookie header carries, or null. */
    private static Account account(String cookieHeader) {
        Map<String, String> c = new LinkedHashMap<>();
        if (cookieHeader != null) {
            for (String part : cookieHeader.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    c.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
        }
        for (Account a : accounts) {
            if (a.uuid.equals(c.get("android_uuid")) && a.cert.equals(c.get("android_cert"))) {
                return a;
            }
        }
        return null;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            fields.put(key, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static JsonObject result(int code, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("resultCd", code);
        if (message != null) {
            out.addProperty("message", message);
        }
        return out;
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static long parseLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A PNG of one colour (ARGB) and the given size. */
    private static byte[] banner(int width, int height, int argb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, argb);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static String randomHex() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
