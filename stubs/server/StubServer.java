/*
 * Stands in for the app's content servers (content, news, push, config, update, dictionary and
 * ad hosts), whose hosts in the code are placeholders. Not the app's code: a local replacement
 * for tries and tests, serving what a data folder holds. See README.md beside this file.
 */
package server;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small HTTP server on a free localhost port that answers from a data folder:
 * <ul>
 * <li>GET /a/b answers the file a/b, or else a/b.json, of the folder. A JSON answer that holds a
 * list is paged as the request asks: page and size (page counted from 0), offset and limit, or
 * count (a count of 0 cuts nothing). A search (query, input_text, q, keyword or tag) keeps the items whose text
 * contains it, and a lastId or nextPageToken starts after the item of that id, PAGE items unless count says.
 * The first list found (the document itself, or the first list in it, breadth first) is cut; a "nextPage" or
 * "next_page" beside it is set to the next page, or -1 after the last, a "nextPageToken" to the id of the
 * page's last item, or "" after the last.</li>
 * <li>A file a/b.status beside it holds a status code to answer instead of 200.</li>
 * <li>POST /a/b keeps the body it got ({@link #received()}) and answers the stored file, or
 * {"errorCode":0} when the folder holds none.</li>
 * <li>Anything else answers 404 with no body.</li>
 * </ul>
 */
public class StubServer implements HttpHandler {
    private static final JsonFactory JSON = new JsonFactory();
    /** the size of a page after a lastId or nextPageToken when the request gives no count */
    private static final int PAGE = 4;

    private final File root;
    private final HttpServer server;
    private final ExecutorService executor;
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public StubServer(File root) throws IOException {
        this(root, 0);
    }

    public StubServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    /**
     * The base URL of this server, with a trailing slash, e.g. http://127.0.0.1:40123/
     */
    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
    }

    /**
     * What the POSTs carried, as "path body" in the order they came.
     */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            File file = find(path);
            if ("POST".equals(method)) {
                String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
                received.add(path + " " + body);
                System.out.println("POST " + path + " " + body);
                if (file == null) {
                    send(exchange, status(path, 200), "{\"errorCode\":0}".getBytes("UTF-8"), true);
                    return;
                }
            } else if (!"GET".equals(method) || file == null) {
                send(exchange, 404, null, false);
                return;
            }
            byte[] bytes = Files.readAllBytes(file.toPath());
            boolean json = file.getName().endsWith(".json") || startsLikeJson(bytes);
            if (json) {
                bytes = page(bytes, query(exchange.getRequestURI().getRawQuery()));
            }
            send(exchange, status(path, 200), bytes, json);
        } catch (IOException e) {
            send(exchange, 500, null, false);
        } finally {
            exchange.close();
        }
    }

    private File find(String path) throws IOException {
        if (path.contains("..")) {
            return null;
        }
        File file = new File(root, path);
        if (file.isFile()) {
            return file;
        }
        file = new File(root, path + ".json");
        return file.isFile() ? file : null;
    }

    private int status(String path, int otherwise) throws IOException {
        File file = new File(root, path + ".status");
        if (!path.contains("..") && file.isFile()) {
            return Integer.parseInt(new String(Files.readAllBytes(file.toPath()), "UTF-8").trim());
        }
        return otherwise;
    }

    private static void send(HttpExchange exchange, int code, byte[] body, boolean json) throws IOException {
        if (json) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        } else if (body != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        }
        if (body == null || body.length == 0) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static boolean startsLikeJson(byte[] bytes) {
        for (byte b : bytes) {
            if (!Character.isWhitespace(b)) {
                return b == '{' || b == '[';
            }
        }
        return false;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    // Paging

    private static byte[] page(byte[] bytes, Map<String, String> query) throws IOException {
        String search = null;
        for (String key : new String[]{"query", "input_text", "q", "keyword", "tag"}) {
            if (query.get(key) != null && !query.get(key).isEmpty()) {
                search = query.get(key).toLowerCase(Locale.ROOT);
            }
        }
        String after = query.containsKey("nextPageToken") ? query.get("nextPageToken") : query.get("lastId");
        int from = 0;
        int count = Integer.MAX_VALUE;
        Integer page = null;
        if (query.containsKey("page") && query.containsKey("size")) {
            page = Integer.parseInt(query.get("page"));
            count = Integer.parseInt(query.get("size"));
            from = page * count;
        } else if (query.containsKey("limit")) {
            from = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
            count = Integer.parseInt(query.get("limit"));
        } else if (query.containsKey("count") && Integer.parseInt(query.get("count")) > 0) {
            count = Integer.parseInt(query.get("count"));
        } else if (after != null) {
            count = PAGE;
        } else if (search == null) {
            return bytes;
        }
        JsonParser parser = JSON.createParser(bytes);
        parser.nextToken();
        Object document = read(parser);
        parser.close();
        if (document instanceof List) {
            document = cut(keep((List<?>) document, search, after), from, count);
        } else if (document instanceof Map) {
            cutFirstList(document, from, count, page, search, after);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JsonGenerator generator = JSON.createGenerator(out);
        write(generator, document);
        generator.close();
        return out.toByteArray();
    }

    private static List<Object> cut(List<?> list, int from, int count) {
        int start = Math.max(0, Math.min(from, list.size()));
        int end = start + Math.min(Math.max(count, 0), list.size() - start);
        return new ArrayList<Object>(list.subList(start, end));
    }

    /**
     * The items whose text fields contain the search (all without one), after the item whose id is after.
     */
    private static List<Object> keep(List<?> list, String search, String after) {
        List<Object> kept = new ArrayList<>();
        for (Object item : list) {
            if (search == null || text(item).contains(search)) {
                kept.add(item);
            }
            if (after != null && after.equals(id(item))) {
                kept.clear();
            }
        }
        return kept;
    }

    private static String id(Object item) {
        return item instanceof Map ? String.valueOf(((Map<?, ?>) item).get("id")) : null;
    }

    private static String text(Object value) {
        if (value instanceof Map || value instanceof List) {
            StringBuilder text = new StringBuilder();
            for (Object item : value instanceof Map ? ((Map<?, ?>) value).values() : (List<?>) value) {
                text.append(text(item)).append('\n');
            }
            return text.toString();
        }
        return value instanceof String ? ((String) value).toLowerCase(Locale.ROOT) : "";
    }

    /**
     * Finds the first list breadth first and cuts it in place.
     */
    @SuppressWarnings("unchecked")
    private static void cutFirstList(Object document, int from, int count, Integer page, String search, String after) {
        List<Map<String, Object>> level = new ArrayList<>();
        level.add((Map<String, Object>) document);
        while (!level.isEmpty()) {
            List<Map<String, Object>> next = new ArrayList<>();
            for (Map<String, Object> map : level) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    if (entry.getValue() instanceof List) {
                        List<Object> list = keep((List<?>) entry.getValue(), search, after);
                        List<Object> cut = cut(list, from, count);
                        entry.setValue(cut);
                        boolean more = from + cut.size() < list.size();
                        for (String key : new String[]{"nextPage", "next_page"}) {
                            if (page != null && map.containsKey(key)) {
                                map.put(key, more ? page + 1 : -1);
                            }
                        }
                        if (map.containsKey("nextPageToken")) {
                            map.put("nextPageToken", more && !cut.isEmpty() ? id(cut.get(cut.size() - 1)) : "");
                        }
                        return;
                    }
                    if (entry.getValue() instanceof Map) {
                        next.add((Map<String, Object>) entry.getValue());
                    }
                }
            }
            level = next;
        }
    }

    // A JSON tree on jackson's stream API: Map, List, String, Number, Boolean or null.

    private static Object read(JsonParser parser) throws IOException {
        JsonToken token = parser.getCurrentToken();
        if (token == JsonToken.START_OBJECT) {
            Map<String, Object> map = new LinkedHashMap<>();
            while (parser.nextToken() == JsonToken.FIELD_NAME) {
                String name = parser.getCurrentName();
                parser.nextToken();
                map.put(name, read(parser));
            }
            return map;
        }
        if (token == JsonToken.START_ARRAY) {
            List<Object> list = new ArrayList<>();
            while (parser.nextToken() != JsonToken.END_ARRAY) {
                list.add(read(parser));
            }
            return list;
        }
        switch (token) {
            case VALUE_STRING:
                return parser.getText();
            case VALUE_NUMBER_INT:
            case VALUE_NUMBER_FLOAT:
                return parser.getNumberValue();
            case VALUE_TRUE:
                return Boolean.TRUE;
            case VALUE_FALSE:
                return Boolean.FALSE;
            default:
                return null;
        }
    }

    private static void write(JsonGenerator generator, Object value) throws IOException {
        if (value instanceof Map) {
            generator.writeStartObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                generator.writeFieldName(String.valueOf(entry.getKey()));
                write(generator, entry.getValue());
            }
            generator.writeEndObject();
        } else if (value instanceof List) {
            generator.writeStartArray();
            for (Object item : (List<?>) value) {
                write(generator, item);
            }
            generator.writeEndArray();
        } else if (value instanceof String) {
            generator.writeString((String) value);
        } else if (value instanceof Boolean) {
            generator.writeBoolean((Boolean) value);
        } else if (value instanceof Number) {
            generator.writeNumber(value.toString());
        } else {
            generator.writeNull();
        }
    }

    /**
     * java server.StubServer DATA_FOLDER [PORT]
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 1 || !new File(args[0]).isDirectory()) {
            System.err.println("usage: java server.StubServer DATA_FOLDER [PORT]");
            System.exit(2);
        }
        StubServer stub = new StubServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("serving " + args[0] + " at " + stub.url());
        System.out.println("point the app at it with -Dbralerix.server=" + stub.url());
    }
}
