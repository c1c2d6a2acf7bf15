/*
 * Stand-in for the app's server (C.SERVER_URL): a small HTTP server on 127.0.0.1 that answers every
 * endpoint of network/service/* under /api/ in the {result, message, body} envelope, with its state
 * in memory, seeded from stubs/server/data.json (system property server.data). SMS codes are printed
 * to stdout; the billing query always answers unpaid. Not the real service.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * handle() and the query methods are synchronized on the instance, so requests are served one at a
 * time and the maps and lists below need no other guard.
 */
public class AppServer {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Charset LATIN_1 = Charset.forName("ISO-8859-1");
    /**
     * Result code sent when a request's clientId header differs from the one stored at that user's
     * latest login.
     */
    private static final int SIGNED_IN_ELSEWHERE = 40015;

    /**
     * serializeNulls keeps "body": null in the envelope; disableHtmlEscaping leaves characters
     * such as = and < unescaped in the JSON.
     */
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private final HttpServer server;

    private final Map<String, String> codes = new HashMap<>();            // mobile -> SMS code
    private final Map<String, JsonObject> users = new HashMap<>();        // mobile -> user
    private final Map<String, String> sessions = new HashMap<>();         // userCode -> clientId of its login
    private final Map<String, byte[]> avatars = new HashMap<>();          // userCode -> uploaded image
    private final Map<String, List<Msg>> suggests = new HashMap<>();      // userCode/cityCode -> messages
    /**
     * Every request is logged here, including ones that fail or hit /files/.
     */
    private final List<String> requests = new ArrayList<>();
    private final List<String[]> bodies = new ArrayList<>();              // {path, body}
    /**
     * Taken from the data file's firstUserCode and raised by one for each new mobile: 1000 gives
     * users "1000", then "1001".
     */
    private int nextUserCode;

    /** One suggestion message as the app reads it; read is kept on the server only. */
    private static class Msg {
        /**
         * 0 for a user's message and 3 for the server's reply, as saveSuggest stores them.
         */
        int type;
        String content;
        long createTime;
        /**
         * transient, so Gson leaves read out of the list sent to the app.
         */
        transient boolean read;

        Msg(int type, String content) {
            this.type = type;
            this.content = content;
            this.createTime = System.currentTimeMillis();
        }
    }

    /** Ends a request with a non-zero result and a message. */
    private static class Fail extends RuntimeException {
        /**
         * Sent as the envelope's result field.
         */
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private AppServer(int port) throws IOException {
        // The default path is relative to the working directory.
        String file = System.getProperty("server.data", "stubs/server/data.json");
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(file)), UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        // The data file must hold firstUserCode, otherwise construction fails here.
        nextUserCode = data.get("firstUserCode").getAsInt();
        // Port 0 lets the system pick a free port, which port() then reports.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                // Closed in finally so the exchange ends even when handle throws an IOException.
                exchange.close();
            }
        });
        server.start();
    }

    public static AppServer start(int port) throws IOException {
        return new AppServer(port);
    }

    public static void main(String[] args) throws IOException {
        // With no argument the server listens on 8080.
        AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("AppServer listening on " + server.baseUrl());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** The code last issued for this mobile, or null. */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** Requests received so far, as "METHOD /path". */
    public synchronized List<String> requests() {
        // A copy, so callers can iterate while further requests arrive.
        return new ArrayList<>(requests);
    }

    /** Body of the latest request whose path starts with pathPrefix (with or without "/api/"), or null. */
    public synchronized String lastBody(String pathPrefix) {
        // Searches newest first, so lastBody("user/login") gives the latest login, matching the
        // "/api/user/login" path.
        for (int i = bodies.size() - 1; i >= 0; i--) {
            String path = bodies.get(i)[0];
            if (path.startsWith(pathPrefix) || path.startsWith("/api/" + pathPrefix)) {
                return bodies.get(i)[1];
            }
        }
        return null;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        // The body is read and logged before routing, so failed requests are recorded too.
        byte[] body = readAll(ex.getRequestBody());
        requests.add(ex.getRequestMethod() + " " + path);
        bodies.add(new String[]{path, new String(body, UTF_8)});
        // Files are sent as raw bytes, outside the envelope and without the session check.
        if (path.startsWith("/files/")) {
            serveFile(ex, path.substring("/files/".length()));
            return;
        }
        try {
            // Unknown paths still get HTTP 200; the 404 travels in the envelope's result.
            if (!path.startsWith("/api/")) {
                throw new Fail(404, "未知接口 " + path);
            }
            String userCode = ex.getRequestHeaders().getFirst("userCode");
            String clientId = ex.getRequestHeaders().getFirst("clientId");
            String loggedIn = userCode == null ? null : sessions.get(userCode);
            // The check applies only when the userCode header has a stored login and a clientId
            // header is sent; a login stored with an empty clientId rejects any request that sends
            // one.
            if (loggedIn != null && clientId != null && !loggedIn.equals(clientId)) {
                throw new Fail(SIGNED_IN_ELSEWHERE, "您的账号已在其他设备登录，请重新登录");
            }
            // "/api/user/verificationCode/13800000000" splits into user, verificationCode,
            // 13800000000.
            Object answer = api(path.substring("/api/".length()).split("/"), body, ex, clientId);
            // A null answer becomes "body": null; a String becomes a JSON string.
            reply(ex, 0, "成功", answer == null ? JsonNull.INSTANCE : gson.toJsonTree(answer));
        } catch (Fail e) {
            reply(ex, e.code, e.getMessage(), JsonNull.INSTANCE);
        } catch (RuntimeException e) {
            // Other failures, such as a missing path segment giving
            // ArrayIndexOutOfBoundsException, answer result 500 with the exception text.
            reply(ex, 500, "服务器错误 " + e, JsonNull.INSTANCE);
        }
    }

    private Object api(String[] p, byte[] body, HttpExchange ex, String clientId) {
        // The first two segments choose the endpoint; further segments are arguments read by
        // index.
        String endpoint = p.length > 1 ? p[0] + "/" + p[1] : p[0];
        switch (endpoint) {
            case "user/verificationCode": {
                // The mobile must be 11 digits starting with 1.
                if (!p[2].matches("1\\d{10}")) {
                    throw new Fail(1, "手机号格式不正确");
                }
                // Six digits, zero-padded: 4213 gives "004213". A new request replaces the
                // mobile's earlier code.
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(p[2], code);
                System.out.println("[SMS] " + p[2] + " 验证码: " + code);
                return "验证码已发送";
            }
            case "user/login": {
                JsonObject req = json(body);
                String mobile = str(req, "mobile");
                String code = str(req, "code");
                // The code is not removed after use, so it keeps working for later logins.
                if (mobile == null || code == null || !code.equals(codes.get(mobile))) {
                    throw new Fail(1, "验证码错误");
                }
                JsonObject user = users.get(mobile);
                // A mobile's first login creates its user, with houseNum taken from the data file
                // as a string.
                if (user == null) {
                    user = new JsonObject();
                    user.addProperty("userCode", String.valueOf(nextUserCode++));
                    user.addProperty("mobile", mobile);
                    user.add("avatar", JsonNull.INSTANCE);
                    user.addProperty("houseNum", data.get("houseCount").getAsString());
                    users.put(mobile, user);
                }
                // The clientId header wins over the body's clientId.
                String client = clientId != null ? clientId : str(req, "clientId");
                user.addProperty("clientId", client);
                // A later login replaces the stored clientId, so the device that logged in earlier
                // then gets 40015.
                sessions.put(user.get("userCode").getAsString(), client == null ? "" : client);
                return user;
            }
            case "user/logout": {
                String userCode = str(json(body), "userCode");
                // Takes the body's userCode, falling back to the header's; either way the session
                // check stops for that user.
                sessions.remove(userCode != null ? userCode : ex.getRequestHeaders().getFirst("userCode"));
                return null;
            }
            case "user/avatar": {
                // An unknown userCode fails before the upload is read.
                JsonObject user = user(p[2]);
                byte[] image = filePart(ex.getRequestHeaders().getFirst("Content-Type"), body);
                if (image == null || image.length == 0) {
                    throw new Fail(1, "没有收到头像文件");
                }
                avatars.put(p[2], image);
                // The URL points back at this server; serveFile finds the image by the userCode in
                // the file name.
                String url = baseUrl() + "/files/avatar/" + p[2] + ".png";
                user.addProperty("avatar", url);
                return url;
            }
            case "house/bindCount":
                return user(p[2]).get("houseNum").getAsString();
            case "region/getOpenCity":
                return data.get("openCities");
            case "region/getCityByName": {
                // Exact match on cityName; getPath has already decoded the URI, so city names
                // written in Chinese characters match.
                for (JsonElement city : data.getAsJsonArray("openCities")) {
                    if (p[2].equals(str(city.getAsJsonObject(), "cityName"))) {
                        return city;
                    }
                }
                throw new Fail(1, p[2] + "暂未开通服务");
            }
            case "suggest/welcome":
                return data.get("suggestWelcome").getAsString();
            case "suggest/save":
                return saveSuggest(json(body));
            case "suggest/list":
                return thread(p[2], p[3]);
            // Counts replies not yet read, without marking them, so repeated calls give the same
            // number.
            case "suggest/unread": {
                int unread = 0;
                for (Msg msg : thread(p[2], p[3])) {
                    if (msg.type == 3 && !msg.read) {
                        unread++;
                    }
                }
                return unread;
            }
            // Marks the replies read and returns how many it marked, so a second call returns 0.
            case "suggest/read": {
                int marked = 0;
                for (Msg msg : thread(p[2], p[3])) {
                    if (msg.type == 3 && !msg.read) {
                        msg.read = true;
                        marked++;
                    }
                }
                return marked;
            }
            case "appversion/check": {
                JsonObject req = json(body);
                // A missing version counts as 0, so any positive versionCode is offered.
                int version = req.has("version") ? req.get("version").getAsInt() : 0;
                JsonObject latest = data.getAsJsonObject("latestVersion");
                int latestCode = latest.get("versionCode").getAsInt();
                // An app at or above the latest version gets a null body, meaning no update.
                if (latestCode <= version) {
                    return null;
                }
                JsonObject info = new JsonObject();
                info.add("isForce", latest.get("isForce"));
                info.addProperty("version", latestCode);
                info.add("versionName", latest.get("versionName"));
                info.add("readme", latest.get("readme"));
                // The download is served by serveFile through apk().
                info.addProperty("url", baseUrl() + "/files/app-" + latestCode + ".apk");
                return info;
            }
            case "intropage/imagetype": {
                List<String> urls = new ArrayList<>();
                // An image type missing from guideImages gives an empty list.
                JsonArray names = data.getAsJsonObject("guideImages").getAsJsonArray(p[2]);
                if (names != null) {
                    for (JsonElement name : names) {
                        urls.add(baseUrl() + "/files/guide/" + name.getAsString());
                    }
                }
                return urls;
            }
            case "pay/prepare":
                return prepay(p[2], p[3]);
            case "pay/queryPayResult":
                // Billing stand-in: no payment ever arrives, so every query answers unpaid.
                return false;
            default:
                // Known path prefixes with an unknown endpoint also answer result 404.
                throw new Fail(404, "未知接口 " + endpoint);
        }
    }

    /**
     * users is keyed by mobile, so finding a userCode takes a scan of all users.
     */
    private JsonObject user(String userCode) {
        for (JsonObject user : users.values()) {
            if (user.get("userCode").getAsString().equals(userCode)) {
                return user;
            }
        }
        throw new Fail(1, "用户不存在");
    }

    /**
     * Creates the thread on first use, so listing a new user and city pair gives an empty list.
     */
    private List<Msg> thread(String userCode, String cityCode) {
        String key = userCode + "/" + cityCode;
        if (!suggests.containsKey(key)) {
            suggests.put(key, new ArrayList<Msg>());
        }
        return suggests.get(key);
    }

    /** Stores the message; a user message (type 0) gets a reply, stored as an unread type 3. */
    private String saveSuggest(JsonObject req) {
        int type = req.has("type") ? req.get("type").getAsInt() : 0;
        String content = str(req, "content");
        List<Msg> messages = thread(str(req, "userCode"), str(req, "cityCode"));
        Msg last = messages.isEmpty() ? null : messages.get(messages.size() - 1);
        // Only the latest message is compared, so an echo that is not the newest reply is stored
        // again.
        if (type == 3 && last != null && last.type == 3 && last.content.equals(content)) {
            // The app echoes the reply it was given as type 3; it is stored already.
            return content;
        }
        messages.add(new Msg(type, content));
        // Types other than 0 are stored without a reply.
        if (type != 0) {
            return content;
        }
        // String.format puts the user's content into the data file's suggestReply template.
        String reply = String.format(data.get("suggestReply").getAsString(), content);
        messages.add(new Msg(3, reply));
        return reply;
    }

    private Map<String, String> prepay(String orderCode, String channel) {
        JsonObject wx = data.getAsJsonObject("wechatPay");
        // Two random longs in hex; leading zeros are dropped, so the nonce can be shorter than 32
        // characters.
        String nonce = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // "wx", the time in seconds and the first 16 hex digits of MD5("order/channel"): the same
        // order and channel give the same id within one second.
        String prepayId = "wx" + timestamp + md5(orderCode + "/" + channel).substring(0, 16);
        // WeChat Pay's MD5 signing: the parameters in alphabetical key order, with &key= and the
        // key appended, hashed and upper-cased.
        String sign = md5("appid=" + wx.get("appId").getAsString() + "&noncestr=" + nonce
                + "&package=" + wx.get("package").getAsString() + "&partnerid=" + wx.get("merchantId").getAsString()
                + "&prepayid=" + prepayId + "&timestamp=" + timestamp + "&key=" + wx.get("signKey").getAsString())
                .toUpperCase();
        Map<String, String> result = new HashMap<>();
        result.put("orderCode", orderCode);
        result.put("channel", channel);
        result.put("jyrcbWeChatAppId", wx.get("appId").getAsString());
        result.put("jyrcbWeChatMerchantId", wx.get("merchantId").getAsString());
        result.put("jyrcbWeChatPrePayId", prepayId);
        result.put("jyrcbWeChatRandomStr", nonce);
        result.put("jyrcbWeChatTimestamp", timestamp);
        result.put("jyrcbWeChatAddtionalMsg", wx.get("package").getAsString());
        result.put("jyrcbWeChatSignature", sign);
        return result;
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes = null;
        String type = "image/png";
        // "avatar/1000.png" looks up the image stored for userCode "1000".
        if (name.startsWith("avatar/") && name.endsWith(".png")) {
            bytes = avatars.get(name.substring("avatar/".length(), name.length() - ".png".length()));
        } else if (name.matches("app-\\d+\\.apk")) {
            // Removing the non-digits from "app-12.apk" leaves 12.
            bytes = apk(Integer.parseInt(name.replaceAll("\\D", "")));
            type = "application/vnd.android.package-archive";
        } else if (name.startsWith("guide/")) {
            String image = name.substring("guide/".length());
            // A guide name is served only when some image type lists it; the PNG is drawn anew on
            // each request.
            for (Map.Entry<String, JsonElement> names : data.getAsJsonObject("guideImages").entrySet()) {
                if (names.getValue().getAsJsonArray().contains(new JsonPrimitive(image))) {
                    bytes = png(image);
                }
            }
        }
        if (bytes == null) {
            // -1 sends the 404 with no body.
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The download of a version: deterministic bytes of the data file's size, starting like a zip. */
    private byte[] apk(int version) {
        // The size comes from latestVersion.apkSize; seeding Random with the version gives the
        // same bytes on every download of that version.
        byte[] bytes = new byte[data.getAsJsonObject("latestVersion").get("apkSize").getAsInt()];
        new Random(version).nextBytes(bytes);
        // P, K, 3, 4 is the zip local-file-header signature, which APK files begin with.
        bytes[0] = 'P';
        bytes[1] = 'K';
        bytes[2] = 3;
        bytes[3] = 4;
        return bytes;
    }

    /** A plain one-colour guide page, the colour taken from its name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
        // The hue comes from the low 8 bits of the name's hash, so a name always gets the same
        // colour.
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The bytes of the multipart part named "file", or null. */
    private static byte[] filePart(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        // The boundary after "boundary=", with quotes removed and "--" put in front, as it appears
        // on the delimiter lines.
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        // Latin-1 maps each byte to one char, so offsets in text are byte offsets in body and
        // copyOfRange cuts the exact bytes.
        String text = new String(body, LATIN_1);
        int part = text.indexOf("name=\"file\"");
        if (part < 0) {
            return null;
        }
        // The content starts after the blank line ending the part headers; when none is found, -1
        // + 4 gives 3, and the start < 4 test below returns null.
        int start = text.indexOf("\r\n\r\n", part) + 4;
        // The content ends at the CRLF before the next boundary line.
        int end = text.indexOf("\r\n" + boundary, start);
        return start < 4 || end < 0 ? null : Arrays.copyOfRange(body, start, end);
    }

    private void reply(HttpExchange ex, int result, String message, JsonElement body) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("result", result);
        envelope.addProperty("message", message);
        envelope.add("body", body);
        byte[] bytes = gson.toJson(envelope).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // Always HTTP 200; success or failure is told by result.
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject json(byte[] body) {
        JsonElement element = new JsonParser().parse(new String(body, UTF_8));
        // An empty body parses to JSON null and anything that is not an object gives an empty
        // object; malformed JSON throws, which handle answers with 500.
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject object, String name) {
        JsonElement value = object.get(name);
        // A JSON null counts as missing; numbers come back in their string form.
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))) {
                // %02x on a negative byte gives its unsigned value, for example -1 gives "ff", so
                // the result is always 32 lower-case hex digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Java platforms are required to provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until the stream reports its end with -1.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
