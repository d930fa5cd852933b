/*
 * Stand-in for the POS server: the REST back end that the client reaches through the Retrofit
 * interface hr.selsano.post.client.PostService. It is not the real server; it answers the
 * endpoints the client calls over in-memory state seeded from stubs/pos-server-data.json
 * (cashiers, printers, price lists, menu, products, payment types, hotel and agency data...),
 * computing each answer from the request and from what earlier requests stored (sessions, orders,
 * items, receipts, payments). It listens on 127.0.0.1 at a free port: start(), url(), stop().
 * Documents the server prints on its own printers (kitchen tickets, redirected receipts) are kept
 * in printed() where a run can read them.
 */
package posserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import hr.taltalix.pos.domain.commons.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PosServer {

    public static final String BELT_PRINTER = "Belt printer";

    interface Handler {
        Object handle(Call call);
    }

    /** An answer other than 200: the status and a Message body the client's HttpError reads. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String text) {
            super(text);
            this.status = status;
        }
    }

    static final class Session {
        final String token;
        final String posId;
        final JsonObject cashier;
        JsonObject printer;

        Session(String token, String posId, JsonObject cashier) {
            this.token = token;
            this.posId = posId;
            this.cashier = cashier;
        }

        String cashierId() {
            return str(cashier, "identifier");
        }
    }

    static final class Call {
        final HttpExchange exchange;
        final List<String> params;
        final Map<String, String> query;
        final String body;
        Session session;

        Call(HttpExchange exchange, List<String> params, Map<String, String> query, String body) {
            this.exchange = exchange;
            this.params = params;
            this.query = query;
            this.body = body;
        }

        String param(int i) {
            return params.get(i);
        }

        long id(int i) {
            try {
                return Long.parseLong(params.get(i));
            } catch (NumberFormatException e) {
                throw new Fail(400, "Neispravan broj: " + params.get(i));
            }
        }

        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(body);
                if (e.isJsonObject()) {
                    return e.getAsJsonObject();
                }
            } catch (RuntimeException e) {
                // reported below
            }
            throw new Fail(400, "Tijelo zahtjeva nije JSON objekt");
        }

        JsonArray array() {
            try {
                return JsonParser.parseString(body).getAsJsonArray();
            } catch (RuntimeException e) {
                throw new Fail(400, "Tijelo zahtjeva nije JSON lista");
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean open;
        final Handler handler;

        Route(String method, String path, boolean open, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(path.replaceAll("\\{[^/]+\\}", "([^/]+)"));
            this.open = open;
            this.handler = handler;
        }
    }

    final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
    final JsonObject data;
    final Map<String, Session> sessions = new HashMap<>();
    Desk desk;
    Till till;
    private final List<String[]> printed = new ArrayList<>();
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;

    /** Seeds from stubs/pos-server-data.json, read relative to the project directory. */
    public PosServer() throws IOException {
        this(new File("stubs/pos-server-data.json"));
    }

    public PosServer(File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        registerInfo();
        desk = new Desk(this);
        till = new Till(this);
        new Floor(this);
    }

    public PosServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The address the client stores as its POS address, e.g. http://127.0.0.1:41234. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Texts printed on the server's own printer with that id, oldest first. */
    public synchronized List<String> printed(String printerId) {
        List<String> texts = new ArrayList<>();
        for (String[] p : printed) {
            if (p[0].equalsIgnoreCase(printerId)) {
                texts.add(p[1]);
            }
        }
        return texts;
    }

    void on(String method, String path, Handler handler) {
        routes.add(new Route(method, path, false, handler));
    }

    /** A route the client calls without an Authorization header. */
    void open(String method, String path, Handler handler) {
        routes.add(new Route(method, path, true, handler));
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try (InputStream in = exchange.getRequestBody()) {
            String path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            answer = dispatch(exchange, path, body);
        } catch (Fail f) {
            status = f.status;
            answer = msg(f.status, f.getMessage(), f.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = msg(500, String.valueOf(e), String.valueOf(e));
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The matching route with the fewest path parameters wins, so /orders/union beats /orders/{id}. */
    private Object dispatch(HttpExchange exchange, String path, String body) {
        boolean pathKnown = false;
        Route best = null;
        Matcher bestMatch = null;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (m.matches()) {
                pathKnown = true;
                if (route.method.equals(exchange.getRequestMethod())
                        && (best == null || m.groupCount() < bestMatch.groupCount())) {
                    best = route;
                    bestMatch = m;
                }
            }
        }
        if (best == null) {
            throw new Fail(pathKnown ? 405 : 404, "Nepoznat zahtjev " + exchange.getRequestMethod() + " " + path);
        }
        List<String> params = new ArrayList<>();
        for (int i = 1; i <= bestMatch.groupCount(); i++) {
            params.add(decode(bestMatch.group(i)));
        }
        Call call = new Call(exchange, params, query(exchange.getRequestURI().getRawQuery()), body);
        call.session = sessions.get(String.valueOf(call.header("Authorization")));
        if (!best.open && call.session == null) {
            throw new Fail(401, "Prijava nije valjana");
        }
        return best.handler.handle(call);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        return query;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    // ---- group 1: connection, login, parameters, printers, messages, shift report

    private void registerInfo() {
        open("GET", "/info/ping", c -> {
            JsonObject ping = new JsonObject();
            ping.addProperty("ip", c.exchange.getLocalAddress().getAddress().getHostAddress());
            ping.addProperty("htmlVersion", str(data.getAsJsonObject("server"), "htmlVersion"));
            ping.addProperty("jdbVersion", str(data.getAsJsonObject("server"), "jdbVersion"));
            return ping;
        });
        open("GET", "/info/configuration/post_server_path", c -> data.get("serverPath"));
        open("POST", "/auth/login", c -> {
            JsonObject login = c.json();
            String posId = str(login, "identifier");
            if (!contains(list("posIds"), posId)) {
                throw new Fail(401, "Nepoznata kasa " + posId);
            }
            JsonObject cashier = find("cashiers", "password", str(login, "password"));
            if (cashier == null) {
                throw new Fail(401, "Pogrešan PIN");
            }
            Session session = new Session("Basic " + UUID.randomUUID(), posId, cashier);
            sessions.put(session.token, session);
            c.exchange.getResponseHeaders().add("basic", session.token);
            JsonObject answer = cashier.deepCopy();
            answer.remove("password");
            return answer;
        });
        on("POST", "/auth/logout", c -> {
            sessions.remove(c.session.token);
            return msg(200, null, "Odjavljen: " + str(c.session.cashier, "name"));
        });
        on("GET", "/info/{imei}/parameters", c -> data.getAsJsonObject("posParameters"));
        open("GET", "/configuration/printers", c -> list("printers"));
        on("PUT", "/configuration/printers", c -> {
            JsonObject printer = find("printers", "id", str(c.json(), "id"));
            if (printer == null) {
                throw new Fail(404, "Nepoznat printer " + str(c.json(), "id"));
            }
            c.session.printer = printer;
            return msg(200, null, "Odabran printer: " + str(printer, "name"));
        });
        open("GET", "/info/organizational_units", c -> list("organizationalUnits"));
        on("GET", "/info/messages", c -> list("messages"));
        on("GET", "/info/mjestaTroska", c -> {
            JsonArray places = new JsonArray();
            for (JsonElement e : list("mjestaTroska")) {
                JsonObject place = e.getAsJsonObject().deepCopy();
                place.remove("printer");
                places.add(place);
            }
            return places;
        });
        on("PUT", "/info/message", c -> {
            JsonObject poruka = c.json();
            JsonObject place = find("mjestaTroska", "sifra", str(poruka, "mjestoTroska"));
            if (place == null) {
                throw new Fail(404, "Nepoznato mjesto troška " + str(poruka, "mjestoTroska"));
            }
            String text = "PORUKA\n" + str(c.session.cashier, "name") + "\n" + str(poruka, "value") + "\n";
            printOn(str(place, "printer"), text);
            return msg(200, "Poruka poslana: " + str(place, "naziv"), str(poruka, "value"));
        });
    }

    // ---- shared helpers

    JsonArray list(String name) {
        JsonArray array = data.getAsJsonArray(name);
        if (array == null) {
            array = new JsonArray();
            data.add(name, array);
        }
        return array;
    }

    JsonObject find(String listName, String field, Object value) {
        return find(list(listName), field, value);
    }

    static JsonObject find(JsonArray array, String field, Object value) {
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            if (value != null && String.valueOf(value).equals(str(o, field))) {
                return o;
            }
        }
        return null;
    }

    static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** The field when it holds an object; null when it is missing or JSON null. */
    static JsonObject obj(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static BigDecimal dec(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsBigDecimal();
    }

    static Long lng(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsLong();
    }

    static boolean flag(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static BigDecimal money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP);
    }

    boolean param(String name) {
        return flag(data.getAsJsonObject("posParameters"), name);
    }

    static JsonObject msg(int identifier, String content, String details) {
        JsonObject m = new JsonObject();
        m.addProperty(Message.IDENTIFIER_NAME, identifier);
        m.addProperty(Message.CONTENT_NAME, content);
        m.addProperty(Message.DETAILS_NAME, details);
        m.add(Message.CONTENTS_NAME, new JsonArray());
        m.addProperty(Message.HAS_QR_CODE_NAME, false);
        m.addProperty(Message.HAS_STYLES_NAME, false);
        m.addProperty(Message.CANN_ADD_TIP_NAME, false);
        return m;
    }

    synchronized void printOn(String printerId, String text) {
        printed.add(new String[]{printerId, text});
    }

    /**
     * A document for the session's printer: with the device's own belt printer selected the
     * answer carries the copies to print (id 200); otherwise the server prints them on the
     * selected printer itself and answers "redirected" (id 300); with none selected nothing is
     * printed (id 400).
     */
    JsonObject print(Session session, String details, List<String> copies) {
        String printerId = session.printer == null ? null : str(session.printer, "id");
        if (BELT_PRINTER.equalsIgnoreCase(printerId)) {
            JsonObject m = msg(200, null, details);
            for (String copy : copies) {
                m.getAsJsonArray(Message.CONTENTS_NAME).add(copy);
            }
            return m;
        }
        if (printerId == null) {
            return msg(400, "Printer nije odabran", details);
        }
        for (String copy : copies) {
            printOn(printerId, copy);
        }
        return msg(300, "Ispis na " + str(session.printer, "name"), details);
    }
}
