/*
 * Stands in for the app's PHP sync server: the vkbPHP scripts that com.lanrizo.serverSync and
 * com.lanrizo.StatesDatabase call through android-async-http (AppConsts.URL, set by the system
 * property "lanrizo.sync.url"). It listens on 127.0.0.1 and keeps one store per "?db=" name
 * ("test", "prod"; StatesDatabase names none, which means "test": its states are the test
 * database's, as Dashboard offers TestCases only when that one is chosen), each with its own copy
 * of the seed data in seed.json next to this file. It keeps what the app sends and answers from
 * what it holds. Requests carry their rows as JSON in the "sendJSON" (GET) or
 * "JSON" (POST form) parameter; every answer is a JSON array.
 */
package server.sync;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SyncServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Type ROWS = new TypeToken<List<Map<String, String>>>() {}.getType();

    /** The columns of each table the server keeps, as "name" or "name=default"; "now" is the time the row is made. */
    private static final Map<String, String> COLUMNS = Map.of(
            "tb_userdetails", "u_id u_mac_address u_fname u_lname u_username u_age u_gender u_location=0 u_phone u_email"
                    + " u_screensize u_last_updated=now u_last_accessed=0 u_last_access_counter=0 u_reinstall_flag=0",
            "tb_session", "s_row_id s_u_id s_id=0 s_type s_key_id=0 s_keyboard_attempt_no=0 s_rating=-1 s_start_time=0"
                    + " s_end_time=0 s_continue_from=1 s_status=0 s_score=0 s_best_cpm=0 s_last_updated=now",
            "tb_session_details", "sd_row_id sd_u_id sd_s_id=0 sd_s_type sd_phr_seq_no sd_phr_id sd_attempt_no=1"
                    + " sd_keyboard_id=0 sd_keyboard_attempt_no=0 sd_ftimestamp=0 sd_ltimestamp=0 sd_phrase_typed"
                    + " sd_keystroke_logs sd_edit_distance=0 sd_score=0 sd_last_updated=now",
            "tb_phrases", "phr_id phr_type phr_category phr_text phr_last_updated=now",
            "tb_keyboard", "keyboard_record_id keyboard_id keyboard_name keyboard_ime_name keyboard_last_updated=now",
            "tb_tappoji_responses", "tr_r_id tr_r_type tr_star_value tr_response_text tr_created_date=now tr_last_updated=now",
            "tb_location", "loc_id loc_name loc_district loc_pin loc_description");

    /** LTU sentences made from the seed's word list: enough for the five leaderboard levels of 60 phrases. */
    private static final int LTU_PHRASES = 300;
    private static final String[] PHRASE_TYPES = {"easy", "medium", "hard"};

    private static class Seed {
        Map<String, List<Map<String, String>>> tables;
        List<String> sentenceWords;
    }

    private static class Store {
        final Map<String, List<Map<String, String>>> tables = new HashMap<>();
        int nextUserId = 1, nextRowId = 1;
    }

    /** A saved test state: one user's row, sessions and session details. */
    private static class State {
        String number, description;
        Map<String, String> user;
        List<Map<String, String>> sessions = new ArrayList<>(), details = new ArrayList<>();
    }

    private final HttpServer http;
    private final Seed seed;
    private final Map<String, Store> stores = new HashMap<>();
    private final List<State> states = new ArrayList<>();

    private SyncServer(int port) throws IOException {
        try (InputStreamReader in = new InputStreamReader(SyncServer.class.getResourceAsStream("/server/sync/seed.json"), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(in, Seed.class);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/vkbPHP/", this::handle);
        http.start();
    }

    public static SyncServer start(int port) {
        try {
            return new SyncServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/vkbPHP/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String path = ex.getRequestURI().getPath();
        String json = params.containsKey("sendJSON") ? params.get("sendJSON") : params.get("JSON");
        List<Map<String, String>> in = json == null ? List.of() : GSON.fromJson(json, ROWS);
        Store st = stores.computeIfAbsent(params.getOrDefault("db", "test"), k -> newStore());
        Object answer;
        int code = 200;
        try {
            answer = answer(path.substring(path.lastIndexOf('/') + 1), st, in.isEmpty() ? Map.of() : in.get(0), in);
            if (answer == null) {
                code = 404;
                answer = List.of(Map.of("status", "no script " + path));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            answer = List.of(Map.of("status", String.valueOf(e)));
        }
        byte[] body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private Object answer(String script, Store st, Map<String, String> q, List<Map<String, String>> in) {
        switch (script) {
            case "getUserId.php": return getUserId(st, q);
            case "phrases_insert.php": return phrasesInsert(st, q);
            case "getData.php": return getData(st, q);
            case "downSyncCompleted.php": return downSyncCompleted(st, q);
            case "getLeaderBoard.php": return leaderBoard(st, q);
            case "check_record_count.php": return checkRecordCount(st, q);
            case "upSync.php": return upSync(st, in);
            case "saveState.php": return saveState(st, q);
            case "getStateData.php": return stateList();
            case "getState.php": return getState(st, q);
            default: return null;
        }
    }

    // --- the scripts ---

    /** A device is known (user_status 1) when a user with its MAC address has sessions; otherwise it gets a new or its bare user row. */
    private Object getUserId(Store st, Map<String, String> q) {
        Map<String, String> user = find(st, "tb_userdetails", "u_mac_address", q.get("u_mac_address"));
        if (user == null) {
            user = newRow("tb_userdetails", Map.of("u_id", String.valueOf(st.nextUserId++), "u_mac_address", q.get("u_mac_address")));
            st.tables.get("tb_userdetails").add(user);
        }
        Map<String, Object> out = new LinkedHashMap<>(user);
        out.put("user_status", find(st, "tb_session", "s_u_id", user.get("u_id")) != null ? 1 : 0);
        out.put("flag_value", user.getOrDefault(q.get("fetch_flag"), "0"));
        return List.of(out);
    }

    /** Gives a user without sessions the FTU session (s_type 1) and the LTU session (s_type 2) with their detail rows; status "3" means they are in place. */
    private Object phrasesInsert(Store st, Map<String, String> q) {
        String uid = q.get("u_id");
        if (find(st, "tb_userdetails", "u_id", uid) == null)
            return List.of(Map.of("u_id", uid, "status", "0"));
        if (find(st, "tb_session", "s_u_id", uid) == null) {
            addSession(st, uid, "1", "mainwords", 2); // each main word typed twice (AppConsts.FTU_WORD_REPEAT_COUNT)
            addSession(st, uid, "2", "sentence", 1);
        }
        return List.of(Map.of("u_id", uid, "status", "3"));
    }

    /** s_id is the session's number for the user: 1 for FTU, 2 for LTU (the leaderboard request asks for s_id 2). */
    private void addSession(Store st, String uid, String type, String category, int attempts) {
        st.tables.get("tb_session").add(newRow("tb_session",
                Map.of("s_row_id", rowId(st), "s_u_id", uid, "s_id", type, "s_type", type)));
        int seq = 0;
        for (Map<String, String> p : select(st.tables.get("tb_phrases"), Map.of("phr_category", category))) {
            seq++;
            for (int a = 1; a <= attempts; a++)
                st.tables.get("tb_session_details").add(newRow("tb_session_details", Map.of("sd_row_id", rowId(st),
                        "sd_u_id", uid, "sd_s_id", type, "sd_s_type", type, "sd_phr_seq_no", String.valueOf(seq),
                        "sd_phr_id", p.get("phr_id"), "sd_attempt_no", String.valueOf(a))));
        }
    }

    /** One page of a table: the rows matching the request's column values, `limit` of them from `offset`, each with the match count (`rows`) and `offset`. */
    private Object getData(Store st, Map<String, String> q) {
        String table = q.get("tablename");
        List<Map<String, String>> rows = select(st.tables.get(table), q);
        int offset = num(q.get("offset")), end = Math.min(rows.size(), offset + num(q.get("limit")));
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = offset; i < end; i++) {
            Map<String, Object> row = new LinkedHashMap<>(rows.get(i));
            if (table.equals("tb_userdetails"))
                row.putAll(counts(st, rows.get(i).get("u_id")));
            row.put("rows", rows.size());
            row.put("offset", offset);
            out.add(row);
        }
        return out;
    }

    private Object downSyncCompleted(Store st, Map<String, String> q) {
        String uid = q.containsKey("u_id") ? q.get("u_id") : q.containsKey("s_u_id") ? q.get("s_u_id") : q.get("sd_u_id");
        boolean known = st.tables.containsKey(q.get("tablename"))
                && (uid == null || find(st, "tb_userdetails", "u_id", uid) != null);
        return List.of(Map.of("status", known ? "yes" : "no"));
    }

    /** Right when the app holds at least as many rows as the server has for it. */
    private Object checkRecordCount(Store st, Map<String, String> q) {
        boolean complete = counts(st, q.get("u_id")).entrySet().stream().allMatch(e -> num(q.get(e.getKey())) >= e.getValue());
        return List.of(Map.of("u_id", q.get("u_id"), "status", complete));
    }

    /**
     * Keeps users, sessions and session details. A session or detail row is found by its user and
     * row id; one the server does not hold yet (made on the device, e.g. training, row id 0) gets
     * a row id and comes back with training_row true. Each answer is the row as kept.
     */
    private Object upSync(Store st, List<Map<String, String>> in) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> sent : in) {
            String table = sent.get("tablename");
            String userKey = table.equals("tb_userdetails") ? "u_id" : table.equals("tb_session") ? "s_u_id" : "sd_u_id";
            String idKey = table.equals("tb_userdetails") ? "u_id" : table.equals("tb_session") ? "s_row_id" : "sd_row_id";
            Map<String, String> row = null;
            for (Map<String, String> r : st.tables.get(table))
                if (r.get(userKey).equals(sent.get(userKey)) && r.get(idKey).equals(sent.get(idKey)))
                    row = r;
            boolean isNew = row == null;
            if (isNew) {
                row = newRow(table, Map.of());
                st.tables.get(table).add(row);
            }
            for (Map.Entry<String, String> e : sent.entrySet())
                if (row.containsKey(e.getKey()))  // the app escapes ' and " in typed text and logs
                    row.put(e.getKey(), table.equals("tb_session_details") ? e.getValue().replace("\\'", "'").replace("\\\"", "\"") : e.getValue());
            if (isNew && !table.equals("tb_userdetails"))
                row.put(idKey, rowId(st));
            Map<String, Object> answer = new LinkedHashMap<>(row);
            answer.put("status", "yes");
            answer.put("training_row", isNew);
            out.add(answer);
        }
        return out;
    }

    /**
     * Rows for every filter the app's Leaderboard screen can pick for the asking user: keyboard
     * (-1 = all, or one of his), place (-1 = all, or his) and phrase level (-1 = all, or the band of
     * 60 his phrase count falls in). Each list ranks users by the best score of their LTU sessions
     * as uploaded; it carries the top `limit` and the asking user, who is always in the all-levels
     * lists. At most 100 rows, the all-filters list first.
     */
    private Object leaderBoard(Store st, Map<String, String> q) {
        String me = q.get("lb_u_id");
        Set<String> keyboards = new LinkedHashSet<>(List.of("-1")), places = new LinkedHashSet<>(List.of("-1"));
        Set<Integer> levels = new LinkedHashSet<>(List.of(0));
        for (String k : q.get("lb_keyboard_id").split(","))
            if (!k.isEmpty() && !k.equals("0")) keyboards.add(k);
        if (!q.get("location_id").equals("0")) places.add(q.get("location_id"));
        for (String p : q.get("phrases_typed").split(","))
            if (level(num(p)) > 0) levels.add(level(num(p)));
        List<Map<String, Object>> out = new ArrayList<>();
        for (String kb : keyboards) for (String place : places) for (int lvl : levels) {
            Map<String, String> keyboard = find(st, "tb_keyboard", "keyboard_id", kb);
            Map<String, String> loc = find(st, "tb_location", "loc_id", place);
            Map<String, Map<String, String>> best = new LinkedHashMap<>();
            for (Map<String, String> s : st.tables.get("tb_session")) {
                Map<String, String> u = find(st, "tb_userdetails", "u_id", s.get("s_u_id"));
                if (s.get("s_type").equals("2") && !s.get("s_key_id").equals("0")
                        && (kb.equals("-1") || kb.equals(s.get("s_key_id")))
                        && (place.equals("-1") || (u != null && place.equals(u.get("u_location"))))
                        && (lvl == 0 || lvl == level(typed(s))))
                    best.merge(s.get("s_u_id"), s, (a, b) -> num(b.get("s_score")) > num(a.get("s_score")) ? b : a);
            }
            if (lvl == 0 && !best.containsKey(me))
                best.put(me, newRow("tb_session", Map.of("s_u_id", me)));
            List<Map<String, String>> ranked = new ArrayList<>(best.values());
            ranked.sort((a, b) -> num(b.get("s_score")) - num(a.get("s_score")));
            for (int i = 0; i < ranked.size() && out.size() < 100; i++) {
                Map<String, String> s = ranked.get(i);
                if (i >= num(q.get("limit")) && !s.get("s_u_id").equals(me))
                    continue;
                Map<String, String> u = find(st, "tb_userdetails", "u_id", s.get("s_u_id"));
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("lb_id", out.size() + 1);
                row.put("lb_row_id", out.size() + 1);
                row.put("lb_u_id", s.get("s_u_id"));
                row.put("lb_username", u == null ? "" : u.get("u_username"));
                row.put("lb_keyboard_id", kb);
                row.put("lb_keyboard_name", keyboard == null ? "" : keyboard.get("keyboard_name"));
                row.put("lb_keyboard_attempt_no", s.get("s_keyboard_attempt_no"));
                row.put("lb_location", place);
                row.put("lb_location_name", loc == null ? "" : loc.get("loc_name"));
                row.put("lb_score", s.get("s_score"));
                row.put("lb_rank", i + 1);
                row.put("lb_phrases_typed", lvl == 0 ? -1 : typed(s));
                row.put("lb_last_updated", s.get("s_last_updated"));
                row.put("lb_created_date", now());
                out.add(row);
            }
        }
        return out;
    }

    /** Snapshots the user's row, sessions and details under the next state number. */
    private Object saveState(Store st, Map<String, String> q) {
        Map<String, String> user = find(st, "tb_userdetails", "u_id", q.get("u_id"));
        if (user == null)
            return List.of(Map.of("status", "no", "u_status", "no", "s_status", "no", "sd_status", "no"));
        State state = new State();
        state.number = String.valueOf(states.size() + 1);
        state.description = q.get("state_description");
        state.user = new LinkedHashMap<>(user);
        select(st.tables.get("tb_session"), Map.of("s_u_id", user.get("u_id"))).forEach(r -> state.sessions.add(new LinkedHashMap<>(r)));
        select(st.tables.get("tb_session_details"), Map.of("sd_u_id", user.get("u_id"))).forEach(r -> state.details.add(new LinkedHashMap<>(r)));
        states.add(state);
        return List.of(Map.of("state_number", state.number, "status", "yes", "u_status", "yes",
                "s_status", state.sessions.isEmpty() ? "no" : "yes", "sd_status", state.details.isEmpty() ? "no" : "yes"));
    }

    private Object stateList() {
        List<Map<String, String>> out = new ArrayList<>();
        for (State s : states)
            out.add(Map.of("state_number", s.number, "state_description", s.description));
        return out;
    }

    /** Puts a saved state in place of the asking user's data (keeping his id and the device's MAC address); the app then downloads it. */
    private Object getState(Store st, Map<String, String> q) {
        State state = null;
        for (State s : states)
            if (s.number.equals(q.get("state_number"))) state = s;
        if (state == null)
            return List.of(Map.of("status", false));
        String uid = q.get("u_id");
        Map<String, String> user = find(st, "tb_userdetails", "u_id", uid);
        if (user == null) {
            user = newRow("tb_userdetails", Map.of());
            st.tables.get("tb_userdetails").add(user);
        }
        String mac = q.getOrDefault("u_mac_address", "").isEmpty() ? state.user.get("u_mac_address") : q.get("u_mac_address");
        user.putAll(state.user);
        user.put("u_id", uid);
        user.put("u_mac_address", mac);
        replaceRows(st, "tb_session", "s_", uid, state.sessions);
        replaceRows(st, "tb_session_details", "sd_", uid, state.details);
        return List.of(Map.of("status", true));
    }

    /** Replaces the user's rows of the table (columns named with the prefix) by copies of the saved ones, under new row ids. */
    private static void replaceRows(Store st, String table, String prefix, String uid, List<Map<String, String>> saved) {
        st.tables.get(table).removeIf(r -> r.get(prefix + "u_id").equals(uid));
        for (Map<String, String> r : saved) {
            Map<String, String> row = new LinkedHashMap<>(r);
            row.put(prefix + "u_id", uid);
            row.put(prefix + "row_id", rowId(st));
            st.tables.get(table).add(row);
        }
    }

    // --- the stores ---

    private Store newStore() {
        Store st = new Store();
        for (String table : COLUMNS.keySet()) {
            st.tables.put(table, new ArrayList<>());
            for (Map<String, String> row : seed.tables.getOrDefault(table, List.of()))
                st.tables.get(table).add(newRow(table, row));
        }
        List<Map<String, String>> phrases = st.tables.get("tb_phrases");
        List<String> words = seed.sentenceWords;
        int firstId = phrases.stream().mapToInt(p -> num(p.get("phr_id"))).max().orElse(0) + 1;
        for (int k = 0; k < LTU_PHRASES; k++) {
            StringBuilder text = new StringBuilder();
            for (int w = 0; w < 2 + k % 3; w++)  // easy 2 words, medium 3, hard 4; with 25 words all 300 differ
                text.append(w == 0 ? "" : " ").append(words.get((k + w * (k / words.size() + 1)) % words.size()));
            phrases.add(newRow("tb_phrases", Map.of("phr_id", String.valueOf(firstId + k), "phr_category", "sentence",
                    "phr_type", PHRASE_TYPES[k % 3], "phr_text", text.toString())));
        }
        return st;
    }

    private static Map<String, String> newRow(String table, Map<String, String> values) {
        Map<String, String> row = new LinkedHashMap<>();
        for (String column : COLUMNS.get(table).split(" ")) {
            String[] nameDefault = column.split("=", 2);
            row.put(nameDefault[0], nameDefault.length < 2 ? "" : nameDefault[1].equals("now") ? now() : nameDefault[1]);
        }
        values.forEach((k, v) -> { if (row.containsKey(k) && v != null) row.put(k, v); });
        return row;
    }

    /** The rows whose columns equal the values the request gives for them (other request keys are ignored). */
    private static List<Map<String, String>> select(List<Map<String, String>> rows, Map<String, String> q) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows)
            if (q.entrySet().stream().allMatch(e -> !r.containsKey(e.getKey()) || r.get(e.getKey()).equals(e.getValue())))
                out.add(r);
        return out;
    }

    private static Map<String, String> find(Store st, String table, String column, String value) {
        List<Map<String, String>> rows = select(st.tables.get(table), Map.of(column, String.valueOf(value)));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** What the app should hold for this user, under the names check_record_count.php is sent. */
    private static Map<String, Integer> counts(Store st, String uid) {
        return Map.of("u_session_table_count", select(st.tables.get("tb_session"), Map.of("s_u_id", uid)).size(),
                "u_session_details_table_count", select(st.tables.get("tb_session_details"), Map.of("sd_u_id", uid)).size(),
                "u_phrase_table_count", st.tables.get("tb_phrases").size(),
                "u_tappoji_responses_count", st.tables.get("tb_tappoji_responses").size());
    }

    /** Phrases typed in a session: s_continue_from holds the next phrase. */
    private static int typed(Map<String, String> session) {
        return Math.max(0, num(session.get("s_continue_from")) - 1);
    }

    /** The leaderboard's phrase level: 1 for 1 to 60 phrases ... 5 for 241 to 300; 0 for none. */
    private static int level(int typed) {
        return typed < 1 || typed > 300 ? 0 : (typed - 1) / 60 + 1;
    }

    private static String rowId(Store st) {
        return String.valueOf(st.nextRowId++);
    }

    private static int num(String s) {
        return s == null || s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
    }
}
