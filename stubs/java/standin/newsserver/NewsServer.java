/*
 * Stand-in for the news server behind /apl/* (the real one can't be had). It loads its data from
 * a JSON file (stubs/server/data.json) and computes every reply from that data and the request,
 * in the shapes the app's callers read; walking points and registrations live in memory. Relative
 * image URLs in the data are answered as absolute ones and served from the img/ folder beside
 * the data file. Start it by hand with
 *   java -cp target/classes standin.newsserver.NewsServer [port] [data file]
 * or in-process with start(port) (port 0 picks a free one), url() and stop().
 */
package standin.newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class NewsServer {
    static final DateTimeFormatter SINCE_FORMAT = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    static final DateTimeFormatter WALKING_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int SEARCH_PAGE_SIZE = 5;
    static final int HISTORY_PAGE_SIZE = 10;
    static final long APPLY_POINTS = 100000;
    static final String EXCHANGE = "交換";
    static final String APPLY = "応募";

    private final Map<String, Object> data;
    private final File imgDir;
    private final Map<String, Map<String, String>> tokens = new HashMap<String, Map<String, String>>();
    private final Map<String, Map<String, String>> userData = new HashMap<String, Map<String, String>>();
    private final List<Map<String, Object>> history = new ArrayList<Map<String, Object>>(); // oldest first
    private long walkingPoint;
    private HttpServer server;

    public NewsServer(File dataFile) throws IOException {
        data = map(Json.parse(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8")));
        imgDir = new File(dataFile.getAbsoluteFile().getParentFile(), "img");
        Map<String, Object> walking = map(data.get("walking"));
        walkingPoint = num(walking.get("walking_point"));
        for (Object h : list(walking.get("history"))) history.add(map(h));
        Collections.sort(history, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return ((String) a.get("history_date")).compareTo((String) b.get("history_date"));
            }
        });
    }

    public static void main(String[] args) throws IOException {
        NewsServer s = new NewsServer(new File(args.length > 1 ? args[1] : "stubs/server/data.json"));
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("news server stand-in at " + s.url());
    }

    // Listens on the loopback interface.
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        InetSocketAddress a = server.getAddress();
        return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort();
    }

    // What /apl/token_regist last kept for this uuid (its parameters), or null.
    public synchronized Map<String, String> token(String uuid) {
        return tokens.get(uuid);
    }

    // What /apl/user_data_regist last kept for this uuid; interest[] values are joined by ",".
    public synchronized Map<String, String> userData(String uuid) {
        return userData.get(uuid);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                File img = new File(imgDir, path.substring(path.lastIndexOf('/') + 1));
                if (img.isFile()) send(ex, 200, "image/png", Files.readAllBytes(img.toPath()));
                else send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
                return;
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            Map<String, Object> reply;
            try {
                reply = reply(path, form(ex), host != null ? "http://" + host : url());
            } catch (NumberFormatException | DateTimeParseException e) {
                reply = error("不正なパラメータです: " + e.getMessage());
            }
            send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8",
                    Json.write(reply == null ? error("not found: " + path) : reply).getBytes("UTF-8"));
        } finally {
            ex.close();
        }
    }

    private synchronized Map<String, Object> reply(String path, Map<String, String> p, String base) {
        if (!p.containsKey("app_id")) return error("app_id がありません");
        LocalDateTime since = p.containsKey("last_get_datetime") ? LocalDateTime.parse(p.get("last_get_datetime"), SINCE_FORMAT) : null;
        int page = p.containsKey("page_num") ? Math.max(1, Integer.parseInt(p.get("page_num"))) : 1;
        String uuid = p.get("uuid");
        switch (path) {
            case "/apl/versions":
                return ok("version", data.get("version"));
            case "/apl/info":
                List<Object> info = new ArrayList<Object>();
                for (Object o : list(data.get("info"))) info.add(copy(map(o), base, "infoId", 0, "infoDetails", null));
                Collections.sort(info, new Comparator<Object>() {
                    @Override
                    public int compare(Object a, Object b) {
                        return Long.compare(num(map(a).get("infoId")), num(map(b).get("infoId")));
                    }
                });
                return ok("info", info);
            case "/apl/tab":
                return ok("tabs", data.get("tabs"));
            case "/apl/calendar":
                return ok("calendars", data.get("calendars"));
            case "/apl/top_tab":
            case "/apl/article":
                boolean top = path.equals("/apl/top_tab");
                String id = top ? null : p.get("article_id");
                String word = top ? null : p.get("search_word");
                List<Object> found = new ArrayList<Object>();
                for (Map<String, Object> a : articlesNewestFirst()) {
                    boolean deleted = num(a.get("articleDeleteFlg")) == 1;
                    if (id != null ? num(a.get("articleId")) == Long.parseLong(id)
                            : word != null ? !deleted && matches(a, word)
                            : (!top || Boolean.TRUE.equals(a.get("top"))) && (since == null ? !deleted : updated(a, since))) {
                        found.add(article(a, top, base));
                    }
                }
                return id == null && word != null ? page(ok(), "articles", found, page, SEARCH_PAGE_SIZE) : ok("articles", found);
            case "/apl/event":
                List<Object> events = new ArrayList<Object>();
                for (Object o : list(data.get("events"))) {
                    Map<String, Object> e = map(o);
                    if (since == null ? num(e.get("deleteFlg")) == 1 : !updated(e, since)) continue;
                    Map<String, Object> event = copy(e, base, "eventId", 0, "name", "", "colorPosition", 0, "date", "",
                            "fromDateTime", "", "toDateTime", "", "type", 0, "deleteFlg", 0, "memo", "", "place", "",
                            "url", "", "updateTime", "");
                    List<Object> calendars = new ArrayList<Object>();
                    for (Object calendarId : list(e.get("calendars"))) {
                        calendars.add(copy(event, base, "calendarId", calendarId, "deleteFlg", 0, "memo", "", "place", "", "url", ""));
                    }
                    event.put("calendars", calendars);
                    events.add(event);
                }
                return ok("events", events);
            case "/apl/token_regist":
            case "/apl/user_data_regist":
                if (uuid == null) return error("uuid がありません");
                (path.equals("/apl/token_regist") ? tokens : userData).put(uuid, p);
                return ok();
            case "/apl/walking":
                Map<String, Object> walking = ok("walking_point", walkingPoint);
                walking.put("last_apply_point_datetime", last(APPLY));
                walking.put("last_exchange_point_datetime", last(EXCHANGE));
                return walking;
            case "/apl/walking/exchange":
                long step = p.containsKey("step") ? Long.parseLong(p.get("step")) : 0;
                if (step <= 0) return error("歩数が正しくありません。");
                String lastExchange = last(EXCHANGE);
                if (lastExchange != null && lastExchange.startsWith(LocalDate.now().toString())) return error("本日はすでに交換済みです。");
                walkingPoint += step;
                record(step, EXCHANGE);
                return ok();
            case "/apl/walking/apply":
                if (walkingPoint < APPLY_POINTS) return error("応募には" + APPLY_POINTS + "ポイントが必要です。");
                String lastApply = last(APPLY);
                if (lastApply != null && lastApply.startsWith(YearMonth.now().toString())) return error("今月はすでに応募済みです。");
                walkingPoint -= APPLY_POINTS;
                record(APPLY_POINTS, APPLY);
                return ok("errMsg", "応募を受け付けました。");
            case "/apl/walking/history":
                List<Object> newestFirst = new ArrayList<Object>(history);
                Collections.reverse(newestFirst);
                return page(ok(), "history_list", newestFirst, page, HISTORY_PAGE_SIZE);
            default:
                return null;
        }
    }

    private List<Map<String, Object>> articlesNewestFirst() {
        List<Map<String, Object>> articles = new ArrayList<Map<String, Object>>();
        for (Object o : list(data.get("articles"))) articles.add(map(o));
        Collections.sort(articles, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return ((String) b.get("releaseDay")).compareTo((String) a.get("releaseDay"));
            }
        });
        return articles;
    }

    // An article as the app reads it; on the top tab its tabId is 1.
    private Map<String, Object> article(Map<String, Object> a, boolean onTop, String base) {
        Map<String, Object> r = copy(a, base, "articleId", 0, "tabId", onTop ? 1L : a.get("tab"), "tabCategoryId", a.get("tab"),
                "articleRead", "", "articleImgUrl", "", "articleDetailTitle", "", "articleDetailUrl", "", "releaseDay", "",
                "articleDeleteFlg", 0, "articleDisplayNumber", 0, "updateTime", "", "appLinkType", 0, "appLinkId", 0);
        List<Object> details = new ArrayList<Object>();
        List<Object> rows = list(a.get("articleDetails"));
        for (int n = 0; n < rows.size(); n++) {
            details.add(copy(map(rows.get(n)), base, "contentId", num(a.get("articleId")) * 100 + n + 1,
                    "articleDetailText", "", "articleDetailContentUrl", "", "contentType", 0, "contentName", "",
                    "contentSort", n + 1, "contentDeleteFlg", 0, "boldFlg", 0, "fontFlg", 0, "appLinkType", 0,
                    "appLinkId", 0, "appLinkText", ""));
        }
        r.put("articleDetails", details);
        return r;
    }

    // A search word matches the title, the list text, a detail text or a caption.
    private static boolean matches(Map<String, Object> a, String word) {
        StringBuilder text = new StringBuilder(Objects.toString(a.get("articleRead"), "")).append('\n').append(Objects.toString(a.get("articleDetailTitle"), ""));
        for (Object row : list(a.get("articleDetails"))) {
            text.append('\n').append(Objects.toString(map(row).get("articleDetailText"), "")).append('\n').append(Objects.toString(map(row).get("contentName"), ""));
        }
        return text.toString().toLowerCase().contains(word.toLowerCase());
    }

    private static boolean updated(Map<String, Object> item, LocalDateTime since) {
        return LocalDateTime.parse((String) item.get("updateTime"), SINCE_FORMAT).isAfter(since);
    }

    // The newest walking history date of that type, or null.
    private String last(String type) {
        String last = null;
        for (Map<String, Object> h : history) {
            if (type.equals(h.get("history_type"))) last = (String) h.get("history_date");
        }
        return last;
    }

    private void record(long points, String type) {
        Map<String, Object> h = new LinkedHashMap<String, Object>();
        h.put("history_date", LocalDateTime.now().format(WALKING_FORMAT));
        h.put("walking_point", points);
        h.put("history_type", type);
        history.add(h);
    }

    private static Map<String, Object> page(Map<String, Object> reply, String key, List<Object> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        reply.put(key, new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + size))));
        reply.put("lastPageFlg", page * size >= all.size() ? "1" : "0");
        return reply;
    }

    /**
     * The given keys of src in the given order, each with its default when src lacks it; strings
     * starting with "/img/" (also inside lists) become absolute URLs on base.
     */
    private static Map<String, Object> copy(Map<String, Object> src, String base, Object... keysAndDefaults) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        for (int k = 0; k < keysAndDefaults.length; k += 2) {
            String key = (String) keysAndDefaults[k];
            Object v = src.containsKey(key) ? src.get(key) : keysAndDefaults[k + 1];
            if (v instanceof List) {
                List<Object> l = new ArrayList<Object>();
                for (Object o : (List<?>) v) l.add(absolute(o, base));
                v = l;
            }
            r.put(key, absolute(v, base));
        }
        return r;
    }

    private static Object absolute(Object v, String base) {
        return v instanceof String && ((String) v).startsWith("/img/") ? base + v : v;
    }

    private static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("errCd", "00");
        for (int k = 0; k < keysAndValues.length; k += 2) r.put((String) keysAndValues[k], keysAndValues[k + 1]);
        return r;
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> r = ok("errMsg", message);
        r.put("errCd", "01");
        return r;
    }

    // Query and form body; key[]=a&key[]=b is kept as key = "a,b".
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> p = new LinkedHashMap<String, String>();
        for (String pair : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (key.endsWith("[]")) {
                key = key.substring(0, key.length() - 2);
                if (p.containsKey(key)) value = p.get(key) + "," + value;
            }
            p.put(key, value);
        }
        return p;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o == null ? new ArrayList<Object>() : (List<Object>) o;
    }

    static long num(Object o) {
        return o == null ? 0 : ((Number) o).longValue();
    }
}
