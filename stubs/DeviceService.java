// Stand-in for the device-service API (Api.URL): a small HTTP server on this machine, JDK only.
// Orders and their cards come from a data file (service-data.txt); sign-in opens a session by
// serialno, a card is handed out while one is free and freed on release, the heartbeat tells the
// server's time, the order's end time and the next interval.
// Run: java stubs/DeviceService.java [port] [data file]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DeviceService {

    static class Order {
        int uid;
        String name, password, label, labelName;
        long endTime;
        final List<Card> cards = new ArrayList<>();

        int free() {
            int n = 0;
            for (Card card : cards) {
                n += card.holder == null ? 1 : 0;
            }
            return n;
        }
    }

    static class Card {
        String name, password;
        Session holder;
    }

    static class Session {
        String serialno, uuid, ip = "", area = "";
        Order order;
        Card card;
    }

    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    /** What feedback.do received: "userid: text". */
    public final List<String> feedback = new ArrayList<>();
    final Map<String, Object> version = new LinkedHashMap<>();
    int interval;
    HttpServer server;

    public static DeviceService start(int port, Path data) throws IOException {
        DeviceService service = new DeviceService();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            if (f[0].equals("version")) {
                service.version.put("newVersion", "v" + f[2]);
                service.version.put("versionCode", Integer.parseInt(f[1]));
                service.version.put("versionName", f[2]);
                service.version.put("downloadUrl", f[3]);
                service.version.put("tips", f[4]);
                service.version.put("forceUpdate", 0);
            } else if (f[0].equals("interval")) {
                service.interval = Integer.parseInt(f[1]);
            } else if (f[0].equals("order")) {
                Order order = new Order();
                order.uid = service.orders.size() + 1;
                order.name = f[1];
                order.password = f[2];
                order.label = f[3];
                order.labelName = f[4];
                order.endTime = Long.parseLong(f[5]);
                for (String c : f[6].split(",")) {
                    Card card = new Card();
                    card.name = c.substring(0, c.indexOf(':'));
                    card.password = c.substring(c.indexOf(':') + 1);
                    order.cards.add(card);
                }
                service.orders.put(order.name, order);
            }
        }
        service.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        service.server.createContext("/api/cli/", service::handle);
        service.server.start();
        return service;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        DeviceService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765,
                Paths.get(args.length > 1 ? args[1] : "stubs/service-data.txt"));
        System.out.println("device-service stand-in on http://127.0.0.1:" + service.port());
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String call = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> args;
        if ("POST".equals(exchange.getRequestMethod())) {
            args = parseJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } else {
            // Api.encode URL-encodes the whole query at once.
            args = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : URLDecoder.decode(query == null ? "" : query, "UTF-8").split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    args.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        Map<String, Object> reply = answer(call, args);
        byte[] body = reply == null ? new byte[0] : toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    Map<String, Object> answer(String call, Map<String, String> args) {
        Session session = sessions.get(args.get("serialno"));
        switch (call) {
            case "checkpassport.do": {
                Order order = orders.get(args.get("username"));
                if (order == null || !order.password.equals(args.get("password"))) {
                    return status(401, "账号或密码错误");
                }
                // One device holds one session: its earlier ones end, and their cards are free again.
                sessions.values().removeIf(earlier -> {
                    if (!earlier.uuid.equals(args.get("uuid"))) {
                        return false;
                    }
                    if (earlier.card != null) {
                        earlier.card.holder = null;
                    }
                    return true;
                });
                session = new Session();
                session.serialno = UUID.randomUUID().toString().replace("-", "");
                session.uuid = args.get("uuid");
                session.order = order;
                sessions.put(session.serialno, session);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("serialno", session.serialno);
                data.put("uid", String.valueOf(order.uid));
                data.put("label", order.label);
                data.put("endtime", String.valueOf(order.endTime));
                data.put("num", order.cards.size());
                data.put("numAvailable", order.free());
                data.put("name", order.labelName);
                return withData(data);
            }
            case "getonecard.do": {
                if (session == null) {
                    return status(400, "登录已失效,请重新登录");
                }
                Order order = session.order;
                if (!order.name.equals(args.get("ordername")) || !order.password.equals(args.get("orderpsd"))) {
                    return status(401, "账号或密码错误");
                }
                if (session.card != null) {
                    session.card.holder = null;
                    session.card = null;
                }
                for (Card card : order.cards) {
                    if (card.holder == null) {
                        card.holder = session;
                        session.card = card;
                        Map<String, Object> data = new LinkedHashMap<>();
                        data.put("serialno", session.serialno);
                        data.put("cardname", card.name);
                        data.put("cardpsd", encrypt(card.password));
                        data.put("duli", "iptype2".equals(args.get("iptype")) ? 1 : 0);
                        data.put("endtime", order.endTime);
                        data.put("num", order.cards.size());
                        data.put("numAvailable", order.free());
                        data.put("zxzy", 0);
                        return withData(data);
                    }
                }
                return status(404, "没有可用的卡密");
            }
            case "conversation.do": {
                if (session == null) {
                    return status(405, "会话已失效");
                }
                Map<String, Object> reply = status(200, "ok");
                reply.put("nextReqInterval", interval);
                reply.put("userid", session.order.uid);
                reply.put("subname", session.order.name);
                reply.put("serialno", session.serialno);
                reply.put("label", session.order.label);
                reply.put("uuid", session.uuid);
                Map<String, Object> realdata = new LinkedHashMap<>();
                realdata.put("timestamp", System.currentTimeMillis());
                realdata.put("cmd", "");
                reply.put("realdata", realdata);
                Map<String, Object> cardorder = new LinkedHashMap<>();
                cardorder.put("ordername", session.order.name);
                cardorder.put("endtime", session.order.endTime);
                reply.put("cardorder", cardorder);
                Map<String, Object> ipinfo = new LinkedHashMap<>();
                ipinfo.put("ip", session.ip);
                ipinfo.put("area", session.area);
                reply.put("ipinfo", ipinfo);
                return reply;
            }
            case "resetserialno.do":
                if (session == null) {
                    return status(405, "会话已失效");
                }
                if (!session.uuid.equals(args.get("uuid"))) {
                    return status(403, "设备不符");
                }
                return session.card != null ? status(200, "ok") : status(404, "没有卡密");
            case "releasecard.do":
                if (session == null) {
                    return status(405, "会话已失效");
                }
                if (session.card != null) {
                    session.card.holder = null;
                }
                sessions.remove(session.serialno);
                return status(200, "释放成功");
            case "updateip.do":
                if (session == null) {
                    return status(405, "会话已失效");
                }
                session.ip = args.get("ip");
                session.area = args.get("area");
                return status(200, "ok");
            case "checkversion.do":
                return withData(version);
            case "feedback.do":
                if (args.get("text") == null || args.get("text").isEmpty()) {
                    return status(400, "反馈内容为空");
                }
                feedback.add(args.get("userid") + ": " + args.get("text"));
                return status(200, "感谢反馈");
            default:
                return null;
        }
    }

    static Map<String, Object> status(int code, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("retStatus", code);
        reply.put("retMsg", message);
        return reply;
    }

    static Map<String, Object> withData(Map<String, Object> data) {
        Map<String, Object> reply = status(200, "ok");
        reply.put("data", data);
        return reply;
    }

    /**
     * The card password as SecurityUtil.decryptAes takes it: AES/ECB/PKCS5Padding, Base64, the key
     * the MD5 of the app's signature hash. That hash is the MD5 over the app's signing
     * certificates, and the app under Robolectric has none: the MD5 of nothing.
     */
    static String encrypt(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            StringBuilder signatureHash = new StringBuilder();
            for (byte b : md5.digest()) {
                signatureHash.append(String.format("%02x", b));
            }
            byte[] key = md5.digest(signatureHash.toString().getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A flat JSON object of strings, as HttpUtil.post sends it. */
    static Map<String, String> parseJson(String json) {
        Map<String, String> map = new HashMap<>();
        Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        while (m.find()) {
            map.put(unescape(m.group(1)), unescape(m.group(2)));
        }
        return map;
    }

    static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                c = s.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if (c == 'n') {
                    c = '\n';
                } else if (c == 't') {
                    c = '\t';
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    @SuppressWarnings("unchecked")
    static String toJson(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(toJson(e.getKey())).append(':').append(toJson(e.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof String) {
            StringBuilder out = new StringBuilder("\"");
            for (char c : ((String) value).toCharArray()) {
                out.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return out.append('"').toString();
        }
        return String.valueOf(value);
    }
}
