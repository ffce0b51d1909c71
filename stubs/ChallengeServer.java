/*
 * A stand-in for the challenge's server, which can't be had here. It keeps in memory the members
 * (their cash, share lots, bond holdings, loans and invites), the market's counters and bonds, and
 * the lists the registration screens show, seeded from a plain data file (stubs/challenge-data.txt),
 * and answers every POST to a path ending in /nsechallenge/api/<call> with JSON computed from that
 * state and the request. The market's clock runs in Nairobi time and can be set.
 *
 * Start: java stubs/ChallengeServer.java [port] [clock, e.g. 2026-12-16T10:00]   (port 8080 by default)
 */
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
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChallengeServer {
    static final ZoneId NAIROBI = ZoneId.of("Africa/Nairobi");
    static final String API = "/nsechallenge/api/";
    static final List<String> LIST_CALLS = List.of("showMyAvailableBal", "showMyRank", "showAllCounters", "showMyCounter",
            "sellableShare", "showAllBonds", "showMyBond", "showMyLoan", "showInvites");

    static class Counter { String code, name; double price; long volume; int id; }
    static class Bond { String code, name, no, type, issue, maturityDate, maturity; double available, coupon; }
    static class Lot { int id; String code; double price; long bought, sold; LocalDateTime date; }
    static class Holding { String code; double value; LocalDate date; }
    static class Loan { double taken, interest, repaid; }
    static class Member {
        final Map<String, String> fields = new HashMap<>();
        String pass, password; // the md5 hex, and the password in words while it is the one given
        double cash;
        final List<Lot> lots = new ArrayList<>();
        final Map<String, Holding> bonds = new LinkedHashMap<>();
        final List<Loan> loans = new ArrayList<>();
        final Map<String, String> invites = new LinkedHashMap<>();
    }

    final Map<String, List<String[]>> lists = new HashMap<>();
    final Map<String, Counter> counters = new LinkedHashMap<>();
    final Map<String, Bond> bonds = new LinkedHashMap<>();
    final Map<String, Member> members = new LinkedHashMap<>();
    double startCash, loanRate;
    int nextLotId = 1;
    Clock clock = Clock.system(NAIROBI);
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;

    /** Reads the data file: one record a line, fields split by '|', '#' starts a comment. */
    public ChallengeServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "cash": startCash = Double.parseDouble(f[1]); break;
                case "loanrate": loanRate = Double.parseDouble(f[1]); break;
                case "counter": {
                    Counter c = new Counter();
                    c.code = f[1]; c.name = f[2]; c.price = Double.parseDouble(f[3]); c.volume = Long.parseLong(f[4]);
                    c.id = counters.size() + 1;
                    counters.put(c.code, c);
                    break;
                }
                case "bond": {
                    Bond b = new Bond();
                    b.code = f[1]; b.name = f[2]; b.available = Double.parseDouble(f[3]); b.no = f[4];
                    b.coupon = Double.parseDouble(f[5]); b.maturity = f[6]; b.type = f[7]; b.issue = f[8]; b.maturityDate = f[9];
                    bonds.put(b.code, b);
                    break;
                }
                case "member": {
                    Member m = newMember(f[1]);
                    m.fields.put("member_name", f[2]);
                    m.fields.put("team_name", f[3]);
                    m.fields.put("email", f[4]);
                    m.fields.put("university_code", f[5]);
                    m.password = f[6];
                    m.pass = md5(f[6]);
                    break;
                }
                case "lot": {
                    Member m = members.get(f[1]);
                    Lot lot = new Lot();
                    lot.id = nextLotId++; lot.code = f[2]; lot.price = Double.parseDouble(f[3]);
                    lot.bought = Long.parseLong(f[4]); lot.date = LocalDate.parse(f[5]).atStartOfDay();
                    m.lots.add(lot);
                    m.cash -= lot.price * lot.bought;
                    break;
                }
                default: lists.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        ChallengeServer server = new ChallengeServer(Paths.get("stubs", "challenge-data.txt"));
        if (args.length > 1) server.setClock(args[1]);
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Challenge stand-in listening on http://127.0.0.1:" + port + API);
    }

    /** Fixes the clock at a local Nairobi time such as 2026-12-16T10:00. */
    public void setClock(String nairobiTime) {
        clock = Clock.fixed(LocalDateTime.parse(nairobiTime).atZone(NAIROBI).toInstant(), NAIROBI);
    }

    /** Listens on 127.0.0.1 at the port (0 for a free one) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int at = path.lastIndexOf(API);
        Map<String, String> p = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String reply;
        synchronized (this) {
            reply = at < 0 ? null : answer(path.substring(at + API.length()), p);
        }
        byte[] body = (reply == null ? "Unknown call" : reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The reply to one call, or null for a call it doesn't know. */
    String answer(String call, Map<String, String> p) {
        String cell = p.getOrDefault("cell", "");
        Member m = members.get(cell);
        switch (call) {
            case "showAgents": return rows("agent", r -> obj("agent_name", r[2], "agent_town", r[3], "agent_id_name", r[1] + "-" + r[2]));
            case "showUni": return rows("university", r -> obj("university_code", r[1], "university_name", r[2]));
            case "showCounty": return rows("county", r -> obj("county_code", r[1], "county", r[2]));
            case "showProfession": return rows("profession", r -> obj("profession_code", r[1], "profession", r[2]));
            case "showSurvey": return rows("survey", r -> obj("survey_id", r[1], "question", r[2], "answer_list", r[3]));
            case "addMember": return addMember(cell, p);
            case "showAllRegistered": {
                List<String> out = new ArrayList<>();
                for (Member r : members.values()) {
                    out.add(obj("member_name", r.fields.get("member_name"), "team_name", r.fields.get("team_name"),
                            "university_name", universityName(r), "university_code", r.fields.get("university_code"),
                            "faculty", r.fields.get("faculty"), "yos", r.fields.get("yos")));
                }
                return arr(out);
            }
            case "showIsBusinessDay": {
                ZonedDateTime now = ZonedDateTime.now(clock).withZoneSameInstant(NAIROBI);
                boolean weekend = now.getDayOfWeek() == DayOfWeek.SATURDAY || now.getDayOfWeek() == DayOfWeek.SUNDAY;
                boolean open = now.getHour() >= 9 && now.getHour() < 15;
                return obj("business_day_status", weekend ? "1" : open ? "0" : "2");
            }
            default:
        }
        if (m == null) return LIST_CALLS.contains(call) ? "[]" : err(1, "Unknown member");
        switch (call) {
            case "login": return m.pass.equals(p.get("pass")) ? err(0, "Login successful") : err(1, "Wrong phone number or password");
            case "setPass":
                if (!m.pass.equals(p.get("oldPass"))) return err(1, "The old password does not match");
                m.pass = p.getOrDefault("newPass", "");
                m.password = null;
                return err(0, "Password changed");
            case "showMyRegistration":
                return obj("member_name", m.fields.get("member_name"), "username", cell, "cell", cell, "email", m.fields.get("email"),
                        "team_name", m.fields.get("team_name"), "university_name", universityName(m),
                        "faculty", m.fields.get("faculty"), "yos", m.fields.get("yos"));
            case "showMyAvailableBal": return arr(List.of(obj("team", m.fields.get("team_name"), "available_balance", money(m.cash))));
            case "showMyDash":
                return obj("equities", money(equities(m)), "loans", money(owed(m)), "fixeddeposits", money(0),
                        "actualbalance", money(m.cash), "bonds", money(bondValue(m)), "portfoliovalue", money(portfolio(m)));
            case "showMyRank": {
                List<Member> ranked = new ArrayList<>(members.values());
                ranked.sort(Comparator.comparingDouble(this::portfolio).reversed());
                return arr(List.of(obj("team", m.fields.get("team_name"), "rank", String.valueOf(ranked.indexOf(m) + 1),
                        "current_value", money(portfolio(m)),
                        "attime", LocalDateTime.now(clock).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))));
            }
            case "showAllCounters": {
                List<String> out = new ArrayList<>();
                for (Counter c : counters.values()) {
                    out.add(obj("code", c.code, "counter", c.name, "price", money(c.price), "volume", String.valueOf(c.volume)));
                }
                return arr(out);
            }
            case "buyShare": {
                Counter c = counters.get(p.get("code"));
                long vol = whole(p.get("amt"));
                if (c == null) return err(1, "Unknown counter");
                if (vol < 1) return err(1, "Enter a whole volume of at least 1");
                if (vol > c.volume) return err(1, "Only " + c.volume + " shares of " + c.name + " are available");
                if (vol * c.price > m.cash) return err(1, "Insufficient cash balance");
                Lot lot = new Lot();
                lot.id = nextLotId++; lot.code = c.code; lot.price = c.price; lot.bought = vol;
                lot.date = LocalDateTime.now(clock);
                m.lots.add(lot);
                m.cash -= vol * c.price;
                c.volume -= vol;
                return err(0, "Bought " + vol + " shares of " + c.name);
            }
            case "showMyCounter": {
                Map<String, double[]> held = new LinkedHashMap<>(); // code -> {volume left, cost}
                for (Lot lot : m.lots) {
                    long left = lot.bought - lot.sold;
                    if (left == 0) continue;
                    double[] h = held.computeIfAbsent(lot.code, k -> new double[2]);
                    h[0] += left;
                    h[1] += left * lot.price;
                }
                List<String> out = new ArrayList<>();
                for (Map.Entry<String, double[]> e : held.entrySet()) {
                    Counter c = counters.get(e.getKey());
                    double vol = e.getValue()[0], cost = e.getValue()[1], value = vol * c.price;
                    out.add(obj("team", m.fields.get("team_name"), "counter", c.name, "code", c.code, "vol", String.valueOf((long) vol),
                            "avg_price", money(cost / vol), "buy_price", money(cost / vol), "now_price", money(c.price),
                            "vol_value", money(value), "total_cost", money(cost), "rtn", money(value - cost)));
                }
                return arr(out);
            }
            case "sellableShare": {
                List<String> out = new ArrayList<>();
                for (Lot lot : m.lots) {
                    long left = lot.bought - lot.sold;
                    if (left == 0) continue;
                    Counter c = counters.get(lot.code);
                    out.add(obj("bought_id", String.valueOf(lot.id), "market_code", c.code, "market_code_id", String.valueOf(c.id),
                            "chama_name", m.fields.get("team_name"), "volume", String.valueOf(left), "buying_price", money(lot.price),
                            "selling_price", money(c.price), "investment", money(left * lot.price), "volume_value", money(left * c.price),
                            "shares_bought", String.valueOf(lot.bought), "shares_sold", String.valueOf(lot.sold),
                            "date_bought", lot.date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")), "allow_sell", "1"));
                }
                return arr(out);
            }
            case "sellShare": {
                Lot lot = null;
                for (Lot l : m.lots) if (String.valueOf(l.id).equals(p.get("bought_id"))) lot = l;
                long vol = whole(p.get("amt"));
                if (lot == null) return err(1, "No such lot of yours");
                if (vol < 1 || vol > lot.bought - lot.sold) return err(1, "Enter a volume from 1 to " + (lot.bought - lot.sold));
                Counter c = counters.get(lot.code);
                lot.sold += vol;
                m.cash += vol * c.price;
                return err(0, "Sold " + vol + " shares of " + c.name);
            }
            case "showAllBonds": {
                List<String> out = new ArrayList<>();
                for (Bond b : bonds.values()) {
                    out.add(obj("bond_code", b.code, "bond_name", b.name, "available_value", money(b.available), "bond_no", b.no,
                            "coupon", money(b.coupon), "maturity", b.maturity, "bond_type", b.type, "issue_date", b.issue,
                            "maturity_date", b.maturityDate));
                }
                return arr(out);
            }
            case "buyBond": {
                Bond b = bonds.get(p.get("bond_code"));
                double amt = amount(p.get("amt"));
                if (b == null) return err(1, "Unknown bond");
                if (amt < 1) return err(1, "Enter an amount of at least 1");
                if (amt > m.cash) return err(1, "Insufficient cash balance");
                if (amt > b.available) return err(1, "Only KES." + money(b.available) + " of " + b.name + " is available");
                Holding h = m.bonds.computeIfAbsent(b.code, k -> new Holding());
                if (h.code == null) { h.code = b.code; h.date = LocalDate.now(clock); }
                h.value += amt;
                b.available -= amt;
                m.cash -= amt;
                return err(0, "Bought KES." + money(amt) + " of " + b.name);
            }
            case "showMyBond": {
                List<String> out = new ArrayList<>();
                for (Holding h : m.bonds.values()) {
                    Bond b = bonds.get(h.code);
                    out.add(obj("bond_code", b.code, "bond_name", b.name, "value_bought", money(h.value), "acrued_value", money(accrued(h)),
                            "bond_no", b.no, "coupon", money(b.coupon), "maturity", b.maturity, "bond_type", b.type,
                            "issued_date", b.issue, "maturity_date", b.maturityDate));
                }
                return arr(out);
            }
            case "sellBond": {
                Holding h = m.bonds.get(p.get("bought_bond_code"));
                double amt = amount(p.get("amt"));
                if (h == null) return err(1, "You hold no such bond");
                if (amt < 1 || amt > h.value) return err(1, "Enter an amount from 1 to " + money(h.value));
                h.value -= amt;
                if (h.value == 0) m.bonds.remove(h.code);
                m.cash += amt;
                return err(0, "Sold KES." + money(amt) + " of " + bonds.get(h.code).name);
            }
            case "takeLoan": {
                double amt = amount(p.get("amt"));
                if (!(amt > 0)) return err(1, "Enter a loan amount above 0");
                Loan loan = new Loan();
                loan.taken = amt;
                loan.interest = amt * loanRate;
                m.loans.add(loan);
                m.cash += amt;
                return err(0, "Loan of KES." + money(amt) + " granted");
            }
            case "repayLoan": {
                double amt = amount(p.get("amt"));
                if (!(amt > 0)) return err(1, "Enter an amount above 0");
                if (amt > m.cash) return err(1, "Insufficient cash balance");
                if (amt > owed(m)) return err(1, "You owe only KES." + money(owed(m)));
                m.cash -= amt;
                for (Loan loan : m.loans) {
                    double part = Math.min(amt, loan.taken + loan.interest - loan.repaid);
                    loan.repaid += part;
                    amt -= part;
                }
                return err(0, "Repaid KES." + money(amount(p.get("amt"))));
            }
            case "showMyLoan": {
                List<String> out = new ArrayList<>();
                for (Loan loan : m.loans) {
                    out.add(obj("team", m.fields.get("team_name"), "loans_taken", money(loan.taken), "loans_interest", money(loan.interest),
                            "loans_repayments", money(loan.repaid), "loans_balance", money(loan.taken + loan.interest - loan.repaid)));
                }
                return arr(out);
            }
            case "inviteMember": {
                String email = p.getOrDefault("invEmail", "").trim();
                if (email.isEmpty()) return err(1, "Enter an email address");
                if (m.invites.containsKey(email)) return err(1, email + " was invited already");
                m.invites.put(email, LocalDate.now(clock).toString());
                return err(0, "Invite sent to " + email);
            }
            case "showInvites": {
                List<String> out = new ArrayList<>();
                m.invites.forEach((email, date) -> out.add(obj("invite_string", email + " invited on " + date)));
                return arr(out);
            }
            default: return null;
        }
    }

    /** Creates the member when the cell is new, else completes its fields, from any of the four field sets. */
    private String addMember(String cell, Map<String, String> p) {
        if (cell.isEmpty()) return err(1, "Enter a phone number");
        Member m = members.get(cell);
        boolean created = m == null;
        if (created) {
            m = newMember(cell);
            m.password = String.format("%06d", random.nextInt(1000000));
            m.pass = md5(m.password);
        }
        String[][] names = {{"member_name", "name", "membername"}, {"team_name", "team", "teamname"},
                {"university_code", "unicode", "universitycode", "countycode"}, {"yos", "year", "yos"},
                {"agent", "agentcode", "agentID"}, {"email", "email"}, {"faculty", "faculty"}, {"profession", "professioncode"}};
        for (String[] n : names) {
            for (int i = 1; i < n.length; i++) {
                String v = p.get(n[i]);
                if (v != null && !v.isEmpty()) m.fields.put(n[0], v);
            }
        }
        for (String k : new String[]{"yob", "schoolID", "gender", "country", "q1", "q2", "q3", "q4", "mpesaTID", "mpesaAcc", "inviteCode"}) {
            if (p.containsKey(k)) m.fields.put(k, p.get(k));
        }
        return obj("errCode", "0", "errDesc", created ? "Registration successful" : "Registration details updated",
                "member_password", m.password);
    }

    private Member newMember(String cell) {
        Member m = new Member();
        m.cash = startCash;
        members.put(cell, m);
        return m;
    }

    private String universityName(Member m) {
        String code = m.fields.getOrDefault("university_code", "");
        for (String kind : new String[]{"university", "county"}) {
            for (String[] r : lists.getOrDefault(kind, List.of())) if (r[1].equals(code)) return r[2];
        }
        return code;
    }

    private double equities(Member m) {
        double sum = 0;
        for (Lot lot : m.lots) sum += (lot.bought - lot.sold) * counters.get(lot.code).price;
        return sum;
    }

    private double accrued(Holding h) {
        long days = ChronoUnit.DAYS.between(h.date, LocalDate.now(clock));
        return h.value * (1 + bonds.get(h.code).coupon / 100 * days / 365);
    }

    private double bondValue(Member m) {
        double sum = 0;
        for (Holding h : m.bonds.values()) sum += accrued(h);
        return sum;
    }

    private double owed(Member m) {
        double sum = 0;
        for (Loan loan : m.loans) sum += loan.taken + loan.interest - loan.repaid;
        return sum;
    }

    private double portfolio(Member m) {
        return m.cash + equities(m) + bondValue(m) - owed(m);
    }

    private static long whole(String s) {
        try {
            return Long.parseLong(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double amount(String s) {
        try {
            return Double.parseDouble(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String rows(String kind, java.util.function.Function<String[], String> row) {
        List<String> out = new ArrayList<>();
        for (String[] r : lists.getOrDefault(kind, List.of())) out.add(row.apply(r));
        return arr(out);
    }

    static String err(int code, String desc) {
        return obj("errCode", String.valueOf(code), "errDesc", desc);
    }

    static String arr(List<String> items) {
        return "[" + String.join(",", items) + "]";
    }

    /** A JSON object of string values from name, value pairs; a null value is written as "". */
    static String obj(String... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) sb.append(',');
            sb.append(quote(kv[i])).append(':').append(quote(kv[i + 1] == null ? "" : kv[i + 1]));
        }
        return sb.append('}').toString();
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }
}
