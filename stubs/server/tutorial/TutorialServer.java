/*
 * Stands in for the tutorial SDK's server (io.zalvilix.pro.swarchakra: UserService, TutorialService
 * and the files that DownloadFile fetches; APIBuilder.API_BASE_URL, set by the system property
 * "zalvilix.api.url"). It listens on 127.0.0.1 and serves, from tutorials.json next to this file
 * (where each tutorial holds its id, category and titles, and "shared" the fields common to all):
 * sign-in of its accounts (form email or mobile, and password) with a token kept in memory, the
 * signed-in account's tutorials grouped by category, each tutorial's detail in the requested
 * language (or its first one), the step images as generated placeholder PNGs and the gesture
 * animations as zips of frames built in memory. Every API answer is {"header": {"status"}, "body"},
 * status 800 meaning success.
 */
package server.tutorial;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TutorialServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Header statuses: 800 is APIBuilder.API_OK; the SDK takes anything else as a failure. */
    private static final int OK = 800, REFUSED = 801, NOT_FOUND = 804;

    /** Step image colours by step number (light blue, green, orange, purple), so the steps tell apart. */
    private static final int[] STEP_COLOURS = {0xBBDEFB, 0xC8E6C9, 0xFFE0B2, 0xE1BEE7};
    private static final int IMG_W = 90, IMG_H = 160, FRAME_SIZE = 24, FRAMES = 4;

    private static class Data {
        List<Account> accounts;
        App app;
        Tute shared;
        List<Tute> tutorials;
    }

    private static class Account {
        int id;
        String email, mobile, password;
    }

    private static class App {
        int appId;
        String appName, androidPackage;
    }

    private static class Tute {
        long id;
        String category;
        int author, viewCount, recommendCount;
        List<String> langs;
        Map<String, String> title;
        List<DataStep> steps;
    }

    private static class DataStep {
        String img;
        Gesture gesture;
        Tip textTip;
    }

    private static class Gesture {
        String type;
        float left, top;
    }

    private static class Tip {
        float left, top;
        Map<String, String> content;
    }

    private final HttpServer http;
    private final Data data;
    /** token -> account, one per sign-in. */
    private final Map<String, Account> sessions = new ConcurrentHashMap<>();

    private TutorialServer(int port) throws IOException {
        try (InputStreamReader in = new InputStreamReader(TutorialServer.class.getResourceAsStream("/server/tutorial/tutorials.json"), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(in, Data.class);
        }
        for (Tute t : data.tutorials) {
            t.author = data.shared.author;
            t.viewCount = data.shared.viewCount;
            t.recommendCount = data.shared.recommendCount;
            t.langs = data.shared.langs;
            t.steps = data.shared.steps;
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/auth/signin", ex -> json(ex, signIn(form(ex))));
        http.createContext("/api/tutorials/my", ex -> json(ex, myTutorials(form(ex))));
        http.createContext("/api/tutorials/detail", ex -> json(ex, detail(form(ex))));
        http.createContext("/files/", this::stepImage);
        http.createContext("/gestures/", this::gestureZip);
        http.start();
    }

    public static TutorialServer start(int port) throws IOException {
        return new TutorialServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    // --- the API ---

    /** A refusal still carries a body with authenticated 0, as LoginBody reads it. */
    private Object signIn(Map<String, String> q) {
        String password = q.get("password");
        for (Account a : data.accounts) {
            boolean named = q.containsKey("email") ? q.get("email").equals(a.email) : q.containsKey("mobile") && q.get("mobile").equals(a.mobile);
            if (named && a.password.equals(password)) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, a);
                return reply(OK, obj("authenticated", 1, "token", token));
            }
        }
        return reply(REFUSED, obj("authenticated", 0));
    }

    /** The account's tutorials as categories in data order, each brief in the requested language when the tutorial has it. */
    private Object myTutorials(Map<String, String> q) {
        Account a = q.get("token") == null ? null : sessions.get(q.get("token"));
        if (a == null)
            return reply(REFUSED, null);
        Map<String, List<Object>> categories = new LinkedHashMap<>();
        for (Tute t : data.tutorials) {
            if (t.author != a.id)
                continue;
            String lang = lang(t, q.get("langCode"));
            categories.computeIfAbsent(t.category, k -> new ArrayList<>()).add(obj("id", t.id, "appId", data.app.appId,
                    "androidPackage", data.app.androidPackage, "appName", data.app.appName, "author", t.author,
                    "viewCount", t.viewCount, "recommendCount", t.recommendCount, "availableLang", String.join(",", t.langs),
                    "langCode", lang, "title", t.title.get(lang)));
        }
        List<Object> list = new ArrayList<>();
        categories.forEach((name, briefs) -> list.add(obj("name", name, "tutorials", briefs)));
        return reply(OK, obj("tutorials", list));
    }

    /** An unknown id gets a reply without body, which the SDK reports as failing to open. */
    private Object detail(Map<String, String> q) {
        Tute t = tutorial(q.get("id"));
        if (t == null)
            return reply(NOT_FOUND, null);
        String lang = lang(t, q.get("langCode"));
        List<Object> steps = new ArrayList<>();
        for (DataStep s : t.steps)
            steps.add(obj("img", baseUrl() + "/files/" + t.id + "/" + s.img, "gesture", s.gesture,
                    "textTip", s.textTip == null ? null : obj("content", s.textTip.content.get(lang), "left", s.textTip.left, "top", s.textTip.top),
                    "stepIndex", String.valueOf(steps.size() + 1)));
        return reply(OK, obj("id", t.id, "appId", data.app.appId, "androidPackage", data.app.androidPackage,
                "appName", data.app.appName, "userId", t.author, "viewCount", t.viewCount,
                "recommendCount", t.recommendCount, "title", t.title.get(lang), "steps", steps));
    }

    private static String lang(Tute t, String wanted) {
        return wanted != null && t.langs.contains(wanted) ? wanted : t.langs.get(0);
    }

    private Tute tutorial(String id) {
        for (Tute t : data.tutorials)
            if (String.valueOf(t.id).equals(id))
                return t;
        return null;
    }

    // --- the files ---

    /** /files/<tutorial id>/<img>: a solid placeholder in the colour of the step's number. */
    private void stepImage(HttpExchange ex) throws IOException {
        String[] part = ex.getRequestURI().getPath().split("/");
        Tute t = part.length == 4 ? tutorial(part[2]) : null;
        for (int i = 0; t != null && i < t.steps.size(); i++) {
            if (t.steps.get(i).img.equals(part[3])) {
                int[] pixels = new int[IMG_W * IMG_H];
                Arrays.fill(pixels, 0xFF000000 | STEP_COLOURS[i % STEP_COLOURS.length]);
                send(ex, 200, "image/png", png(IMG_W, IMG_H, pixels));
                return;
            }
        }
        send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * /gestures/<type>.zip for a type that some step uses: frames frame_00.png .. at the zip's root,
     * a red dot that moves left to right for "swipe" and grows for the others.
     */
    private void gestureZip(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/gestures/".length());
        String type = name.endsWith(".zip") ? name.substring(0, name.length() - 4) : null;
        if (!used(type)) {
            send(ex, 404, "text/plain", "no such gesture".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int f = 0; f < FRAMES; f++) {
                int[] pixels = new int[FRAME_SIZE * FRAME_SIZE];
                boolean swipe = type.equals("swipe");
                int cx = swipe ? 4 + f * 5 : 12, r = swipe ? 4 : 3 + f * 2;
                for (int y = 0; y < FRAME_SIZE; y++)
                    for (int x = 0; x < FRAME_SIZE; x++)
                        if ((x - cx) * (x - cx) + (y - 12) * (y - 12) <= r * r)
                            pixels[y * FRAME_SIZE + x] = 0xCCE53935;
                zip.putNextEntry(new ZipEntry(String.format("frame_%02d.png", f)));
                zip.write(png(FRAME_SIZE, FRAME_SIZE, pixels));
                zip.closeEntry();
            }
        }
        send(ex, 200, "application/zip", bytes.toByteArray());
    }

    private boolean used(String type) {
        for (Tute t : data.tutorials)
            for (DataStep s : t.steps)
                if (s.gesture != null && s.gesture.type.equals(type))
                    return true;
        return false;
    }

    /** An RGBA PNG of ARGB pixels. */
    private static byte[] png(int w, int h, int[] argb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    int p = argb[y * w + x];
                    z.write(new byte[]{(byte) (p >> 16), (byte) (p >> 8), (byte) p, (byte) (p >>> 24)});
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 6, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        d.writeInt(body.length);
        d.write(t);
        d.write(body);
        d.writeInt((int) crc.getValue());
    }

    // --- plumbing ---

    private static Map<String, Object> reply(int status, Object body) {
        return obj("header", obj("status", status), "body", body);
    }

    /** A JSON object of key, value pairs; null values are left out. */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] != null)
                m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The form fields of the request body (and of the query string). */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String s : new String[]{ex.getRequestURI().getRawQuery(), body}) {
            if (s == null || s.isEmpty())
                continue;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void json(HttpExchange ex, Object answer) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
