// Stands in for the parking backend's data store (what api/ApiClient.java reads back): users,
// sessions, company and branch settings, stays, app payments, balances per plate, plans and sold
// subscriptions, escape reports and messages, all in memory, loaded from seed.json beside this file.
// Pricing follows the app's offline rules (utilities/ChargeUtility.java), so online and offline
// prices agree.
package standin;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

public class State {

    static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .disableHtmlEscaping()
            .create();

    /** One vehicle stay (a transaction). state: 1 open, 2 closed by exit, 3 closed by admin. */
    public static class Stay {
        public int id;
        public String licensePlate;
        public int vehicleType;
        public Date entryDate;
        public Date exitDate;
        public int transactionStateId = 1;
        public int chargeType;
        public int subtotal, discount, total, totalMinutes, discountType;
        public boolean advancedRate, discounted;
        public String coupon = "";
        public int paymentMethod;          // 0 cash, 1 app
        public String parkingSpot;
        public int userInId, userOutId, terminalInId, terminalOutId, sessionInId, sessionOutId;
        public String deviceImeiIn, deviceImeiOut;
        public boolean entryPaid;          // entry-payment branches: charged at entry
        public int entryPaidAmount;
        public String origin = "app";      // app, fast, offline, seed, test
        public String liberatedTicket;
        public String entryQr = "";
        public String folio;
        public String escapeStatus;
        public String rawEntryDate;        // as uploaded, when it could not be parsed
        public Map<String, Object> receipt; // the answer given when it was charged (reprints)

        public boolean inside() {
            return transactionStateId == 1;
        }
    }

    /** What a stay costs at a moment. */
    public static class Charge {
        public Date at;
        public int minutes, subtotal, discount, total, discountType;
        public boolean advanced, discounted;
    }

    /** A payment made through the customer's app (WebPay), pending until the provider marks it. */
    public static class Payment {
        public String token;
        public String licensePlate;
        public int stayId, sessionId;
        public boolean atEntry;
        public String coupon;
        public Charge charge;
        public boolean paid, cancelled;
        public int polls;
        public Date createdAt, paidAt;
    }

    /** An amount a plate still owes. */
    public static class Debt {
        public int stayId;
        public String licensePlate;
        public String spaces;
        public int original, amount, minutes;
        public Date entryDate, exitDate, createdAt;
    }

    public static class Session {
        public int id;
        public String token;
        public int userId;
        public String imei, simNumber;
        public Date loginAt, logoutAt;
        public boolean open = true;
    }

    public static class EscapeReport {
        public int id, stayId, userId;
        public String licensePlate, image, description, status;
        public Date at;
    }

    public static class Message {
        public int id, userId;
        public String title, message;
        public Date at;
    }

    /** Money collected: by whom (session), for what (kind: entry, exit, extra, balance, subscription) and how. */
    public static class Collection {
        public int sessionId, stayId, amount, discount;
        public String licensePlate, kind, method; // method: cash or app
        public Date at;
    }

    public static class Plan {
        public int id;
        public String name, detail, startHour, endHour;
        public int cost, days;
    }

    public static class SoldSubscription {
        public int id, prepaidPlanId, cost, userId;
        public String licensePlate, name, detail, startHour, endHour, formattedCost, startsAt, endsAt, folio, ted;
        public boolean ebillingPresent;
        public Date at;
    }

    // Settings (copies of the seed, tweakable per test)
    public JsonObject seed, company, branch, qr;
    public JsonArray users;
    public final List<String> revokedImeis = new ArrayList<>();
    public final Map<String, String> loginCodes = new LinkedHashMap<>(); // one-time QR login code -> username
    public final List<Plan> plans = new ArrayList<>();

    // Data
    public final List<Session> sessions = new ArrayList<>();
    public final List<Stay> stays = new ArrayList<>();
    public final List<Payment> payments = new ArrayList<>();
    public final List<Debt> debts = new ArrayList<>();
    public final List<EscapeReport> reports = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<SoldSubscription> subscriptions = new ArrayList<>();
    public final List<JsonObject> uploadedTransactions = new ArrayList<>();
    public final List<Collection> collections = new ArrayList<>();
    public final Map<Integer, String> qrQuotes = new LinkedHashMap<>(); // stay id -> coupon quoted by salida_qr
    public final List<String> requests = new ArrayList<>();
    public int autoPayAfterPolls;

    int nextStayId, nextSessionId, nextFolio, nextReportId = 1, nextMessageId = 1, nextSubscriptionId = 1;

    State() {
        String text = readSeed();
        seed = new JsonParser().parse(text).getAsJsonObject();
        company = seed.getAsJsonObject("company").deepCopy();
        branch = seed.getAsJsonObject("branch").deepCopy();
        qr = seed.getAsJsonObject("qr").deepCopy();
        users = seed.getAsJsonArray("users").deepCopy();
        for (JsonElement e : seed.getAsJsonArray("revoked_imeis")) {
            revokedImeis.add(e.getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("plans")) {
            plans.add(GSON.fromJson(e, Plan.class));
        }
        nextStayId = seed.get("first_transaction_id").getAsInt();
        nextSessionId = seed.get("first_session_id").getAsInt();
        nextFolio = seed.get("first_folio").getAsInt();
        for (JsonElement e : seed.getAsJsonArray("balances")) {
            JsonObject b = e.getAsJsonObject();
            addDebtStay(b.get("license_plate").getAsString(), b.get("vehicle_type").getAsInt(),
                    b.get("amount").getAsInt(), b.get("minutes").getAsInt(), b.get("days_ago").getAsInt());
        }
    }

    private static String readSeed() {
        try {
            InputStream in = State.class.getResourceAsStream("/standin/seed.json");
            if (in != null) {
                StringBuilder sb = new StringBuilder();
                InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8);
                char[] buf = new char[4096];
                int n;
                while ((n = r.read(buf)) > 0) {
                    sb.append(buf, 0, n);
                }
                r.close();
                return sb.toString();
            }
            File f = new File("stubs/server/standin/seed.json");
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("standin: cannot read seed.json", e);
        }
    }

    /** A closed stay left unpaid, with its debt (seed balances, escape reports "unpaid", tests). */
    Debt addDebtStay(String plate, int vehicleType, int amount, int minutes, int daysAgo) {
        Stay s = new Stay();
        s.id = nextStayId++;
        s.licensePlate = plate;
        s.vehicleType = vehicleType;
        s.exitDate = new Date(System.currentTimeMillis() - daysAgo * 86400000L);
        s.entryDate = new Date(s.exitDate.getTime() - minutes * 60000L);
        s.transactionStateId = 3;
        s.chargeType = 4;
        s.totalMinutes = minutes;
        s.subtotal = amount;
        s.total = amount;
        s.origin = "seed";
        stays.add(s);
        return addDebt(s, amount);
    }

    Debt addDebt(Stay s, int amount) {
        Debt d = new Debt();
        d.stayId = s.id;
        d.licensePlate = s.licensePlate;
        d.spaces = spaces(s.vehicleType);
        d.original = amount;
        d.amount = amount;
        d.minutes = s.totalMinutes;
        d.entryDate = s.entryDate;
        d.exitDate = s.exitDate != null ? s.exitDate : new Date();
        d.createdAt = new Date();
        debts.add(d);
        return d;
    }

    // ----- lookups -----

    /** Plates match ignoring case, dashes and spaces (the app sends "AB-CD-12", "ab-cd-12", "AB CD 12"). */
    static String norm(String plate) {
        return plate == null ? "" : plate.toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]", "");
    }

    Stay openStay(String plate) {
        String n = norm(plate);
        for (Stay s : stays) {
            if (s.inside() && norm(s.licensePlate).equals(n)) {
                return s;
            }
        }
        return null;
    }

    Stay lastStay(String plate) {
        String n = norm(plate);
        Stay found = null;
        for (Stay s : stays) {
            if (norm(s.licensePlate).equals(n)) {
                found = s;
            }
        }
        return found;
    }

    Stay stay(int id) {
        for (Stay s : stays) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    Session session(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (Session s : sessions) {
            if (s.open && token.equals(s.token)) {
                return s;
            }
        }
        return null;
    }

    JsonObject user(int id) {
        for (JsonElement e : users) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject userByName(String username) {
        for (JsonElement e : users) {
            if (e.getAsJsonObject().get("username").getAsString().equalsIgnoreCase(username)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    Plan plan(int id) {
        for (Plan p : plans) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    Payment pendingPayment(String plate) {
        String n = norm(plate);
        for (Payment p : payments) {
            if (!p.paid && !p.cancelled && norm(p.licensePlate).equals(n)) {
                return p;
            }
        }
        return null;
    }

    Payment lastPayment(String plate) {
        String n = norm(plate);
        Payment found = null;
        for (Payment p : payments) {
            if (!p.cancelled && norm(p.licensePlate).equals(n)) {
                found = p;
            }
        }
        return found;
    }

    int balance(String plate) {
        int sum = 0;
        String n = norm(plate);
        for (Debt d : debts) {
            if (norm(d.licensePlate).equals(n)) {
                sum += d.amount;
            }
        }
        return sum;
    }

    Debt oldestDebt(String plate) {
        String n = norm(plate);
        for (Debt d : debts) {
            if (d.amount > 0 && norm(d.licensePlate).equals(n)) {
                return d;
            }
        }
        return null;
    }

    String newFolio() {
        return String.valueOf(nextFolio++);
    }

    // ----- branch settings -----

    int bi(String key) {
        JsonElement e = branch.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    float bf(String key) {
        JsonElement e = branch.get(key);
        return e == null || e.isJsonNull() ? 0f : e.getAsFloat();
    }

    boolean bb(String key) {
        JsonElement e = branch.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    String bs(String key) {
        JsonElement e = branch.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    String cs(String key) {
        JsonElement e = company.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    boolean cb(String key) {
        JsonElement e = company.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    // ----- pricing, as utilities/ChargeUtility.java does it offline -----

    /** What the app's PatternUtility.matchParams is taken to do: the whole code matches the regex. */
    static boolean matches(String regex, String code) {
        if (regex == null || regex.isEmpty() || code == null || code.isEmpty()) {
            return false;
        }
        try {
            return code.matches(regex);
        } catch (PatternSyntaxException e) {
            return false;
        }
    }

    static double multiplier(int vehicleType) {
        if (vehicleType == 1) {
            return 0.5;
        } else if (vehicleType > 2 && vehicleType < 12) {
            return vehicleType - 1;
        }
        return 1.0;
    }

    /** Prices a stay from entry to `now` (capped at the end of the day's time block) with a coupon. */
    Charge price(Date entry, int vehicleType, String coupon, Date now) {
        boolean advanced = bb("advanced_rate_enabled") && matches(bs("advanced_regex"), coupon);
        Date exit = blockCappedExit(now, advanced);
        int minutes = (int) Math.max(0, (exit.getTime() - entry.getTime()) / 60000L);
        Charge c = priceMinutes(minutes, vehicleType, coupon, advanced, bi("minutes_tolerance"));
        c.at = exit;
        return c;
    }

    /** The charge at entry in entry-payment branches: the initial fraction, with the coupon. */
    Charge entryCharge(int vehicleType, String coupon) {
        boolean advanced = bb("advanced_rate_enabled") && matches(bs("advanced_regex"), coupon);
        int minutes = bi(advanced ? "advanced_initial_minute_fraction" : "initial_minute_fraction");
        Charge c = priceMinutes(minutes, vehicleType, coupon, advanced, 0);
        c.at = new Date();
        return c;
    }

    Charge priceMinutes(int minutes, int vehicleType, String coupon, boolean advanced, int tolerance) {
        Charge c = new Charge();
        c.minutes = minutes;
        c.advanced = advanced;
        double mult = multiplier(vehicleType);
        int discountAmount = 0;
        String[] slots = {"one", "two", "three", "four"};
        for (String slot : slots) {
            if (bb("discount_enabled_" + slot) && matches(bs("discount_regex_" + slot), coupon)) {
                c.discounted = true;
                int type = bi("discount_type_" + slot);
                if (type == 1) {
                    c.discountType = 2;
                    discountAmount = bi("discount_amount_" + slot);
                } else if (type == 0) {
                    c.discountType = 1;
                    discountAmount = bi("discount_amount_" + slot);
                }
                break;
            }
        }
        c.subtotal = cost(minutes, 0, mult, advanced, tolerance);
        if (!advanced && c.discountType == 1) {
            c.total = Math.max(c.subtotal - discountAmount, 0);
        } else if (!advanced && c.discountType == 2) {
            c.total = cost(minutes, discountAmount, mult, advanced, tolerance);
        } else {
            c.total = c.subtotal;
        }
        c.discount = c.subtotal - c.total;
        return c;
    }

    /** ChargeUtility.calculateTotalCostService, step by step (same float arithmetic). */
    int cost(int totalMinutes, int discountMinutes, double priceMultiplier, boolean advanced, int tolerance) {
        String p = advanced ? "advanced_" : "";
        float initialCostFraction = bf(p + "initial_cost_fraction");
        float initialMinuteFraction = bf(p + "initial_minute_fraction");
        float costFraction = bf(p + "cost_fraction");
        float minuteFraction = bf(p + "minute_fraction");
        int maximumMinutes = bi(p + "maximum_minutes");
        int maximumAmount = bi(p + "maximum_amount");
        if (totalMinutes <= discountMinutes) {
            return 0;
        }
        if (totalMinutes <= tolerance) {
            return 0;
        }
        float totalMinutesService = Math.min(Math.max(totalMinutes - discountMinutes, 0), maximumMinutes);
        float minutesService = (float) Math.max(totalMinutesService - initialMinuteFraction, 0.0);
        initialMinuteFraction = Math.min(totalMinutesService, initialMinuteFraction);
        if (bi("initial_charge_method") == 1) {
            initialCostFraction = initialMinuteFraction * initialCostFraction;
        }
        float tempExtraMinute = minutesService / minuteFraction;
        int extraMinuteFraction = bi("round_method") == 1
                ? (int) Math.ceil(tempExtraMinute)
                : (int) Math.floor(tempExtraMinute);
        float extraCostFraction = extraMinuteFraction * costFraction;
        float costService = initialCostFraction + extraCostFraction;
        int total = (int) (costService * priceMultiplier);
        return (int) Math.min(total, maximumAmount * priceMultiplier);
    }

    /** Weekdays use block 1, Saturday block 2, Sunday block 3; charging stops at the block's end. */
    Date blockCappedExit(Date now, boolean advanced) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        int dow = cal.get(Calendar.DAY_OF_WEEK);
        String block = dow == Calendar.SATURDAY ? "2" : dow == Calendar.SUNDAY ? "3" : "1";
        String p = advanced ? "advanced_block_" : "block_";
        int[] start = hhmm(bs(p + block + "_start_time"));
        int[] end = hhmm(bs(p + block + "_end_time"));
        if (start == null || end == null) {
            return now;
        }
        Calendar endCal = (Calendar) cal.clone();
        endCal.set(Calendar.HOUR_OF_DAY, end[0]);
        endCal.set(Calendar.MINUTE, end[1]);
        endCal.set(Calendar.SECOND, 0);
        endCal.set(Calendar.MILLISECOND, 0);
        int nowMin = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
        boolean overnight = end[0] * 60 + end[1] <= start[0] * 60 + start[1];
        if (overnight && nowMin >= start[0] * 60 + start[1]) {
            endCal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return endCal.getTime().before(now) ? endCal.getTime() : now;
    }

    static int[] hhmm(String s) {
        if (s == null || !s.matches("\\d{1,2}:\\d{2}")) {
            return null;
        }
        String[] p = s.split(":");
        return new int[]{Integer.parseInt(p[0]), Integer.parseInt(p[1])};
    }

    // ----- formats -----

    static String money(int amount) {
        return new DecimalFormat("###,###,###", DecimalFormatSymbols.getInstance(Locale.US))
                .format(amount).replace(',', '.');
    }

    static String date(Date d) {
        return d == null ? "" : new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(d);
    }

    static String time(Date d) {
        return d == null ? "" : new SimpleDateFormat("HH:mm", Locale.US).format(d);
    }

    /** java.util.Date.toString() form, used by pending_transactions and POST transactions. */
    static String raw(Date d) {
        return d == null ? null : d.toString();
    }

    static Date parseRaw(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        String[] patterns = {"EEE MMM dd HH:mm:ss zzz yyyy", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss",
                "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm"};
        for (String p : patterns) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p, Locale.ENGLISH);
                f.setLenient(false);
                return f.parse(s.trim());
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        return null;
    }

    static Date parseDisplay(String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
            f.setLenient(false);
            return f.parse(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    static String duration(int minutes) {
        return String.format(Locale.US, "%d h %02d min", minutes / 60, minutes % 60);
    }

    static String spaces(int type) {
        if (type == 1) {
            return "1/2";
        } else if (type >= 3 && type <= 11) {
            return (type - 1) + "x";
        }
        return "1";
    }

    static String vehicleName(int type) {
        if (type == 1) {
            return "Moto";
        } else if (type >= 3 && type <= 11) {
            return "Camion " + (type - 1) + "x";
        }
        return "Auto";
    }
}
