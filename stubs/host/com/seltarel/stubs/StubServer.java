// Stand-in for the servers the app talks to, none of which can be had here, on one loopback port:
// - the document service: POST /wps/v1/3rd/file/getUrl answers an editor address for the file
//   (with the system property "stub.documents" set to "down" it answers 503 and a plain-text body);
// - OSS object storage, path style as the OSS Android SDK sends it: PUT, GET, DELETE /<bucket>/<key>
//   and GET /<bucket>?prefix=<p> (the signature is not checked);
// - the net.Urls API (/index/Api/..., /index/Pay/..., /post_order, /download_statistics) in the
//   {"code", "msg", "data"} envelope that lib_base's BaseBack reads, from what it was sent and from
//   stubs/data/broadcasts.json. Orders are only orders: nothing makes a device VIP.
// Everything is kept in memory for as long as the server runs.
package com.seltarel.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StubServer {
    private static StubServer running;

    private final HttpServer server;
    public final String base;
    private final Gson gson = new Gson();
    private final JsonObject data;
    private final Random random = new Random();
    /** OSS objects and uploaded images, by path. */
    private final Map<String, byte[]> objects = new TreeMap<>();
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, List<JsonObject>> comments = new HashMap<>();
    private final Map<String, Integer> statistics = new HashMap<>();
    private JsonObject session;

    private StubServer() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/broadcasts.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Starts the server once and points the app's addresses at it (the "office.host" property
     * that net.Urls and OSSClouds read).
     */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            running = new StubServer();
            System.setProperty("office.host", running.base);
        }
        return running;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> form = parse(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                form.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            } else if (type.startsWith("multipart/form-data")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9), form);
            }
            if (path.equals("/wps/v1/3rd/file/getUrl")) {
                documentService(ex, form);
            } else if (path.startsWith("/index/") || path.equals("/post_order") || path.equals("/download_statistics")) {
                api(ex, path.substring(path.lastIndexOf('/') + 1), form);
            } else {
                oss(ex, path, body);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void documentService(HttpExchange ex, Map<String, String> form) throws IOException {
        if ("down".equals(System.getProperty("stub.documents"))) {
            send(ex, 503, "text/plain", "Service Unavailable".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject answer = new JsonObject();
        String file = form.get("ossFileUrl");
        answer.addProperty("code", file == null ? 400 : 200);
        answer.addProperty("message", file == null ? "缺少 ossFileUrl" : "ok");
        answer.addProperty("redirect_url", file == null ? null
                : base + "/weboffice/" + file + "?_w_userid=" + form.get("_w_userid"));
        send(ex, 200, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void oss(HttpExchange ex, String path, byte[] body) throws IOException {
        String method = ex.getRequestMethod();
        String query = ex.getRequestURI().getRawQuery();
        boolean bucketOnly = path.indexOf('/', 1) < 0;
        if (method.equals("GET") && bucketOnly) {
            // Only the prefix parameter is read: marker, max-keys and delimiter are ignored, so
            // every matching object comes back in one page and no CommonPrefixes are formed, where
            // OSS pages its listing and groups keys by the delimiter.
            String prefix = path + "/" + parse(query).getOrDefault("prefix", "");
            // MaxKeys is always 100 and IsTruncated always false whatever the number of objects,
            // and the Prefix element stays empty even when a prefix was asked for, unlike an OSS
            // listing.
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ListBucketResult><Name>")
                    .append(path.substring(1)).append("</Name><Prefix/><Marker/><MaxKeys>100</MaxKeys><Delimiter/>")
                    .append("<IsTruncated>false</IsTruncated>");
            for (Map.Entry<String, byte[]> e : objects.entrySet()) {
                if (e.getKey().startsWith(prefix)) {
                    // Every entry carries the same fixed LastModified and an ETag of "0", not the
                    // object's upload time and content hash as OSS reports them.
                    xml.append("<Contents><Key>").append(escape(e.getKey().substring(path.length() + 1)))
                            .append("</Key><LastModified>2024-01-02T03:04:05.000Z</LastModified><ETag>\"0\"</ETag>")
                            .append("<Type>Normal</Type><Size>").append(e.getValue().length)
                            .append("</Size><StorageClass>Standard</StorageClass><Owner><ID/><DisplayName/></Owner></Contents>");
                }
            }
            send(ex, 200, "application/xml", xml.append("</ListBucketResult>").toString().getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("PUT")) {
            // The PUT overwrites whatever was stored under the path and keeps only the body;
            // headers such as the content type or user metadata, which OSS stores with the object,
            // are dropped.
            objects.put(path, body);
            // The ETag is a name-based UUID of the body, not the hex MD5 of the content that OSS
            // gives for a plain PUT.
            ex.getResponseHeaders().add("ETag", "\"" + UUID.nameUUIDFromBytes(body) + "\"");
            send(ex, 200, "text/plain", new byte[0]);
        } else if (method.equals("DELETE")) {
            objects.remove(path);
            ex.sendResponseHeaders(204, -1);
            ex.close();
        } else if (objects.containsKey(path)) {
            // GET always answers application/octet-stream and no object metadata, whereas OSS
            // returns the content type and user metadata given at upload.
            send(ex, 200, "application/octet-stream", objects.get(path));
        } else {
            send(ex, 404, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
                    + "<Message>The specified key does not exist.</Message></Error>").getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange ex, String name, Map<String, String> form) throws IOException {
        JsonElement answer = null;
        String error = null;
        String mobile = form.get("mobile");
        switch (name) {
            case "send_sms_code": {
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(mobile, code);
                answer = object("mobile", mobile, "code", code);
                break;
            }
            case "register":
                if (users.containsKey(mobile)) error = "该手机号已注册";
                else if (!checkCode(form)) error = "验证码错误";
                else {
                    users.put(mobile, object("user_id", String.valueOf(users.size() + 1), "mobile", mobile,
                            "password", form.get("password"), "name", mobile, "avatar", "", "is_vip", "0"));
                    answer = object("user_id", users.get(mobile).get("user_id").getAsString());
                }
                break;
            case "login_by_password": {
                JsonObject user = users.get(mobile);
                if (user == null || !user.get("password").getAsString().equals(form.get("password"))) {
                    error = "账号或密码错误";
                } else {
                    session = user;
                    answer = object("token", UUID.randomUUID().toString(), "user_id", user.get("user_id").getAsString());
                }
                break;
            }
            case "get_user_info":
            case "edit_user_info":
                if (session == null) error = "请先登录";
                else {
                    if (name.equals("edit_user_info")) {
                        form.forEach((k, v) -> {
                            if (!k.equals("password") && !k.equals("user_id")) session.addProperty(k, v);
                        });
                    }
                    answer = session.deepCopy();
                    answer.getAsJsonObject().remove("password");
                }
                break;
            case "find_password_step1":
                if (!users.containsKey(mobile)) error = "账号不存在";
                else if (!checkCode(form)) error = "验证码错误";
                else answer = object("user_id", users.get(mobile).get("user_id").getAsString());
                break;
            case "find_password_step2":
                for (JsonObject user : users.values()) {
                    if (user.get("user_id").getAsString().equals(form.get("user_id"))) {
                        user.addProperty("password", form.get("password"));
                        answer = object("user_id", form.get("user_id"));
                    }
                }
                if (answer == null) error = "账号不存在";
                break;
            case "broatcast_list":
            case "get_collect_broatcasts": {
                int page = Math.max(1, Integer.parseInt(form.getOrDefault("page", "1")));
                JsonArray all = name.equals("broatcast_list") ? broadcasts() : new JsonArray();
                JsonArray items = new JsonArray();
                for (int i = (page - 1) * 10; i < Math.min(all.size(), page * 10); i++) items.add(all.get(i));
                JsonObject pageObject = new JsonObject();
                pageObject.addProperty("page", page);
                pageObject.add("data", items);
                answer = pageObject;
                break;
            }
            case "broatcast_info":
                for (JsonElement b : broadcasts()) {
                    if (b.getAsJsonObject().get("id").getAsString().equals(form.get("broatcast_id"))) answer = b;
                }
                if (answer == null) error = "直播不存在";
                break;
            case "comments":
                if (form.getOrDefault("content", "").isEmpty()) error = "评论内容不能为空";
                else {
                    comments.computeIfAbsent(form.get("broatcast_id"), k -> new CopyOnWriteArrayList<>())
                            .add(object("content", form.get("content"), "created_at", String.valueOf(System.currentTimeMillis() / 1000)));
                }
                break;
            case "comment_list": {
                JsonObject list = new JsonObject();
                list.add("data", gson.toJsonTree(comments.getOrDefault(form.get("broatcast_id"), List.of())));
                answer = list;
                break;
            }
            case "get_param_value":
                answer = data.get("switches");
                break;
            case "set_vip":
                error = "未支付，不能开通会员";
                break;
            case "wx_pay":
            case "ali_pay":
                answer = object("order_no", UUID.randomUUID().toString().replace("-", ""), "device_id", form.get("device_id"),
                        "order_amount", form.get("order_amount"), "status", "unpaid");
                break;
            case "get_device_vip":
                answer = object("device_id", form.get("device_id"), "is_vip", "0");
                break;
            case "post_order":
            case "download_statistics":
                statistics.merge(name, 1, Integer::sum);
                answer = object("count", String.valueOf(statistics.get(name)));
                break;
            case "uploadImage": {
                JsonArray urls = new JsonArray();
                for (String key : form.keySet()) {
                    if (key.startsWith("image[") && objects.containsKey("/files/" + form.get(key))) {
                        urls.add(base + "/files/" + form.get(key));
                    }
                }
                answer = urls;
                break;
            }
            default:
                error = "没有这个接口：" + name;
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", error == null ? 200 : 400);
        envelope.addProperty("msg", error == null ? "ok" : error);
        envelope.add("data", answer);
        send(ex, 200, "application/json", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private boolean checkCode(Map<String, String> form) {
        String code = codes.get(form.get("mobile"));
        return code != null && code.equals(form.get("code"));
    }

    /** The broadcasts of the data file, their material addresses on this server. */
    private JsonArray broadcasts() {
        JsonArray list = data.getAsJsonArray("broadcasts").deepCopy();
        for (JsonElement b : list) {
            for (JsonElement m : b.getAsJsonObject().getAsJsonArray("materials")) {
                m.getAsJsonObject().addProperty("url", base + m.getAsJsonObject().get("url").getAsString());
            }
        }
        return list;
    }

    private static JsonObject object(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) o.addProperty(pairs[i], pairs[i + 1]);
        return o;
    }

    /** Files go into objects under /files/<name>; the field then holds the name. */
    private void multipart(byte[] body, String boundary, Map<String, String> form) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String value = part.substring(split + 4, part.length() - 2);
            String field = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                String file = UUID.randomUUID() + "-" + head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                objects.put("/files/" + file, value.getBytes(StandardCharsets.ISO_8859_1));
                form.put(field, file);
            } else {
                form.put(field, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        // The Date header is fixed rather than the current time an HTTP server normally sends, so
        // every response carries the same time.
        ex.getResponseHeaders().add("Date", "Tue, 02 Jan 2024 03:04:05 GMT");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
