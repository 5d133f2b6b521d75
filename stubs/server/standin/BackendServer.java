// Stands in for the parking backend's REST API (as the app calls it in api/ApiClient.java): every
// endpoint the app calls, on 127.0.0.1 with the JDK's HttpServer and Gson, answering from the
// state in State.java (seeded from seed.json). Runs and tests drive it through the static methods
// below; main() starts it together with the LPR camera stand-in (LprServer).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import cl.galvitec.parkingapp.utilities.CryptoUtility;

public final class BackendServer {

    public static final String URL_PROPERTY = "parkingapp.api.url";
    private static final String PORT_PROPERTY = "parkingapp.standin.port";
    private static final String SEP = "-------------------------------";
    private static final int WIDTH = 31;
    private static final String UNAUTHORIZED = "Error, dispositivo no autorizado.";

    private static HttpServer server;
    private static State state;
    private static final Object LOCK = new Object();
    private static final SecureRandom RANDOM = new SecureRandom();

    private BackendServer() {
    }

    // =====================================================================================
    // Public API for runs and tests
    // =====================================================================================

    /**
     * Starts the server once (later calls return the same address), on 127.0.0.1 and an ephemeral
     * port (the one used before in this JVM, if any), and sets System property parkingapp.api.url.
     * Call it before the app's WebService class loads: that class reads the property once.
     */
    public static synchronized String start() {
        if (server == null) {
            synchronized (LOCK) {
                if (state == null) {
                    state = new State();
                }
            }
            int port = Integer.parseInt(System.getProperty(PORT_PROPERTY, "0"));
            try {
                server = bind(port);
            } catch (Exception e) {
                try {
                    server = bind(0);
                } catch (Exception e2) {
                    throw new IllegalStateException("standin: cannot start the backend", e2);
                }
            }
            System.setProperty(PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));
            System.setProperty(URL_PROPERTY, baseUrl());
            System.out.println("[backend] listening on " + baseUrl());
        }
        return baseUrl();
    }

    private static HttpServer bind(int port) throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                serve(exchange);
            }
        });
        s.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-backend");
                t.setDaemon(true);
                return t;
            }
        }));
        s.start();
        return s;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    /** Drops all data and settings changes and reloads seed.json. */
    public static void reset() {
        synchronized (LOCK) {
            state = new State();
        }
    }

    /** The live state (read it inside synchronized (BackendServer.lock()) if the app may be calling). */
    public static State state() {
        synchronized (LOCK) {
            if (state == null) {
                state = new State();
            }
            return state;
        }
    }

    public static Object lock() {
        return LOCK;
    }

    public static List<State.Stay> stays() {
        synchronized (LOCK) {
            return new ArrayList<>(state().stays);
        }
    }

    /** The open stay (vehicle inside) of a plate, matched ignoring case and dashes, or null. */
    public static State.Stay openStay(String plate) {
        synchronized (LOCK) {
            return state().openStay(plate);
        }
    }

    /** The latest stay of a plate, open or closed, or null. */
    public static State.Stay lastStay(String plate) {
        synchronized (LOCK) {
            return state().lastStay(plate);
        }
    }

    public static List<State.Session> sessions() {
        synchronized (LOCK) {
            return new ArrayList<>(state().sessions);
        }
    }

    public static List<State.Session> openSessions() {
        synchronized (LOCK) {
            List<State.Session> out = new ArrayList<>();
            for (State.Session s : state().sessions) {
                if (s.open) {
                    out.add(s);
                }
            }
            return out;
        }
    }

    public static List<State.EscapeReport> reports() {
        synchronized (LOCK) {
            return new ArrayList<>(state().reports);
        }
    }

    public static List<State.Message> messages() {
        synchronized (LOCK) {
            return new ArrayList<>(state().messages);
        }
    }

    public static List<State.SoldSubscription> subscriptionsSold() {
        synchronized (LOCK) {
            return new ArrayList<>(state().subscriptions);
        }
    }

    /** Every row received by POST transactions, as sent. */
    public static List<JsonObject> uploadedTransactions() {
        synchronized (LOCK) {
            return new ArrayList<>(state().uploadedTransactions);
        }
    }

    public static List<State.Payment> payments() {
        synchronized (LOCK) {
            return new ArrayList<>(state().payments);
        }
    }

    /** "METHOD path -> status" of every request, in order. */
    public static List<String> requests() {
        synchronized (LOCK) {
            return new ArrayList<>(state().requests);
        }
    }

    public static int balance(String plate) {
        synchronized (LOCK) {
            return state().balance(plate);
        }
    }

    /** Puts a vehicle inside, entered minutesAgo minutes ago by the seed user; returns its id. */
    public static int addStay(String plate, int vehicleType, int minutesAgo) {
        synchronized (LOCK) {
            State st = state();
            State.Stay s = newStay(st, plate, vehicleType, null);
            s.origin = "test";
            s.entryDate = new Date(System.currentTimeMillis() - minutesAgo * 60000L);
            s.entryQr = entryQr(st, s);
            return s.id;
        }
    }

    /** The QR text printed on a stay's entry ticket (encrypted, ends in ";"). */
    public static String entryQr(int stayId) {
        synchronized (LOCK) {
            State.Stay s = state().stay(stayId);
            return s == null ? null : s.entryQr;
        }
    }

    /** As the payment provider would: marks the plate's pending app payment as made. */
    public static boolean markPaid(String plate) {
        synchronized (LOCK) {
            State.Payment p = state().pendingPayment(plate);
            if (p == null) {
                return false;
            }
            completePayment(state(), p);
            return true;
        }
    }

    /** n > 0: a pending payment counts as made at its n-th GET v2/pagos/estado. 0: only markPaid. */
    public static void setAutoPayAfterPolls(int n) {
        synchronized (LOCK) {
            state().autoPayAfterPolls = n;
        }
    }

    /** A one-time code for QR login (ingresar/sso) naming a seed user. */
    public static String issueLoginCode(String username) {
        synchronized (LOCK) {
            String code = "QR-" + hex(8);
            state().loginCodes.put(code, username);
            return code;
        }
    }

    /** Closes every session: their tokens then get 401. */
    public static void revokeAllSessions() {
        synchronized (LOCK) {
            for (State.Session s : state().sessions) {
                if (s.open) {
                    s.open = false;
                    s.logoutAt = new Date();
                }
            }
        }
    }

    /** Any login-answer key (company, terminal, offline, app_payment, force_print, ...). */
    public static void setCompanyValue(String key, Object value) {
        synchronized (LOCK) {
            state().company.add(key, State.GSON.toJsonTree(value));
        }
    }

    /** Any branch key (rates, discounts, barriers, report_key, entry_payment, ...). */
    public static void setBranchValue(String key, Object value) {
        synchronized (LOCK) {
            state().branch.add(key, State.GSON.toJsonTree(value));
        }
    }

    public static void setOffline(boolean offline) {
        setCompanyValue("offline", offline);
    }

    public static void setEntryPayment(boolean entryPayment) {
        setBranchValue("entry_payment", entryPayment);
    }

    public static void setAppPayment(boolean appPayment) {
        setCompanyValue("app_payment", appPayment);
    }

    public static void setReportKey(String reportKey) {
        setBranchValue("report_key", reportKey == null ? "" : reportKey);
    }

    public static void setLprIpAddress(String address) {
        setCompanyValue("lpr_ip_address", address == null ? "" : address);
    }

    /** Type 1: content is an image URL; other types: text printed on tickets. */
    public static void setAdvertisement(int type, String content) {
        synchronized (LOCK) {
            JsonObject c = state().company;
            c.addProperty("has_advertisement", true);
            c.addProperty("advertisement_type", type);
            c.addProperty("advertisement_type_name", type == 1 ? "Imagen" : "Texto");
            c.addProperty("advertisement_content", content);
        }
    }

    /** Entry barrier: a relay MAC ("" = none) and whether the barrier is active. */
    public static void setEntryBarrier(String releeMac, boolean active) {
        setBranchValue("entry_relee_mac", releeMac == null ? "" : releeMac);
        setBranchValue("has_entry_barrier", active);
    }

    public static void setExitBarrier(String releeMac, boolean active) {
        setBranchValue("exit_relee_mac", releeMac == null ? "" : releeMac);
        setBranchValue("has_exit_barrier", active);
    }

    /** Starts the backend and the LPR camera stand-in and waits; lines typed on stdin: "lpr PLATE", "pay PLATE". */
    public static void main(String[] args) throws Exception {
        start();
        setLprIpAddress("127.0.0.1");
        LprServer.start();
        System.out.println("[backend] " + baseUrl() + " user operador / clave123; stdin: 'lpr PLATE' | 'pay PLATE' | 'quit'");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] p = line.trim().split("\\s+", 2);
            if (p[0].equals("quit")) {
                break;
            } else if (p.length == 2 && p[0].equals("lpr")) {
                LprServer.recognize(p[1]);
            } else if (p.length == 2 && p[0].equals("pay")) {
                System.out.println("[backend] paid: " + markPaid(p[1]));
            }
        }
        if (line == null) {
            Thread.currentThread().join();
        }
        LprServer.stop();
        stop();
    }

    // =====================================================================================
    // HTTP plumbing
    // =====================================================================================

    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Req {
        String method, path, imei, token;
        Map<String, String> query = new LinkedHashMap<>();
        Map<String, String> form = new LinkedHashMap<>();
        JsonElement json;
        State.Session session;

        String q(String key) {
            String v = query.get(key);
            return v == null ? "" : v;
        }

        String f(String key) {
            String v = form.get(key);
            return v == null ? "" : v;
        }

        JsonObject obj() {
            if (json == null || !json.isJsonObject()) {
                throw new ApiError(422, "Solicitud inválida");
            }
            return json.getAsJsonObject();
        }
    }

    private static void serve(HttpExchange ex) {
        int code;
        Object body;
        String label = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
        try {
            Req r = parse(ex);
            label = r.method + " " + r.path;
            synchronized (LOCK) {
                try {
                    r.session = state().session(r.token);
                    body = route(state(), r);
                    code = 200;
                } catch (ApiError e) {
                    code = e.code;
                    body = error(e.getMessage());
                }
                state().requests.add(label + " -> " + code);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = error("Error interno: " + e);
        }
        System.out.println("[backend] " + label + " -> " + code);
        try {
            byte[] out = State.GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("message", message);
        return m;
    }

    private static Req parse(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String rawPath = ex.getRequestURI().getRawPath();
        if (rawPath.startsWith("/api/")) {
            rawPath = rawPath.substring(5);
        } else if (rawPath.startsWith("/")) {
            rawPath = rawPath.substring(1);
        }
        StringBuilder path = new StringBuilder();
        for (String seg : rawPath.split("/", -1)) {
            if (path.length() > 0) {
                path.append('/');
            }
            path.append(URLDecoder.decode(seg.replace("+", "%2B"), "UTF-8"));
        }
        r.path = path.toString().replaceAll("/+$", "");
        decodeForm(ex.getRequestURI().getRawQuery(), r.query);
        r.imei = ex.getRequestHeaders().getFirst("IMEI");
        r.token = ex.getRequestHeaders().getFirst("TOKEN");
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = readAll(ex.getRequestBody()).trim();
        if (!text.isEmpty()) {
            if (contentType.contains("json") || text.startsWith("{") || text.startsWith("[")) {
                r.json = new JsonParser().parse(text);
            } else {
                decodeForm(text, r.form);
            }
        }
        return r;
    }

    private static void decodeForm(String raw, Map<String, String> into) throws Exception {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            into.put(k, v);
        }
    }

    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Object route(State st, Req r) {
        String m = r.method;
        String p = r.path;
        if (m.equals("POST") && p.equals("ingresar")) {
            return login(st, r);
        }
        if (m.equals("POST") && p.equals("ingresar/sso")) {
            return loginWithToken(st, r);
        }
        if (p.startsWith("_standin/")) {
            return hook(st, r);
        }
        if (r.session == null || (r.imei != null && st.revokedImeis.contains(r.imei))) {
            throw new ApiError(401, UNAUTHORIZED);
        }
        if (m.equals("DELETE") && p.equals("salir")) {
            return logout(st, r);
        } else if (m.equals("GET") && p.equals("pending_transactions")) {
            return pendingTransactions(st);
        } else if (m.equals("POST") && p.equals("transactions")) {
            return uploadTransactions(st, r);
        } else if (m.equals("POST") && p.equals("v2/vehiculos/ingreso")) {
            return vehicleEntry(st, r);
        } else if (m.equals("POST") && p.equals("v2/vehiculos/salida")) {
            return vehicleExit(st, r);
        } else if (m.equals("GET") && p.equals("v2/vehiculos")) {
            return vehicleSearch(st, r);
        } else if (m.equals("POST") && p.equals("vehiculos/ingreso_rapido")) {
            return fastEntry(st, r);
        } else if (m.equals("PUT") && p.startsWith("vehiculos/ingreso_rapido/")) {
            return fastExit(st, r, p.substring("vehiculos/ingreso_rapido/".length()));
        } else if (m.equals("POST") && p.equals("v2/vehiculos/salida_qr")) {
            return qrExitInit(st, r);
        } else if (m.equals("POST") && p.equals("v2/vehiculos/salida_qr/finalizar")) {
            return qrExitFinish(st, r);
        } else if (m.equals("POST") && p.equals("pagos/habilitar")) {
            return r.form.containsKey("ticket_discount") ? payToWebPay(st, r) : cancelPayment(st, r);
        } else if (m.equals("GET") && p.equals("v2/pagos/estado")) {
            return paymentState(st, r);
        } else if (m.equals("GET") && p.startsWith("pendiente/")) {
            return pendingBalance(st, p.substring("pendiente/".length()));
        } else if (m.equals("POST") && p.startsWith("pendiente/")) {
            return payPendingBalance(st, r, p.substring("pendiente/".length()));
        } else if (m.equals("POST") && p.equals("reportar_escape")) {
            return reportEscaped(st, r);
        } else if (m.equals("GET") && p.equals("prepago")) {
            return plans(st);
        } else if (m.equals("POST") && p.equals("suscripcion")) {
            return paySubscription(st, r);
        } else if (m.equals("POST") && p.equals("mensajes")) {
            return sendMessage(st, r);
        } else if (m.equals("GET") && p.equals("reportes/recaudacion")) {
            return collectionsReport(st, r);
        }
        throw new ApiError(404, "Ruta no encontrada: " + m + " " + p);
    }

    // =====================================================================================
    // Session
    // =====================================================================================

    private static Object login(State st, Req r) {
        String username = r.f("username").trim();
        String password = r.f("password");
        if (username.isEmpty() || password.isEmpty()) {
            throw new ApiError(422, "Debe ingresar usuario y contraseña");
        }
        JsonObject user = st.userByName(username);
        if (user == null || !user.get("password").getAsString().equals(password)) {
            throw new ApiError(422, "Usuario o contraseña incorrectos");
        }
        return openSession(st, r, user);
    }

    private static Object loginWithToken(State st, Req r) {
        String token = r.f("token").trim();
        JsonObject user = null;
        String username = st.loginCodes.remove(token);
        if (username != null) {
            user = st.userByName(username);
        }
        for (JsonElement e : st.users) {
            JsonElement t = e.getAsJsonObject().get("login_token");
            if (user == null && t != null && !token.isEmpty() && t.getAsString().equals(token)) {
                user = e.getAsJsonObject();
            }
        }
        if (user == null) {
            throw new ApiError(422, "Código QR de acceso inválido");
        }
        return openSession(st, r, user);
    }

    private static Object openSession(State st, Req r, JsonObject user) {
        if (r.imei != null && st.revokedImeis.contains(r.imei)) {
            throw new ApiError(403, "Dispositivo no autorizado");
        }
        State.Session s = new State.Session();
        s.id = st.nextSessionId++;
        s.token = hex(16);
        s.userId = user.get("id").getAsInt();
        s.imei = r.imei;
        s.simNumber = r.form.get("sim_number");
        s.loginAt = new Date();
        st.sessions.add(s);

        JsonObject g = st.company.deepCopy();
        g.remove("ebilling");
        g.addProperty("id", s.userId);
        g.addProperty("single_access_token", s.token);
        g.addProperty("first_name", user.get("first_name").getAsString());
        g.addProperty("last_name", user.get("last_name").getAsString());
        g.addProperty("name", operatorName(user));
        g.addProperty("location", location(st));
        g.addProperty("login_date", State.date(s.loginAt));
        g.addProperty("login_time", State.time(s.loginAt));
        g.addProperty("login_session_id", s.id);
        for (String p : new String[]{"", "advanced_"}) {
            g.addProperty(p + "rate_initial_fraction_cost", String.valueOf(st.bi(p + "initial_cost_fraction")));
            g.addProperty(p + "rate_initial_fraction_minutes", st.bi(p + "initial_minute_fraction"));
            g.addProperty(p + "rate_additional_minutes_cost", String.valueOf(st.bi(p + "cost_fraction")));
            g.addProperty(p + "rate_additional_minutes", st.bi(p + "minute_fraction"));
            g.addProperty(p + "rate_maximum_minutes", st.bi(p + "maximum_minutes"));
            g.addProperty(p + "availability_start_time", st.bs(p + "block_1_start_time"));
            g.addProperty(p + "availability_end_time", st.bs(p + "block_1_end_time"));
        }
        g.addProperty("weekday_schedule", "Lun-Vie " + st.bs("block_1_start_time") + " - " + st.bs("block_1_end_time"));
        g.addProperty("saturday_schedule", "Sab " + st.bs("block_2_start_time") + " - " + st.bs("block_2_end_time"));
        g.addProperty("sunday_schedule", "Dom " + st.bs("block_3_start_time") + " - " + st.bs("block_3_end_time"));
        g.add("branch", st.branch.deepCopy());
        return g;
    }

    private static Object logout(State st, Req r) {
        State.Session s = r.session;
        s.open = false;
        s.logoutAt = new Date();
        JsonObject user = st.user(s.userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", s.id);
        m.put("company", st.cs("company"));
        m.put("first_name", user.get("first_name").getAsString());
        m.put("last_name", user.get("last_name").getAsString());
        m.put("location", location(st));
        m.put("terminal", st.cs("terminal"));
        m.put("logout_date", State.date(s.logoutAt));
        m.put("logout_time", State.time(s.logoutAt));
        m.put("logout_session_id", s.id);
        m.putAll(counters(st, s));
        return m;
    }

    /** The session's figures, as the logout and collections reports show them (all strings). */
    private static Map<String, Object> counters(State st, State.Session s) {
        int in = 0, out = 0, discountCount = 0, discountTotal = 0, cash = 0, app = 0, outstanding = 0;
        for (State.Stay stay : st.stays) {
            if (stay.sessionInId == s.id) {
                in++;
            }
            if (stay.sessionOutId == s.id && stay.transactionStateId == 2) {
                out++;
            }
        }
        for (State.Collection c : st.collections) {
            if (c.sessionId != s.id) {
                continue;
            }
            if (c.discount > 0) {
                discountCount++;
                discountTotal += c.discount;
            }
            if ("app".equals(c.method)) {
                app += c.amount;
            } else {
                cash += c.amount;
            }
            if ("balance".equals(c.kind)) {
                outstanding += c.amount;
            }
        }
        List<String> pending = new ArrayList<>();
        for (State.Stay stay : st.stays) {
            if (stay.inside()) {
                pending.add(stay.licensePlate);
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("report_transactions_in_count", String.valueOf(in));
        m.put("report_transactions_out_count", String.valueOf(out));
        m.put("report_transactions_discount_count", String.valueOf(discountCount));
        m.put("report_transactions_discount_total", State.money(discountTotal));
        m.put("report_transactions_pending_count", String.valueOf(pending.size()));
        m.put("report_transactions_pending_licenses", join(pending, ","));
        m.put("report_overall_collect_total", State.money(cash + app));
        m.put("report_outstandig_collect_total", State.money(outstanding));
        m.put("report_transactions_out_cash_total", State.money(cash));
        m.put("report_transactions_out_epayment_total", State.money(app));
        return m;
    }

    private static Object collectionsReport(State st, Req r) {
        State.Session s = r.session;
        Map<String, Object> c = counters(st, s);
        JsonObject user = st.user(s.userId);
        Date now = new Date();
        StringBuilder t = new StringBuilder();
        t.append(center(st.cs("company").replace("\\n", " "))).append(center("REPORTE DE RECAUDACION"));
        t.append(SEP).append('\n');
        t.append("Ubicacion: ").append(st.bs("name")).append('\n');
        t.append("Operador:  ").append(operatorName(user)).append('\n');
        t.append("Terminal:  ").append(st.cs("terminal")).append('\n');
        t.append("Sesion:    ").append(s.id).append('\n');
        t.append("Desde:     ").append(State.date(s.loginAt)).append(' ').append(State.time(s.loginAt)).append('\n');
        t.append("Hasta:     ").append(State.date(now)).append(' ').append(State.time(now)).append('\n');
        t.append(SEP).append('\n');
        t.append("Ingresos:          ").append(c.get("report_transactions_in_count")).append('\n');
        t.append("Salidas:           ").append(c.get("report_transactions_out_count")).append('\n');
        t.append("Descuentos:        ").append(c.get("report_transactions_discount_count")).append('\n');
        t.append("Monto descuentos: $").append(c.get("report_transactions_discount_total")).append('\n');
        t.append("Efectivo:         $").append(c.get("report_transactions_out_cash_total")).append('\n');
        t.append("Electronico:      $").append(c.get("report_transactions_out_epayment_total")).append('\n');
        t.append("Saldos cobrados:  $").append(c.get("report_outstandig_collect_total")).append('\n');
        t.append("TOTAL:            $").append(c.get("report_overall_collect_total")).append('\n');
        t.append("Pendientes:        ").append(c.get("report_transactions_pending_count")).append('\n');
        t.append(SEP).append('\n');
        StringBuilder d = new StringBuilder();
        d.append(center("DETALLE"));
        int lines = 0;
        for (State.Collection col : st.collections) {
            if (col.sessionId == s.id) {
                String kind = col.kind.equals("subscription") ? "plan" : col.kind.equals("balance") ? "saldo"
                        : col.kind.equals("entry") ? "ingreso" : col.kind.equals("extra") ? "extra" : "salida";
                d.append(pad(col.licensePlate + " " + kind, 19)).append(' ').append("$").append(State.money(col.amount))
                        .append(col.method.equals("app") ? " app" : "").append('\n');
                lines++;
            }
        }
        if (lines == 0) {
            d.append("Sin cobros en la sesion\n");
        }
        d.append(SEP).append('\n');
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", s.id);
        m.put("data", t.toString());
        m.put("qr", "RECAUDACION;SESION=" + s.id + ";TOTAL=" + c.get("report_overall_collect_total"));
        m.put("png", "");
        m.put("data2", d.toString());
        m.put("qr2", "");
        m.put("png2", "");
        m.put("data3", "");
        m.put("qr3", "");
        m.put("png3", "");
        return m;
    }

    // =====================================================================================
    // Offline sync
    // =====================================================================================

    private static Object pendingTransactions(State st) {
        List<Object> out = new ArrayList<>();
        if (!st.cb("offline")) {
            return out;
        }
        for (State.Stay s : st.stays) {
            if (s.inside()) {
                out.add(syncRow(st, s));
            }
        }
        return out;
    }

    private static Map<String, Object> syncRow(State st, State.Stay s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", s.id);
        m.put("license_plate", s.licensePlate);
        m.put("spaces", State.spaces(s.vehicleType));
        m.put("entry_date", s.entryDate != null ? State.raw(s.entryDate) : s.rawEntryDate);
        m.put("exit_date", State.raw(s.exitDate));
        m.put("device_imei_in", s.deviceImeiIn);
        m.put("device_imei_out", s.deviceImeiOut);
        m.put("amount", s.total);
        m.put("subtotal", s.subtotal);
        m.put("discount", s.discounted);
        m.put("discount_type", s.discountType);
        m.put("coupon", s.coupon);
        m.put("user_in_id", s.userInId);
        m.put("user_out_id", s.userOutId);
        m.put("branch_id", st.bi("id"));
        m.put("company_id", st.bi("company_id"));
        m.put("terminal_in_id", s.terminalInId);
        m.put("terminal_out_id", s.terminalOutId);
        m.put("transaction_state_id", s.transactionStateId);
        m.put("vehicle_type_id", s.vehicleType);
        m.put("total_minutes", s.totalMinutes);
        m.put("maximum_minutes", st.bi("maximum_minutes"));
        m.put("charge_type", s.chargeType);
        m.put("advanced_rate", s.advancedRate);
        m.put("validate_content", 1);
        return m;
    }

    private static Object uploadTransactions(State st, Req r) {
        if (r.json == null || !r.json.isJsonArray()) {
            throw new ApiError(422, "Se esperaba una lista de transacciones");
        }
        List<Object> out = new ArrayList<>();
        for (JsonElement e : r.json.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            st.uploadedTransactions.add(o.deepCopy());
            int id = ji(o, "id");
            String plate = js(o, "license_plate");
            String entryRaw = js(o, "entry_date");
            State.Stay s = id != 0 ? st.stay(id) : null;
            if (s == null && id == 0) {
                // created offline: a repeated upload names the same plate and entry time
                for (State.Stay x : st.stays) {
                    if ("offline".equals(x.origin) && State.norm(x.licensePlate).equals(State.norm(plate))
                            && entryRaw.equals(x.rawEntryDate)) {
                        s = x;
                    }
                }
            }
            if (s == null) {
                s = new State.Stay();
                s.id = id != 0 && st.stay(id) == null ? id : st.nextStayId++;
                st.nextStayId = Math.max(st.nextStayId, s.id + 1);
                s.origin = "offline";
                s.sessionInId = r.session.id;
                st.stays.add(s);
            }
            boolean wasOpen = s.inside();
            if (!plate.isEmpty()) {
                s.licensePlate = plate;
            }
            if (s.licensePlate == null) {
                s.licensePlate = "";
            }
            if (ji(o, "vehicle_type_id") > 0) {
                s.vehicleType = ji(o, "vehicle_type_id");
            }
            if (!entryRaw.isEmpty()) {
                s.rawEntryDate = entryRaw;
                Date d = State.parseRaw(entryRaw);
                if (d != null) {
                    s.entryDate = d;
                }
            }
            if (s.entryDate == null) {
                s.entryDate = new Date();
            }
            if (o.has("device_imei_in") && s.deviceImeiIn == null) {
                s.deviceImeiIn = js(o, "device_imei_in");
            }
            if (ji(o, "user_in_id") != 0 && s.userInId == 0) {
                s.userInId = ji(o, "user_in_id");
            }
            if (ji(o, "terminal_in_id") != 0 && s.terminalInId == 0) {
                s.terminalInId = ji(o, "terminal_in_id");
            }
            if (o.has("coupon") && !js(o, "coupon").isEmpty()) {
                s.coupon = js(o, "coupon");
            }
            int newState = ji(o, "transaction_state_id");
            if (newState > 1 && wasOpen) {
                Date exit = State.parseRaw(js(o, "exit_date"));
                s.exitDate = exit != null ? exit : new Date();
                s.deviceImeiOut = js(o, "device_imei_out");
                s.userOutId = ji(o, "user_out_id");
                s.terminalOutId = ji(o, "terminal_out_id");
                s.sessionOutId = r.session.id;
                s.total = ji(o, "amount");
                s.subtotal = ji(o, "subtotal");
                s.discount = Math.max(0, s.subtotal - s.total);
                s.discounted = jb(o, "discount");
                s.discountType = ji(o, "discount_type");
                s.totalMinutes = ji(o, "total_minutes");
                s.chargeType = ji(o, "charge_type");
                s.advancedRate = jb(o, "advanced_rate");
                s.paymentMethod = 0;
                s.transactionStateId = newState;
                s.folio = st.newFolio();
                collect(st, r.session.id, s.id, s.licensePlate, s.total, s.discount, "exit", "cash");
                s.receipt = receiptAnswer(st, s, chargeOf(s), "COMPROBANTE DE SALIDA");
            }
            out.add(syncRow(st, s));
        }
        return out;
    }

    // =====================================================================================
    // Entry and exit
    // =====================================================================================

    private static State.Stay newStay(State st, String plate, int type, Req r) {
        State.Stay s = new State.Stay();
        s.id = st.nextStayId++;
        s.licensePlate = plate;
        s.vehicleType = type;
        s.entryDate = new Date();
        s.terminalInId = st.company.get("terminal_id").getAsInt();
        if (r != null) {
            s.userInId = r.session.userId;
            s.sessionInId = r.session.id;
            s.deviceImeiIn = r.imei;
        } else {
            s.userInId = st.users.get(0).getAsJsonObject().get("id").getAsInt();
        }
        st.stays.add(s);
        return s;
    }

    private static Object vehicleEntry(State st, Req r) {
        JsonObject o = r.obj();
        String plate = js(o, "license_plate").trim();
        int type = ji(o, "vehicle_type");
        String coupon = js(o, "ticket_discount").trim();
        boolean entryPayment = st.bb("entry_payment");
        if (plate.isEmpty()) {
            throw new ApiError(422, "Debe ingresar una patente");
        }
        State.Stay inside = st.openStay(plate);
        if (type == 0 && entryPayment && inside != null) {
            // SearchActivity: collect the entry charge of a vehicle already inside
            if (!inside.entryPaid) {
                collectEntry(st, inside, st.entryCharge(inside.vehicleType, inside.coupon), "cash", r.session.id);
            }
            return copyReceipt(st, inside, null);
        }
        if (type < 1 || type > 11) {
            throw new ApiError(422, "Debe seleccionar un tipo de vehículo válido");
        }
        if (type > st.bi("max_parking_size") + 1) {
            throw new ApiError(422, "Tipo de vehículo no admitido en esta sucursal");
        }
        if (inside != null) {
            throw new ApiError(409, "El vehículo " + inside.licensePlate + " ya se encuentra ingresado");
        }
        State.Stay s = newStay(st, plate, type, r);
        s.coupon = coupon;
        String spot = js(o, "parking_spot").trim();
        s.parkingSpot = spot.isEmpty() ? null : spot;
        s.paymentMethod = ji(o, "payment_method");
        s.entryQr = entryQr(st, s);
        if (entryPayment) {
            State.Charge c = st.entryCharge(type, coupon);
            if (s.paymentMethod == 1) {
                State.Payment p = newPayment(st, s, c, coupon, true, r.session.id);
                Map<String, Object> m = entryAnswer(st, s);
                m.put("token", p.token);
                return m;
            }
            collectEntry(st, s, c, "cash", r.session.id);
            return copyReceipt(st, s, null);
        }
        return entryAnswer(st, s);
    }

    /** Entry-payment branches: the charge at entry; the stay stays open until the exit is recorded. */
    private static void collectEntry(State st, State.Stay s, State.Charge c, String method, int sessionId) {
        s.entryPaid = true;
        s.entryPaidAmount = c.total;
        s.subtotal = c.subtotal;
        s.discount = c.discount;
        s.total = c.total;
        s.totalMinutes = c.minutes;
        s.discountType = c.discountType;
        s.discounted = c.discounted;
        s.advancedRate = c.advanced;
        s.paymentMethod = "app".equals(method) ? 1 : 0;
        s.chargeType = 1;
        s.folio = st.newFolio();
        collect(st, sessionId, s.id, s.licensePlate, c.total, c.discount, "entry", method);
        Map<String, Object> m = entryAnswer(st, s);
        putAmounts(m, c);
        m.put("payment_realized", true);
        s.receipt = m;
    }

    private static Object vehicleExit(State st, Req r) {
        JsonObject o = r.obj();
        String plate = js(o, "license_plate").trim();
        String coupon = js(o, "ticket_discount").trim();
        if (plate.isEmpty()) {
            throw new ApiError(422, "Debe ingresar una patente");
        }
        State.Stay s = st.openStay(plate);
        if (s == null) {
            State.Stay last = st.lastStay(plate);
            if (last != null && last.transactionStateId == 2 && last.receipt != null && last.exitDate != null
                    && System.currentTimeMillis() - last.exitDate.getTime() < 10 * 60000L) {
                return copyReceipt(st, last, null); // a repeated exit gets the same receipt
            }
            throw new ApiError(404, "Vehículo no ha sido ingresado, verificar patente");
        }
        cancelPending(st, s);
        if (s.entryPaid) {
            // paid at entry: only the exit is recorded
            s.exitDate = new Date();
            s.transactionStateId = 2;
            s.userOutId = r.session.userId;
            s.sessionOutId = r.session.id;
            s.terminalOutId = st.company.get("terminal_id").getAsInt();
            s.deviceImeiOut = r.imei;
            s.receipt = receiptAnswer(st, s, chargeOf(s), "COMPROBANTE DE SALIDA");
            return copyReceipt(st, s, null);
        }
        State.Charge c = st.price(s.entryDate, s.vehicleType, coupon, new Date());
        close(st, s, c, coupon, "cash", r.session.id, r.imei, "exit");
        return copyReceipt(st, s, null);
    }

    /** Closes a stay by exit with a charge: records payment, operator, terminal and receipt. */
    private static void close(State st, State.Stay s, State.Charge c, String coupon, String method, int sessionId,
                              String imei, String kind) {
        State.Session session = sessionById(st, sessionId);
        int collected = s.entryPaid ? Math.max(0, c.total - s.entryPaidAmount) : c.total;
        s.exitDate = c.at != null ? c.at : new Date();
        s.subtotal = c.subtotal;
        s.discount = c.discount;
        s.total = s.entryPaid ? Math.max(c.total, s.total) : c.total;
        s.totalMinutes = c.minutes;
        s.discountType = c.discountType;
        s.discounted = c.discounted;
        s.advancedRate = c.advanced;
        if (coupon != null && !coupon.isEmpty()) {
            s.coupon = coupon;
        }
        s.paymentMethod = "app".equals(method) ? 1 : 0;
        s.chargeType = 1;
        s.transactionStateId = 2;
        s.userOutId = session != null ? session.userId : s.userInId;
        s.sessionOutId = sessionId;
        s.terminalOutId = st.company.get("terminal_id").getAsInt();
        s.deviceImeiOut = imei;
        s.folio = st.newFolio();
        collect(st, sessionId, s.id, s.licensePlate, collected, c.discount, kind, method);
        s.receipt = receiptAnswer(st, s, chargeOf(s), "COMPROBANTE DE SALIDA");
    }

    private static State.Charge chargeOf(State.Stay s) {
        State.Charge c = new State.Charge();
        c.at = s.exitDate;
        c.minutes = s.totalMinutes;
        c.subtotal = s.subtotal;
        c.discount = s.discount;
        c.total = s.total;
        c.discountType = s.discountType;
        c.discounted = s.discounted;
        c.advanced = s.advancedRate;
        return c;
    }

    private static void collect(State st, int sessionId, int stayId, String plate, int amount, int discount, String kind,
                                String method) {
        State.Collection c = new State.Collection();
        c.sessionId = sessionId;
        c.stayId = stayId;
        c.licensePlate = plate;
        c.amount = amount;
        c.discount = discount;
        c.kind = kind;
        c.method = method;
        c.at = new Date();
        st.collections.add(c);
    }

    private static Object vehicleSearch(State st, Req r) {
        String q = State.norm(r.q("query"));
        List<Object> out = new ArrayList<>();
        if (q.isEmpty()) {
            return out;
        }
        List<State.Stay> found = new ArrayList<>();
        for (State.Stay s : st.stays) {
            if (State.norm(s.licensePlate).contains(q)) {
                found.add(s);
            }
        }
        Collections.reverse(found);
        for (State.Stay s : found) {
            Map<String, Object> m = base(st, s);
            m.put("entry_date", State.date(s.entryDate));
            if (s.transactionStateId != 1 || s.entryPaid) {
                putAmounts(m, chargeOf(s));
            }
            if (s.exitDate != null) {
                m.put("exit_date", State.date(s.exitDate));
                m.put("exit_time", State.time(s.exitDate));
            }
            Map<String, Object> entry = entryAnswer(st, s);
            m.put("data_entry", entry.get("data"));
            m.put("qr_entry", entry.get("qr"));
            m.put("data_exit", s.receipt != null ? s.receipt.get("data") : "");
            m.put("qr_exit", s.receipt != null ? s.receipt.get("qr") : "");
            m.put("png", s.receipt != null ? s.receipt.get("png") : "");
            out.add(m);
        }
        return out;
    }

    // =====================================================================================
    // Fast entry (paper tickets) and QR exit
    // =====================================================================================

    private static Object fastEntry(State st, Req r) {
        JsonObject o = r.obj();
        String ticket = js(o, "license_plate").trim();
        int type = ji(o, "vehicle_type");
        if (ticket.isEmpty()) {
            throw new ApiError(422, "Debe ingresar el número de ticket");
        }
        Date entry = State.parseDisplay(js(o, "entry_date"));
        if (entry == null) {
            throw new ApiError(422, "Fecha de ingreso inválida");
        }
        if (entry.getTime() > System.currentTimeMillis() + 60000L) {
            throw new ApiError(422, "La fecha de ingreso no puede ser futura");
        }
        if (type < 1 || type > 11) {
            throw new ApiError(422, "Debe seleccionar un tipo de vehículo válido");
        }
        State.Stay s = st.openStay(ticket);
        if (s != null && !"fast".equals(s.origin)) {
            throw new ApiError(409, "El ticket " + ticket + " ya se encuentra ingresado");
        }
        if (s == null) {
            s = newStay(st, ticket, type, r);
            s.origin = "fast";
        }
        s.entryDate = entry;
        s.vehicleType = type;
        s.entryQr = entryQr(st, s);
        State.Charge c = st.price(s.entryDate, s.vehicleType, "", new Date());
        return receiptAnswer(st, s, c, "MONTO A COBRAR");
    }

    private static Object fastExit(State st, Req r, String idText) {
        State.Stay s = st.stay(parseId(idText));
        if (s == null) {
            throw new ApiError(404, "Ticket no encontrado");
        }
        if (!s.inside()) {
            return copyReceipt(st, s, null);
        }
        State.Charge c = st.price(s.entryDate, s.vehicleType, "", new Date());
        s.liberatedTicket = r.f("ticket");
        close(st, s, c, "", "cash", r.session.id, r.imei, "exit");
        return copyReceipt(st, s, null);
    }

    private static Object qrExitInit(State st, Req r) {
        State.Stay s = st.stay(parseId(r.f("transaction_id")));
        if (s == null) {
            throw new ApiError(404, "Ticket no encontrado");
        }
        String coupon = r.f("coupon").trim();
        st.qrQuotes.put(s.id, coupon);
        if (!s.inside()) {
            return copyReceipt(st, s, "REPRINT");
        }
        State.Charge c = st.price(s.entryDate, s.vehicleType, coupon.isEmpty() ? s.coupon : coupon, new Date());
        if (s.entryPaid) {
            int extra = c.total - s.entryPaidAmount;
            if (extra <= 0) {
                return copyReceipt(st, s, "REPRINT");
            }
            Map<String, Object> m = receiptAnswer(st, s, c, "MONTO EXTRA A COBRAR");
            m.put("total", extra);
            m.put("total_formatted", State.money(extra));
            m.put("state", "EXTRA_PAYMENT");
            return m;
        }
        Map<String, Object> m = receiptAnswer(st, s, c, "MONTO A COBRAR");
        m.put("state", "PAYMENT");
        return m;
    }

    private static Object qrExitFinish(State st, Req r) {
        State.Stay s = st.stay(parseId(r.f("transaction_id")));
        if (s == null) {
            throw new ApiError(404, "Ticket no encontrado");
        }
        if (!s.inside()) {
            return copyReceipt(st, s, "REPRINT");
        }
        String coupon = st.qrQuotes.containsKey(s.id) ? st.qrQuotes.remove(s.id) : "";
        State.Charge c = st.price(s.entryDate, s.vehicleType, coupon.isEmpty() ? s.coupon : coupon, new Date());
        close(st, s, c, coupon, "cash", r.session.id, r.imei, s.entryPaid ? "extra" : "exit");
        return copyReceipt(st, s, "PAID");
    }

    // =====================================================================================
    // App payments (WebPay)
    // =====================================================================================

    private static State.Payment newPayment(State st, State.Stay s, State.Charge c, String coupon, boolean atEntry, int sessionId) {
        cancelPending(st, s);
        State.Payment p = new State.Payment();
        p.token = "WP-" + s.id + "-" + hex(6);
        p.licensePlate = s.licensePlate;
        p.stayId = s.id;
        p.atEntry = atEntry;
        p.coupon = coupon;
        p.charge = c;
        p.createdAt = new Date();
        p.sessionId = sessionId;
        st.payments.add(p);
        return p;
    }

    private static void cancelPending(State st, State.Stay s) {
        for (State.Payment p : st.payments) {
            if (p.stayId == s.id && !p.paid) {
                p.cancelled = true;
            }
        }
    }

    private static Object payToWebPay(State st, Req r) {
        String plate = r.f("license_plate").trim();
        if (State.norm(plate).isEmpty()) {
            throw new ApiError(410, "Debes ingresar una patente válida");
        }
        State.Stay s = st.openStay(plate);
        if (s == null) {
            throw new ApiError(411, "Vehículo no ha sido ingresado, verificar patente");
        }
        String coupon = r.f("ticket_discount").trim();
        boolean atEntry = st.bb("entry_payment") && !s.entryPaid;
        State.Charge c = atEntry ? st.entryCharge(s.vehicleType, coupon) : st.price(s.entryDate, s.vehicleType, coupon, new Date());
        State.Payment p = newPayment(st, s, c, coupon, atEntry, r.session.id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("token", p.token);
        m.put("license_plate", s.licensePlate);
        m.put("amount", c.total);
        m.put("amount_formatted", State.money(c.total));
        return m;
    }

    private static Object cancelPayment(State st, Req r) {
        String plate = r.f("license_plate").trim();
        if (State.norm(plate).isEmpty()) {
            throw new ApiError(410, "Debes ingresar una patente válida");
        }
        State.Payment p = st.pendingPayment(plate);
        Map<String, Object> m = new LinkedHashMap<>();
        if (p == null) {
            if (st.openStay(plate) == null) {
                throw new ApiError(411, "Vehículo no ha sido ingresado, verificar patente");
            }
            m.put("token", "");
            m.put("message", "Sin pago pendiente");
            return m;
        }
        p.cancelled = true;
        State.Stay s = st.stay(p.stayId);
        if (p.atEntry && s != null && s.inside() && !s.entryPaid && s.sessionOutId == 0) {
            st.stays.remove(s); // the entry was opened for this app payment only
        }
        m.put("token", p.token);
        m.put("message", "Pago cancelado");
        return m;
    }

    private static Object paymentState(State st, Req r) {
        String plate = r.q("license_plate").trim();
        if (State.norm(plate).isEmpty()) {
            throw new ApiError(410, "Debes ingresar una patente válida");
        }
        State.Payment p = st.lastPayment(plate);
        if (p == null) {
            if (st.openStay(plate) == null) {
                throw new ApiError(411, "Vehículo no ha sido ingresado, verificar patente");
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("license_plate", plate);
            m.put("payment_realized", false);
            return m;
        }
        if (!p.paid) {
            p.polls++;
            if (st.autoPayAfterPolls > 0 && p.polls >= st.autoPayAfterPolls) {
                completePayment(st, p);
            }
        }
        State.Stay s = st.stay(p.stayId);
        if (p.paid && s != null && s.receipt != null) {
            Map<String, Object> m = copyReceipt(st, s, null);
            m.put("payment_realized", true);
            return m;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("license_plate", p.licensePlate);
        m.put("payment_realized", false);
        m.put("token", p.token);
        m.put("total", p.charge.total);
        m.put("total_formatted", State.money(p.charge.total));
        return m;
    }

    private static void completePayment(State st, State.Payment p) {
        p.paid = true;
        p.paidAt = new Date();
        State.Stay s = st.stay(p.stayId);
        int sessionId = p.sessionId;
        if (s == null) {
            return;
        }
        if (p.atEntry) {
            collectEntry(st, s, p.charge, "app", sessionId);
        } else if (s.inside()) {
            p.charge.at = p.paidAt;
            close(st, s, p.charge, p.coupon, "app", sessionId, null, "exit");
        }
    }

    // =====================================================================================
    // Balances, escapes, subscriptions, messages
    // =====================================================================================

    private static Map<String, Object> pendingBalance(State st, String plate) {
        if (State.norm(plate).isEmpty()) {
            throw new ApiError(422, "Debe ingresar una patente");
        }
        int amount = st.balance(plate);
        State.Debt oldest = st.oldestDebt(plate);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("license_plate", plate);
        m.put("outstanding_balance", amount);
        m.put("has_outstanding_balance", amount > 0);
        m.put("outstanding_balance_formatted", State.money(amount));
        m.put("outstanding_balance_date", oldest == null ? "" : State.date(oldest.exitDate));
        m.put("folio", "");
        List<Object> tx = new ArrayList<>();
        for (State.Debt d : st.debts) {
            if (d.amount > 0 && State.norm(d.licensePlate).equals(State.norm(plate))) {
                Map<String, Object> t = new LinkedHashMap<>();
                t.put("id", d.stayId);
                t.put("total_minutes", d.minutes);
                t.put("charge_type", 4);
                t.put("license_plate", d.licensePlate);
                t.put("entry_date", State.date(d.entryDate) + " " + State.time(d.entryDate));
                t.put("exit_date", State.date(d.exitDate) + " " + State.time(d.exitDate));
                t.put("outstanding_balance", String.valueOf(d.amount));
                t.put("outstanding_formatted", State.money(d.amount));
                t.put("spaces", d.spaces);
                t.put("entry_date_formatted", State.date(d.entryDate));
                t.put("exit_date_formatted", State.date(d.exitDate));
                t.put("start_time_formatted", State.time(d.entryDate));
                t.put("end_time_formatted", State.time(d.exitDate));
                t.put("company_address", st.cs("company_address"));
                t.put("company_commune", st.cs("company_commune"));
                t.put("company_region", st.cs("company_region"));
                tx.add(t);
            }
        }
        m.put("transactions", tx);
        return m;
    }

    private static Object payPendingBalance(State st, Req r, String plate) {
        int amount;
        try {
            amount = Integer.parseInt(r.f("amount").trim());
        } catch (NumberFormatException e) {
            throw new ApiError(422, "Monto inválido");
        }
        int balance = st.balance(plate);
        if (balance <= 0) {
            throw new ApiError(422, "La patente no tiene saldo pendiente");
        }
        if (amount <= 0) {
            throw new ApiError(422, "Monto inválido");
        }
        int pay = Math.min(amount, balance);
        int left = pay;
        for (State.Debt d : st.debts) {
            if (left > 0 && d.amount > 0 && State.norm(d.licensePlate).equals(State.norm(plate))) {
                int part = Math.min(left, d.amount);
                d.amount -= part;
                left -= part;
            }
        }
        collect(st, r.session.id, 0, plate, pay, 0, "balance", "cash");
        Map<String, Object> m = pendingBalance(st, plate);
        String folio = st.newFolio();
        m.put("folio", folio);
        m.put("paid_amount", pay);
        m.put("paid_amount_formatted", State.money(pay));
        if (st.cb("ebilling")) {
            m.put("ted", ted(folio));
        }
        return m;
    }

    private static Object reportEscaped(State st, Req r) {
        String plate = r.f("license_plate").trim();
        String status = r.f("status").trim();
        if (State.norm(plate).isEmpty()) {
            throw new ApiError(422, "Debe ingresar una patente");
        }
        if (!status.equals("escaped") && !status.equals("unpaid")) {
            throw new ApiError(422, "Estado de reporte inválido");
        }
        State.EscapeReport rep = new State.EscapeReport();
        rep.id = st.nextReportId++;
        rep.licensePlate = plate;
        rep.image = r.f("image");
        rep.description = r.f("description");
        rep.status = status;
        rep.userId = r.session.userId;
        rep.at = new Date();
        String text = "Vehículo " + plate + (status.equals("escaped") ? " reportado como escapado" : " reportado como impago");
        State.Stay s = st.openStay(plate);
        if (s != null) {
            rep.stayId = s.id;
            State.Charge c = st.price(s.entryDate, s.vehicleType, s.coupon, new Date());
            s.exitDate = new Date();
            s.totalMinutes = c.minutes;
            s.transactionStateId = 3;
            s.userOutId = r.session.userId;
            s.sessionOutId = r.session.id;
            s.escapeStatus = status;
            s.chargeType = status.equals("unpaid") ? 4 : 0;
            if (status.equals("unpaid") && c.total > 0) {
                s.subtotal = c.subtotal;
                s.total = c.total;
                st.addDebt(s, c.total);
                text += ". Saldo pendiente: $" + State.money(st.balance(plate));
            }
        } else {
            text += " (sin ingreso abierto)";
        }
        st.reports.add(rep);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("title", "Reporte enviado");
        m.put("message", text);
        return m;
    }

    private static Object plans(State st) {
        List<Object> out = new ArrayList<>();
        for (State.Plan p : st.plans) {
            out.add(planMap(p));
        }
        return out;
    }

    private static Map<String, Object> planMap(State.Plan p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", p.id);
        m.put("name", p.name);
        m.put("detail", p.detail);
        m.put("start_hour", p.startHour);
        m.put("end_hour", p.endHour);
        m.put("cost", p.cost);
        m.put("formatted_cost", State.money(p.cost));
        m.put("days", p.days);
        return m;
    }

    private static Object paySubscription(State st, Req r) {
        String plate = r.f("license_plate").trim();
        if (State.norm(plate).isEmpty()) {
            throw new ApiError(422, "Debe ingresar una patente");
        }
        State.Plan p;
        try {
            p = st.plan(Integer.parseInt(r.f("prepaid_plan_id").trim()));
        } catch (NumberFormatException e) {
            p = null;
        }
        if (p == null) {
            throw new ApiError(404, "Plan no encontrado");
        }
        Date start = new Date();
        Calendar end = Calendar.getInstance();
        end.setTime(start);
        end.add(Calendar.DAY_OF_MONTH, p.days);
        State.SoldSubscription s = new State.SoldSubscription();
        s.id = st.nextSubscriptionId++;
        s.prepaidPlanId = p.id;
        s.licensePlate = plate;
        s.name = p.name;
        s.detail = p.detail;
        s.startHour = p.startHour;
        s.endHour = p.endHour;
        s.cost = p.cost;
        s.formattedCost = State.money(p.cost);
        s.startsAt = State.date(start);
        s.endsAt = State.date(end.getTime());
        s.folio = st.newFolio();
        s.ebillingPresent = st.cb("ebilling");
        s.ted = s.ebillingPresent ? ted(s.folio) : null;
        s.userId = r.session.userId;
        s.at = start;
        st.subscriptions.add(s);
        collect(st, r.session.id, 0, plate, p.cost, 0, "subscription", "cash");
        Map<String, Object> m = planMap(p);
        m.put("subscription_id", s.id);
        m.put("license_plate", plate);
        m.put("starts_at", s.startsAt);
        m.put("ends_at", s.endsAt);
        m.put("folio", s.folio);
        m.put("ebilling_present", s.ebillingPresent);
        if (s.ted != null) {
            m.put("ted", s.ted);
        }
        return m;
    }

    private static Object sendMessage(State st, Req r) {
        JsonObject o = r.obj();
        String title = js(o, "title").trim();
        String message = js(o, "message").trim();
        if (title.isEmpty() || message.isEmpty()) {
            throw new ApiError(422, "Debe ingresar asunto y mensaje");
        }
        State.Message msg = new State.Message();
        msg.id = st.nextMessageId++;
        msg.title = title;
        msg.message = message;
        msg.userId = r.session.userId;
        msg.at = new Date();
        st.messages.add(msg);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("title", "Mensaje enviado");
        m.put("message", "Mensaje \"" + title + "\" recibido (N " + msg.id + ")");
        return m;
    }

    /** Test hooks, without TOKEN: POST _standin/pagar (form token or license_plate), GET _standin/estado. */
    private static Object hook(State st, Req r) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (r.path.equals("_standin/pagar")) {
            String token = r.f("token");
            String plate = r.f("license_plate");
            State.Payment target = null;
            for (State.Payment p : st.payments) {
                if (!p.paid && !p.cancelled && (p.token.equals(token)
                        || (!State.norm(plate).isEmpty() && State.norm(p.licensePlate).equals(State.norm(plate))))) {
                    target = p;
                }
            }
            if (target == null) {
                throw new ApiError(404, "Sin pago pendiente");
            }
            completePayment(st, target);
            m.put("token", target.token);
            m.put("paid", true);
            return m;
        }
        if (r.path.equals("_standin/estado")) {
            List<Object> inside = new ArrayList<>();
            for (State.Stay s : st.stays) {
                if (s.inside()) {
                    inside.add(s.id + " " + s.licensePlate);
                }
            }
            m.put("inside", inside);
            m.put("stays", st.stays.size());
            m.put("open_sessions", openSessions().size());
            m.put("payments", st.payments.size());
            m.put("reports", st.reports.size());
            m.put("messages", st.messages.size());
            m.put("subscriptions", st.subscriptions.size());
            m.put("uploaded_transactions", st.uploadedTransactions.size());
            return m;
        }
        throw new ApiError(404, "Ruta no encontrada: " + r.path);
    }

    // =====================================================================================
    // Answers and ticket texts
    // =====================================================================================

    private static Map<String, Object> base(State st, State.Stay s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", s.id);
        m.put("license_plate", s.licensePlate);
        m.put("vehicle", State.vehicleName(s.vehicleType));
        m.put("vehicle_type", s.vehicleType);
        m.put("spaces", State.spaces(s.vehicleType));
        m.put("entry_date", State.date(s.entryDate));
        m.put("entry_time", State.time(s.entryDate));
        m.put("transaction_state", s.transactionStateId == 1 && s.entryPaid ? 2 : s.transactionStateId);
        m.put("transaction_state_id", s.transactionStateId);
        m.put("transaction_number", String.valueOf(s.id));
        m.put("ticket_discount", s.coupon == null ? "" : s.coupon);
        if (s.parkingSpot != null) {
            m.put("parking_spot", s.parkingSpot);
        }
        m.put("payment_method", s.paymentMethod);
        m.put("charge_type", s.chargeType);
        m.put("advanced_rate", s.advancedRate);
        m.put("location", st.bs("name"));
        m.put("terminal", st.cs("terminal"));
        JsonObject user = st.user(s.userInId);
        m.put("operator", user == null ? "" : operatorName(user));
        if (s.folio != null) {
            m.put("folio", s.folio);
        }
        if (s.liberatedTicket != null) {
            m.put("liberated_ticket_number", s.liberatedTicket);
        }
        int balance = st.balance(s.licensePlate);
        State.Debt oldest = st.oldestDebt(s.licensePlate);
        m.put("has_outstanding_balance", balance > 0);
        m.put("outstanding_balance", balance);
        m.put("outstanding_balance_formatted", State.money(balance));
        m.put("outstanding_balance_date", oldest == null ? "" : State.date(oldest.exitDate));
        return m;
    }

    private static void putAmounts(Map<String, Object> m, State.Charge c) {
        m.put("minutes", c.minutes);
        m.put("total_time", State.duration(c.minutes));
        m.put("subtotal", c.subtotal);
        m.put("discount", c.discount);
        m.put("total", c.total);
        m.put("subtotal_formatted", State.money(c.subtotal));
        m.put("discount_formatted", State.money(c.discount));
        m.put("total_formatted", State.money(c.total));
        m.put("advanced_rate", c.advanced);
    }

    private static Map<String, Object> entryAnswer(State st, State.Stay s) {
        Map<String, Object> m = base(st, s);
        StringBuilder t = header(st, s.entryPaid ? "COMPROBANTE DE PAGO" : "TICKET DE INGRESO");
        t.append("Ubicacion: ").append(st.bs("name")).append('\n');
        t.append("Patente:   ").append(s.licensePlate).append('\n');
        t.append("Vehiculo:  ").append(State.vehicleName(s.vehicleType)).append(" (").append(State.spaces(s.vehicleType)).append(")\n");
        t.append("Fecha:     ").append(State.date(s.entryDate)).append('\n');
        t.append("Hora:      ").append(State.time(s.entryDate)).append('\n');
        t.append("Ticket N:  ").append(s.id).append('\n');
        t.append("Operador:  ").append(m.get("operator")).append('\n');
        t.append("Terminal:  ").append(st.cs("terminal")).append('\n');
        if (s.parkingSpot != null) {
            t.append("Estacionamiento: ").append(s.parkingSpot).append('\n');
        }
        if (s.coupon != null && !s.coupon.isEmpty()) {
            t.append("Descuento: ").append(s.coupon).append('\n');
        }
        t.append(SEP).append('\n');
        if (s.entryPaid) {
            t.append("Sub-Total: $").append(State.money(s.subtotal)).append('\n');
            t.append("Descuento: $").append(State.money(s.discount)).append('\n');
            t.append("Total:     $").append(State.money(s.total)).append('\n');
            t.append("Pago:      ").append(s.paymentMethod == 1 ? "App" : "Efectivo").append('\n');
            t.append("Folio:     ").append(s.folio).append('\n');
            t.append(SEP).append('\n');
        }
        rates(st, t, s.advancedRate);
        balanceLines(m, t);
        m.put("data", t.toString() + "##" + "Presente este ticket al salir.\nGracias por su preferencia.\n");
        m.put("qr", s.entryQr == null ? "" : s.entryQr);
        m.put("png", "");
        return m;
    }

    private static Map<String, Object> receiptAnswer(State st, State.Stay s, State.Charge c, String title) {
        Map<String, Object> m = base(st, s);
        putAmounts(m, c);
        Date exit = c.at != null ? c.at : new Date();
        if (s.exitDate != null) {
            m.put("exit_date", State.date(s.exitDate));
        }
        m.put("exit_time", State.time(exit));
        StringBuilder t = header(st, title);
        t.append("Ubicacion: ").append(st.bs("name")).append('\n');
        t.append("Patente:   ").append(s.licensePlate).append('\n');
        t.append("Vehiculo:  ").append(State.vehicleName(s.vehicleType)).append(" (").append(State.spaces(s.vehicleType)).append(")\n");
        t.append("Ingreso:   ").append(State.date(s.entryDate)).append(' ').append(State.time(s.entryDate)).append('\n');
        t.append("Salida:    ").append(State.date(exit)).append(' ').append(State.time(exit)).append('\n');
        t.append("Tiempo:    ").append(State.duration(c.minutes)).append('\n');
        t.append("Ticket N:  ").append(s.id).append('\n');
        if (s.liberatedTicket != null && !s.liberatedTicket.isEmpty()) {
            t.append("Ticket liberado: ").append(s.liberatedTicket).append('\n');
        }
        if (s.coupon != null && !s.coupon.isEmpty()) {
            t.append("Cupon:     ").append(s.coupon).append(c.advanced ? " (tarifa especial)" : "").append('\n');
        }
        t.append(SEP).append('\n');
        t.append("Sub-Total: $").append(State.money(c.subtotal)).append('\n');
        t.append("Descuento: $").append(State.money(c.discount)).append('\n');
        t.append("Total:     $").append(State.money(c.total)).append('\n');
        if (s.entryPaid) {
            t.append("Pagado al ingreso: $").append(State.money(s.entryPaidAmount)).append('\n');
            if (c.total > s.entryPaidAmount) {
                t.append("Monto extra:       $").append(State.money(c.total - s.entryPaidAmount)).append('\n');
            }
        } else if (s.transactionStateId != 1) {
            t.append("Pago:      ").append(s.paymentMethod == 1 ? "App" : "Efectivo").append('\n');
        }
        if (s.folio != null) {
            t.append("Folio:     ").append(s.folio).append('\n');
        }
        t.append(SEP).append('\n');
        balanceLines(m, t);
        m.put("data", t.toString() + "##" + "Gracias por su visita.\n");
        m.put("qr", "");
        boolean billed = st.cb("ebilling") && s.folio != null;
        String png = billed ? ted(s.folio) : "";
        m.put("png", billed ? png.substring(png.indexOf(',') + 1) : "");
        return m;
    }

    private static void balanceLines(Map<String, Object> m, StringBuilder t) {
        if (Boolean.TRUE.equals(m.get("has_outstanding_balance"))) {
            t.append("SALDO PENDIENTE: $").append(m.get("outstanding_balance_formatted")).append('\n');
            t.append("FECHA SALDO:     ").append(m.get("outstanding_balance_date")).append('\n');
            t.append(SEP).append('\n');
        }
    }

    private static void rates(State st, StringBuilder t, boolean advanced) {
        String p = advanced ? "advanced_" : "";
        t.append("Tarifa: ").append(st.bi(p + "initial_minute_fraction")).append(" min $")
                .append(State.money(st.bi(p + "initial_cost_fraction"))).append('\n');
        t.append("Luego $").append(State.money(st.bi(p + "cost_fraction"))).append(" cada ")
                .append(st.bi(p + "minute_fraction")).append(" min\n");
        if (st.bi("minutes_tolerance") > 0) {
            t.append("Tolerancia: ").append(st.bi("minutes_tolerance")).append(" min\n");
        }
        t.append(SEP).append('\n');
    }

    private static StringBuilder header(State st, String title) {
        StringBuilder t = new StringBuilder();
        String company = st.cs("company").replace("\\n", " ");
        t.append(center(company));
        t.append(center(title));
        t.append(center("RUT: " + st.cs("company_rut")));
        for (String line : st.cs("company_address").split("\\\\n")) {
            t.append(center(line));
        }
        t.append(SEP).append('\n');
        return t;
    }

    /** The stored receipt of a stay (a copy), with the QR-exit state when asked. */
    private static Map<String, Object> copyReceipt(State st, State.Stay s, String qrState) {
        if (s.receipt == null) {
            s.receipt = receiptAnswer(st, s, chargeOf(s), "COMPROBANTE DE SALIDA");
        }
        Map<String, Object> m = new LinkedHashMap<>(s.receipt);
        m.put("transaction_state", s.transactionStateId == 1 && s.entryPaid ? 2 : s.transactionStateId);
        m.put("state", qrState == null ? "PAID" : qrState);
        return m;
    }

    /** Version-1 QrCode text, encrypted as QrChargeActivity decrypts it, with the ";" end mark. */
    private static String entryQr(State st, State.Stay s) {
        String plain = "1&&" + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(s.entryDate)
                + "&&" + s.id + "&&" + st.bi("id") + "&&" + st.qr.get("access_type").getAsString()
                + "&&" + st.qr.get("expiration_minutes").getAsInt();
        String password = CryptoUtility.md5(st.qr.get("key").getAsString());
        try {
            return CryptoUtility.encrypt(plain, password) + ";";
        } catch (Throwable outsideAndroid) {
            // CryptoUtility logs with android.util.Log, which needs Robolectric; outside it the
            // same layout is produced here: hex salt (8 bytes), IV (16 bytes), AES-CBC ciphertext.
            try {
                byte[] salt = new byte[8];
                RANDOM.nextBytes(salt);
                SecretKey key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                        .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 1024, 256));
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getEncoded(), "AES"));
                byte[] data = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
                return hexOf(salt) + hexOf(cipher.getIV()) + hexOf(data) + ";";
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** An e-billing stamp (TED) as a data URL: a small PNG drawn from the folio's digits. */
    private static String ted(String folio) {
        try {
            int cells = 24;
            BufferedImage img = new BufferedImage(cells * 4, 32, BufferedImage.TYPE_INT_RGB);
            long bits = Long.parseLong(folio) * 2654435761L;
            for (int x = 0; x < img.getWidth(); x++) {
                boolean dark = ((bits >> ((x / 4) % 48)) & 1) == 1 || x % 16 == 0;
                for (int y = 0; y < img.getHeight(); y++) {
                    img.setRGB(x, y, dark ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // =====================================================================================
    // Small helpers
    // =====================================================================================

    private static State.Session sessionById(State st, int id) {
        for (State.Session s : st.sessions) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    private static String operatorName(JsonObject user) {
        return user.get("first_name").getAsString() + " " + user.get("last_name").getAsString();
    }

    /** Branch and commune; the logout ticket cuts it at " - ". */
    private static String location(State st) {
        return st.bs("name") + " - " + st.cs("company_commune");
    }

    private static int parseId(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(422, "Número de ticket inválido");
        }
    }

    private static String js(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int ji(JsonObject o, String key) {
        JsonElement e = o.get(key);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsInt();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    private static boolean jb(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static String center(String text) {
        if (text.length() >= WIDTH) {
            return text + "\n";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < (WIDTH - text.length()) / 2; i++) {
            sb.append(' ');
        }
        return sb.append(text).append('\n').toString();
    }

    private static String pad(String text, int width) {
        StringBuilder sb = new StringBuilder(text);
        while (sb.length() < width) {
            sb.append(' ');
        }
        return sb.toString();
    }

    private static String join(List<String> items, String sep) {
        StringBuilder sb = new StringBuilder();
        for (Iterator<String> it = items.iterator(); it.hasNext(); ) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(sep);
            }
        }
        return sb.toString();
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hexOf(b).toLowerCase(Locale.ROOT);
    }

    private static String hexOf(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

}
