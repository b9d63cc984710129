// Stand-in for the eBudget web service: a small HTTP server (JDK HttpServer + Gson) that answers every
// endpoint of com.cyvario.ebudget.retro.BaseApiService from data kept in memory, seeded from stubs/data.json.
package stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public class StubServer {
    static final String PREFIX = "/ebudget/budget/ebudget/";

    /** State of one group of budget lines (modul, plan, tipe, site, department, year, month). */
    static class Group {
        int id;
        String nodoc, prevNodoc, unlockNodoc, note;
        boolean lockFlag;
        boolean locked() { return nodoc != null || lockFlag; }
    }

    private final String dataFile;
    private HttpServer server;
    private List<JsonObject> users, sites, depts, lines, agreements, history;
    private Map<String, Group> groups;
    private int seq;

    public StubServer(String dataFile) {
        this.dataFile = dataFile;
        reset();
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Reloads the seed data, discarding every change the calls made. */
    public synchronized void reset() {
        JsonObject d;
        try (Reader r = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            d = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + dataFile, e);
        }
        users = list(d, "users");
        sites = list(d, "sites");
        depts = list(d, "departemen");
        lines = list(d, "lines");
        agreements = list(d, "agreements");
        history = new ArrayList<>();
        groups = new LinkedHashMap<>();
        seq = 0;
        for (JsonObject l : lines) {
            setYear(l);
            group(key(l));
        }
        for (JsonObject g : list(d, "groups")) {
            setYear(g);
            Group st = group(key(g));
            st.lockFlag = bool(g, "locked");
            if (bool(g, "validated")) st.nodoc = newDoc(g, s(g, "modul").equals("PLAN") ? "VP" : "CA");
        }
        for (JsonObject a : agreements) {
            setYear(a);
            a.addProperty("status", 0);
            if (a.get("level").getAsInt() > 4) a.addProperty("Nodoc", newDoc(a, "AG"));
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String data = args.length > 1 ? args[1] : "stubs/data.json";
        int bound = new StubServer(data).start(port);
        System.out.println("eBudget stand-in server running; point the app at it with -Debudget.url=http://127.0.0.1:" + bound + "/");
        System.out.println("API base: http://127.0.0.1:" + bound + PREFIX);
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        String rest = ex.getRequestURI().getRawPath().substring(PREFIX.length());
        String[] seg = rest.split("/", -1);
        for (int i = 0; i < seg.length; i++) seg[i] = URLDecoder.decode(seg[i], StandardCharsets.UTF_8);
        Map<String, List<String>> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        JsonObject out;
        int code = 200;
        synchronized (this) {
            try {
                out = dispatch(seg[0], Arrays.copyOfRange(seg, 1, seg.length), form);
            } catch (RuntimeException e) {
                out = msg(true, "Permintaan tidak valid: " + e);
                code = 400;
            }
        }
        if (out == null) { out = msg(true, "Endpoint tidak dikenal: " + seg[0]); code = 404; }
        byte[] bytes = new GsonBuilder().disableHtmlEscaping().create().toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private JsonObject dispatch(String name, String[] p, Map<String, List<String>> f) {
        switch (name) {
            case "login_user": return loginUser(f);
            case "login_web": return loginWeb(f);
            case "logout": return logout(f);
            case "get_sesi": return getSesi(f);
            case "cari_password": return cariPassword(f);
            case "change_password": return changePassword(f);
            case "change_profile": return changeProfile(f);
            case "forgotpass": return forgotpass(f);
            case "requestpass": return requestpass(f);
            case "get_site": return items("siteItems", sites, "Data site tidak ditemukan");
            case "get_departemen": return items("departemenItems", depts, "Data departemen tidak ditemukan");
            // nik/modul/plan/kodest/kodedp/tipe/bulan/tahun
            case "get_plan_year":
                return headers(p[1], p[2], p[3], p[4], p[5], i(p[6]), p[7], g -> g.nodoc == null, false);
            case "get_plan_tervalidasi_header":
                return headers(p[1], p[2], p[3], p[4], p[5], i(p[6]), p[7], g -> g.nodoc != null, false);
            case "get_lock_header": // .../{status}: 0 locked, 1 opened
                return headers(p[1], p[2], p[3], p[4], p[5], i(p[6]), p[7],
                        i(p[8]) == 0 ? Group::locked : g -> g.unlockNodoc != null && !g.locked(), true);
            case "get_plan_month":
            case "get_lock_month":
                return months(match(p[1], p[2], p[3], p[4], p[5], i(p[6]), p[7]), null);
            case "get_plan_tervalidasi_month":
                return months(match(p[1], p[2], p[3], p[4], p[5], i(p[6]), p[7]), s(f, "nodoc"));
            // nik/modul/plan/kodest/kodedp/tipe/tanggal/bulan/tahun/start/limit
            case "get_plan_detail":
            case "get_lock_detail":
                return detail(match(p[1], p[2], p[3], p[4], p[5], i(p[7]), p[8]), i(p[6]), i(p[7]), i(p[9]), i(p[10]));
            case "get_plan_tervalidasi_detail": // nik/tipe/plan/cluster/tgl/bulan/tahun/start/limit, nodoc in body
                return tervalidasiDetail(s(f, "nodoc"), p[1], p[2], p[3], i(p[4]), i(p[5]), p[6], i(p[7]), i(p[8]));
            case "save_validasi_plan": return saveValidasi(f);
            case "open_lock": return openLock(f);
            case "get_agreement_header": // nik/level/modul/kodest/bulan/tahun
                return agreementHeader(p[1], p[3], i(p[4]), p[5]);
            case "get_agreement_approve": // nik/level/modul/kodest/bulan/tahun/status
                return agreementApprove(p[1], p[3], i(p[4]), p[5], i(p[6]));
            case "get_agreement_header_detail_pm": // modul/kodest/bulan/tahun
                return agreementDetail(null, p[1], i(p[2]), p[3]);
            case "get_agreement_header_detail_bom": // nik/modul/kodest/bulan/tahun/level, nodoc in body
                return agreementDetail(s(f, "nodoc"), p[2], i(p[3]), p[4]);
            case "save_agreement_budget": return saveAgreement(f);
            default: return null;
        }
    }

    // ---- budget lines and groups ----

    private static boolean all(String v) { return v == null || v.isEmpty() || v.equalsIgnoreCase("all"); }

    private static String key(JsonObject l) {
        boolean base = s(l, "plan").equals("base");
        boolean cost = s(l, "Tipe").equals("Cost");
        return s(l, "modul") + "|" + s(l, "plan") + "|" + s(l, "Tipe") + "|" + s(l, "KodeST") + "|"
                + (cost ? s(l, "KodeDP") : "all") + "|" + s(l, "Tahun") + "|" + (base ? 13 : l.get("Bulan").getAsInt());
    }

    private Group group(String key) {
        return groups.computeIfAbsent(key, k -> { Group g = new Group(); g.id = groups.size() + 1; return g; });
    }

    /** Lines of one modul/plan/tipe, filtered; "all" and month 0 or 13 mean no filter, a base plan ignores the month. */
    private List<JsonObject> match(String modul, String plan, String kodest, String kodedp, String tipe, int bulan, String tahun) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : lines) {
            if (!s(l, "modul").equals(modul) || !s(l, "plan").equals(plan) || !s(l, "Tipe").equals(tipe)) continue;
            if (!all(kodest) && !s(l, "KodeST").equals(kodest)) continue;
            if (tipe.equals("Cost") && !all(kodedp) && !s(l, "KodeDP").equals(kodedp)) continue;
            if (!plan.equals("base") && bulan != 0 && bulan != 13 && l.get("Bulan").getAsInt() != bulan) continue;
            if (!s(l, "Tahun").equals(tahun)) continue;
            out.add(l);
        }
        return out;
    }

    private static Map<String, List<JsonObject>> byKey(List<JsonObject> ls) {
        Map<String, List<JsonObject>> m = new LinkedHashMap<>();
        for (JsonObject l : ls) m.computeIfAbsent(key(l), k -> new ArrayList<>()).add(l);
        return m;
    }

    private JsonObject headers(String modul, String plan, String kodest, String kodedp, String tipe, int bulan, String tahun,
                               Predicate<Group> which, boolean lock) {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> e : byKey(match(modul, plan, kodest, kodedp, tipe, bulan, tahun)).entrySet()) {
            Group g = groups.get(e.getKey());
            if (!which.test(g)) continue;
            List<JsonObject> ls = e.getValue();
            JsonObject it = item(ls.get(0), plan.equals("base") ? 13 : ls.get(0).get("Bulan").getAsInt(), ls);
            it.addProperty("Nodoc", g.nodoc);
            if (lock && g.locked()) {
                it.addProperty("Nodoc", "LCK-" + g.id);
                it.addProperty("NodocRel", g.nodoc);
                it.addProperty("Keterangan", g.nodoc != null
                        ? (modul.equals("PLAN") ? "Terkunci setelah validasi" : "Terkunci setelah closing")
                        : "Terkunci oleh sistem");
            } else if (lock) {
                it.addProperty("Nodoc", g.unlockNodoc);
                it.addProperty("NodocRel", g.prevNodoc);
                it.addProperty("Keterangan", g.note);
            }
            it.addProperty("STS", g.locked() ? 1 : 0);
            out.add(it);
        }
        return result("validasiItems", out);
    }

    private JsonObject months(List<JsonObject> ls, String nodoc) {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> e : byKey(ls).entrySet()) {
            Group g = groups.get(e.getKey());
            if (nodoc != null && !nodoc.equals(g.nodoc)) continue;
            Map<Integer, List<JsonObject>> byMonth = new java.util.TreeMap<>();
            for (JsonObject l : e.getValue()) byMonth.computeIfAbsent(l.get("Bulan").getAsInt(), k -> new ArrayList<>()).add(l);
            for (Map.Entry<Integer, List<JsonObject>> m : byMonth.entrySet()) {
                JsonObject it = item(m.getValue().get(0), m.getKey(), m.getValue());
                it.addProperty("Nodoc", g.nodoc);
                out.add(it);
            }
        }
        return result("validasiItems", out);
    }

    /** One header or month row: where it belongs and its totals as nilaiItems. */
    private JsonObject item(JsonObject first, int bulan, List<JsonObject> ls) {
        JsonObject it = new JsonObject();
        String tipe = s(first, "Tipe");
        it.addProperty("KodeST", s(first, "KodeST"));
        it.addProperty("KodeDP", tipe.equals("Cost") ? s(first, "KodeDP") : "all");
        if (tipe.equals("Cost")) it.addProperty("NamaDP", deptName(s(first, "KodeDP")));
        it.addProperty("Bulan", bulan);
        it.addProperty("Tahun", s(first, "Tahun"));
        it.addProperty("Tipe", tipe);
        it.add("nilaiItems", totals(tipe, ls));
        return it;
    }

    private static JsonArray totals(String tipe, List<JsonObject> ls) {
        Map<String, Long> sum = new LinkedHashMap<>();
        Map<String, String> unit = new HashMap<>();
        long total = 0;
        for (JsonObject l : ls) {
            boolean prod = tipe.equals("Produksi");
            String name = prod ? s(l, "VCC") : s(l, "MVC");
            long v = Long.parseLong(prod ? s(l, "QTY") : s(l, "Nilai"));
            sum.merge(name, v, Long::sum);
            unit.put(name, prod ? s(l, "Unit") : "Rp");
            total += v;
        }
        JsonArray a = new JsonArray();
        for (Map.Entry<String, Long> e : sum.entrySet()) a.add(nilai(e.getKey(), String.valueOf(e.getValue()), unit.get(e.getKey()), ""));
        if (!tipe.equals("Produksi")) a.add(nilai("Total " + tipe, String.valueOf(total), "Rp", ""));
        return a;
    }

    private JsonObject detail(List<JsonObject> ls, int tanggal, int bulan, int start, int limit) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject l : ls) {
            if (bulan != 0 && bulan != 13 && l.get("Bulan").getAsInt() != bulan) continue;
            if (tanggal != 0 && Integer.parseInt(s(l, "Tanggal")) != tanggal) continue;
            rows.add(l);
        }
        if (rows.isEmpty()) return msg(true, "Data tidak ditemukan");
        rows.sort(Comparator.comparingInt((JsonObject l) -> l.get("Bulan").getAsInt())
                .thenComparingInt(l -> Integer.parseInt(s(l, "Tanggal"))));
        JsonArray out = new JsonArray();
        for (int n = Math.max(start, 1); n <= Math.min(limit, rows.size()); n++) {
            JsonObject l = rows.get(n - 1), it = new JsonObject();
            for (String k : new String[]{"KodeST", "KodeDP", "Tahun", "Bulan", "Tanggal", "Tipe", "COA", "NamaCOA", "MVC", "Nilai", "Equipment", "VCC", "QTY", "Unit"})
                if (l.has(k)) it.add(k, l.get(k));
            if (s(l, "Tipe").equals("Cost")) it.addProperty("NamaDP", deptName(s(l, "KodeDP")));
            it.addProperty("Nodoc", groups.get(key(l)).nodoc);
            it.addProperty("RowNum", n);
            out.add(it);
        }
        JsonObject r = msg(false, "Data ditemukan");
        r.add("validasiItems", out); // a page past the last line: an empty list
        return r;
    }

    private JsonObject tervalidasiDetail(String nodoc, String tipe, String plan, String cluster, int tgl, int bulan, String tahun, int start, int limit) {
        List<JsonObject> ls = new ArrayList<>();
        for (JsonObject l : lines) {
            if (s(l, "Tipe").equals(tipe) && s(l, "plan").equals(plan) && s(l, "Tahun").equals(tahun)
                    && nodoc.equals(groups.get(key(l)).nodoc) && (all(cluster) || s(l, "KodeST").equals(cluster))) ls.add(l);
        }
        return detail(ls, tgl, bulan, start, limit);
    }

    private JsonObject saveValidasi(Map<String, List<String>> f) {
        String modul = s(f, "modul");
        List<JsonObject> ls = match(modul, s(f, "plan"), s(f, "kodest"), s(f, "kodedp"), s(f, "tipe"), i(s(f, "bulan")), s(f, "tahun"));
        if (all(s(f, "kodest")) || ls.isEmpty()) return msg(true, "Data budget tidak ditemukan");
        String done = null;
        for (String k : byKey(ls).keySet()) {
            Group g = groups.get(k);
            if (g.nodoc != null) continue;
            g.nodoc = newDoc(ls.get(0), modul.equals("PLAN") ? "VP" : "CA");
            done = done == null ? g.nodoc : done + ", " + g.nodoc;
        }
        if (done == null) return msg(true, modul.equals("PLAN") ? "Data sudah divalidasi" : "Data sudah diclosing");
        return msg(false, (modul.equals("PLAN") ? "Data berhasil divalidasi, No doc. " : "Data berhasil diclosing, No doc. ") + done);
    }

    private JsonObject openLock(Map<String, List<String>> f) {
        List<JsonObject> ls = match(s(f, "modul"), s(f, "plan"), s(f, "kodest"), s(f, "kodedp"), s(f, "tipe"), i(s(f, "bulan")), s(f, "tahun"));
        if (all(s(f, "kodest")) || ls.isEmpty()) return msg(true, "Data budget tidak ditemukan");
        String done = null;
        for (String k : byKey(ls).keySet()) {
            Group g = groups.get(k);
            if (!g.locked()) continue;
            JsonObject u = user(s(f, "nik"));
            g.prevNodoc = g.nodoc;
            g.nodoc = null;
            g.lockFlag = false;
            g.unlockNodoc = newDoc(ls.get(0), "OL");
            g.note = "Dibuka oleh " + (u == null ? s(f, "nik") : s(u, "nama")) + " pada " + now()
                    + (g.prevNodoc == null ? "" : " (No doc. sebelumnya " + g.prevNodoc + ")");
            done = done == null ? g.unlockNodoc : done + ", " + g.unlockNodoc;
        }
        if (done == null) return msg(true, "Data tidak dalam keadaan terkunci");
        return msg(false, "Lock berhasil dibuka, No doc. " + done);
    }

    // ---- agreements: waiting at level 4 (PM), 5 (BOM), 6 (BOD); status 0 waiting, 1 rejected, 2 approved ----

    private static int levelOf(String level) {
        switch (level.trim().toUpperCase(Locale.ROOT)) {
            case "PM": case "4": return 4;
            case "BOM": case "5": return 5;
            case "BOD": case "6": return 6;
            default: return level.toUpperCase(Locale.ROOT).startsWith("PM") ? 4 : 0;
        }
    }

    private static boolean inScope(JsonObject a, String kodest, int bulan, String tahun) {
        return (all(kodest) || s(a, "KodeST").equals(kodest)) && (bulan == 0 || bulan == 13 || a.get("Bulan").getAsInt() == bulan)
                && s(a, "Tahun").equals(tahun);
    }

    private JsonObject agreementItem(JsonObject a) {
        JsonObject it = new JsonObject();
        for (String k : new String[]{"KodeST", "Bulan", "Tahun", "Nodoc", "Keterangan", "Tanggal"}) if (a.has(k)) it.add(k, a.get(k));
        it.addProperty("StatusAgreement", a.get("status").getAsInt());
        return it;
    }

    private JsonObject agreementHeader(String level, String kodest, int bulan, String tahun) {
        JsonArray out = new JsonArray();
        for (JsonObject a : agreements)
            if (a.get("status").getAsInt() == 0 && a.get("level").getAsInt() == levelOf(level) && inScope(a, kodest, bulan, tahun))
                out.add(agreementItem(a));
        return result("validasiItems", out);
    }

    private JsonObject agreementApprove(String level, String kodest, int bulan, String tahun, int status) {
        JsonArray out = new JsonArray();
        for (JsonObject h : history)
            if (h.get("level").getAsInt() == levelOf(level) && h.get("status").getAsInt() == status && inScope(h, kodest, bulan, tahun)) {
                JsonObject it = agreementItem(h);
                it.add("nilaiItems", h.get("nilaiItems"));
                out.add(it);
            }
        return result("validasiItems", out);
    }

    private JsonObject findAgreement(String nodoc, String kodest, int bulan, String tahun) {
        for (JsonObject a : agreements)
            if (a.get("status").getAsInt() == 0 && s(a, "KodeST").equals(kodest) && a.get("Bulan").getAsInt() == bulan
                    && s(a, "Tahun").equals(tahun) && (nodoc == null || nodoc.isEmpty() || nodoc.equals(s(a, "Nodoc")))) return a;
        return null;
    }

    private JsonObject agreementDetail(String nodoc, String kodest, int bulan, String tahun) {
        JsonArray values = null;
        if (nodoc != null) { // BOM / BOD: the values the level before agreed on
            JsonObject a = findAgreement(nodoc, kodest, bulan, tahun);
            if (a == null) return msg(true, "Data agreement tidak ditemukan");
            if (a.has("nilaiItems")) values = a.getAsJsonArray("nilaiItems");
        }
        if (values == null) values = computeAgreement(kodest, bulan, tahun);
        if (values == null) return msg(true, "Data budget untuk agreement tidak ditemukan");
        JsonObject r = msg(false, "Data ditemukan");
        r.add("nilaiItems", values);
        return r;
    }

    /** Revenue, production (Ton), cost and EBITDA of a site's running plan for one month. */
    private JsonArray computeAgreement(String kodest, int bulan, String tahun) {
        long rev = 0, ton = 0, cost = 0;
        boolean any = false;
        for (JsonObject l : lines) {
            if (!s(l, "modul").equals("PLAN") || !s(l, "plan").equals("running") || !s(l, "KodeST").equals(kodest)
                    || l.get("Bulan").getAsInt() != bulan || !s(l, "Tahun").equals(tahun)) continue;
            any = true;
            switch (s(l, "Tipe")) {
                case "Revenue": rev += Long.parseLong(s(l, "Nilai")); break;
                case "Cost": cost += Long.parseLong(s(l, "Nilai")); break;
                default: if (s(l, "Unit").equals("Ton")) ton += Long.parseLong(s(l, "QTY"));
            }
        }
        if (!any) return null;
        long ebitda = rev - cost, overhead = rev / 20, site = ebitda - overhead;
        JsonArray a = new JsonArray();
        a.add(nilai("Revenue", rp(rev), "Rp", ""));
        a.add(nilai("Produksi", rp(ton), "Ton", ""));
        a.add(nilai("Cost", rp(cost), "Rp", pct(cost, rev)));
        a.add(nilai("EBITDA PM", rp(ebitda), "Rp", pct(ebitda, rev)));
        a.add(nilai("Biaya Kantor Pusat", rp(overhead), "Rp", pct(overhead, rev)));
        a.add(nilai("EBITDA Site", rp(site), "Rp", pct(site, rev)));
        return a;
    }

    private JsonObject saveAgreement(Map<String, List<String>> f) {
        int bulan = i(s(f, "bulan")), status = i(s(f, "status")), level = i(s(f, "level"));
        JsonObject a = findAgreement(s(f, "nodoc"), s(f, "kodest"), bulan, s(f, "tahun"));
        if (a == null) return msg(true, "Data agreement tidak ditemukan");
        if (a.get("level").getAsInt() != level) return msg(true, "Agreement ini tidak menunggu persetujuan level Anda");
        if (status == 1 && s(f, "keterangan").trim().isEmpty()) return msg(true, "Wajib memberikan alasan reject budget");
        if (status != 1 && status != 2) return msg(true, "Status tidak dikenal");
        List<String> nm = f.getOrDefault("strname[]", List.of()), nl = f.getOrDefault("nilai[]", List.of()),
                un = f.getOrDefault("unit[]", List.of()), ps = f.getOrDefault("persentase[]", List.of());
        JsonArray values = new JsonArray();
        for (int k = 0; k < nm.size(); k++)
            values.add(nilai(nm.get(k), k < nl.size() ? nl.get(k) : "", k < un.size() ? un.get(k) : "", k < ps.size() ? ps.get(k) : ""));
        if (!a.has("Nodoc")) a.addProperty("Nodoc", newDoc(a, "AG"));
        JsonObject h = a.deepCopy();
        h.addProperty("status", status);
        h.addProperty("Keterangan", status == 1 ? s(f, "keterangan") : s(f, "levelagreement"));
        h.addProperty("Tanggal", now());
        h.add("nilaiItems", values);
        history.add(h);
        if (status == 1) {
            a.addProperty("status", 1);
            a.addProperty("Keterangan", s(f, "keterangan"));
            return msg(false, "Agreement budget " + s(a, "Nodoc") + " ditolak");
        }
        a.add("nilaiItems", values);
        if (level >= 6) a.addProperty("status", 2);
        else a.addProperty("level", level + 1);
        return msg(false, "Agreement budget " + s(a, "Nodoc") + " berhasil diapprove");
    }

    // ---- accounts ----

    private JsonObject user(String nik) {
        for (JsonObject u : users) if (s(u, "nik").equals(nik)) return u;
        return null;
    }

    private JsonObject userById(String id) {
        for (JsonObject u : users) if (s(u, "iduser").equals(id)) return u;
        return null;
    }

    /** The account named by userid and nik, or null when either is unknown or they differ. */
    private JsonObject account(Map<String, List<String>> f, String idKey) {
        JsonObject u = userById(s(f, idKey));
        return u != null && s(u, "nik").equals(s(f, "nik")) ? u : null;
    }

    private JsonObject loginUser(Map<String, List<String>> f) {
        JsonObject u = user(s(f, "nik"));
        if (u == null || !s(u, "password").equals(s(f, "password"))) return msg(true, "NIK atau password salah");
        u.addProperty("online", true);
        u.addProperty("imei", s(f, "imei"));
        JsonObject pub = u.deepCopy();
        for (String k : new String[]{"password", "online", "imei", "kode"}) pub.remove(k);
        pub.addProperty("tanggal", now());
        JsonObject r = msg(false, "Login berhasil");
        JsonArray a = new JsonArray();
        a.add(pub);
        r.add("userItems", a);
        return r;
    }

    private JsonObject loginWeb(Map<String, List<String>> f) {
        JsonObject u = user(s(f, "nik"));
        if (u == null) return msg(true, "NIK tidak terdaftar");
        u.addProperty("online", true);
        return msg(false, "Login web berhasil untuk " + s(u, "nama"));
    }

    private JsonObject logout(Map<String, List<String>> f) {
        JsonObject u = account(f, "iduser");
        if (u == null) return msg(true, "User tidak ditemukan");
        u.addProperty("online", false);
        return msg(false, "Logout berhasil");
    }

    private JsonObject getSesi(Map<String, List<String>> f) {
        JsonObject u = userById(s(f, "userid"));
        if (u == null) return msg(true, "User tidak ditemukan");
        return bool(u, "online") ? msg(false, "Sesi masih aktif") : msg(true, "Sesi telah berakhir, silahkan login kembali");
    }

    private JsonObject cariPassword(Map<String, List<String>> f) {
        JsonObject u = account(f, "userid");
        if (u == null) return msg(true, "User tidak ditemukan");
        return s(u, "password").equals(s(f, "password")) ? msg(false, "Password sesuai") : msg(true, "Password salah");
    }

    private JsonObject changePassword(Map<String, List<String>> f) {
        JsonObject u = account(f, "userid");
        if (u == null) return msg(true, "User tidak ditemukan");
        if (!s(u, "password").equals(s(f, "old_password"))) return msg(true, "Password lama salah");
        if (s(f, "new_password").isEmpty()) return msg(true, "Password baru wajib diisi");
        if (!s(f, "new_password").equals(s(f, "ver_new_password"))) return msg(true, "Ulangi password baru tidak sama");
        u.addProperty("password", s(f, "new_password"));
        return msg(false, "Password berhasil diubah");
    }

    private JsonObject changeProfile(Map<String, List<String>> f) {
        JsonObject u = account(f, "userid");
        if (u == null) return msg(true, "User tidak ditemukan");
        if (!s(u, "password").equals(s(f, "old_password"))) return msg(true, "Password salah");
        if (s(f, "email").isEmpty() || s(f, "notelp").isEmpty()) return msg(true, "Email dan nomor telepon wajib diisi");
        u.addProperty("email", s(f, "email"));
        u.addProperty("notelp", s(f, "notelp"));
        return msg(false, "Profil berhasil diubah");
    }

    private JsonObject forgotpass(Map<String, List<String>> f) {
        JsonObject u = user(s(f, "nik"));
        if (u == null) return msg(true, "NIK tidak terdaftar");
        if (!s(u, "email").equalsIgnoreCase(s(f, "email"))) return msg(true, "Email tidak terdaftar untuk NIK ini");
        String kode = String.format("%06d", (s(u, "nik").hashCode() & 0x7fffffff) % 900000 + 100000 + ++seq);
        u.addProperty("kode", kode);
        return msg(false, "Kode verifikasi " + kode + " telah dikirim ke " + s(u, "email"));
    }

    private JsonObject requestpass(Map<String, List<String>> f) {
        JsonObject u = user(s(f, "nik"));
        if (u == null) return msg(true, "NIK tidak terdaftar");
        if (!s(u, "notelp").equals(s(f, "notelp"))) return msg(true, "Nomor telepon tidak terdaftar untuk NIK ini");
        if (!u.has("kode") || !s(u, "kode").equals(s(f, "kodeverification"))) return msg(true, "Kode verifikasi salah");
        if (s(f, "password").isEmpty()) return msg(true, "Password baru wajib diisi");
        u.addProperty("password", s(f, "password"));
        u.remove("kode");
        return msg(false, "Password berhasil diubah, silahkan login");
    }

    // ---- helpers ----

    private static List<JsonObject> list(JsonObject d, String name) {
        List<JsonObject> out = new ArrayList<>();
        if (d.has(name)) for (JsonElement e : d.getAsJsonArray(name)) out.add(e.getAsJsonObject());
        return out;
    }

    private static void setYear(JsonObject o) {
        if (!o.has("Tahun")) o.addProperty("Tahun", String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + o.get("yearOffset").getAsInt()));
    }

    private String newDoc(JsonObject o, String prefix) {
        return String.format("%s/%s/%s/%04d", prefix, s(o, "KodeST"), s(o, "Tahun"), ++seq);
    }

    private String deptName(String kode) {
        for (JsonObject d : depts) if (s(d, "KodeDP").equals(kode)) return s(d, "Nama");
        return kode;
    }

    private static String s(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static String s(Map<String, List<String>> f, String k) {
        return f.containsKey(k) ? f.get(k).get(0) : "";
    }

    private static boolean bool(JsonObject o, String k) { return o.has(k) && o.get(k).getAsBoolean(); }

    private static int i(String v) { return v == null || v.isEmpty() ? 0 : Integer.parseInt(v.trim()); }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    private static String rp(long v) { return String.format(Locale.ROOT, "%,d", v).replace(',', '.'); }

    private static String pct(long part, long whole) { return whole == 0 ? "" : String.format(Locale.ROOT, "%.1f", part * 100.0 / whole); }

    private static JsonObject nilai(String name, String nilai, String unit, String persen) {
        JsonObject n = new JsonObject();
        n.addProperty("strName", name);
        n.addProperty("Nilai", nilai);
        n.addProperty("Unit", unit);
        n.addProperty("Persentase", persen);
        return n;
    }

    private static JsonObject msg(boolean error, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("error", error);
        r.addProperty("message", message);
        return r;
    }

    private static JsonObject result(String key, JsonArray items) {
        if (items.size() == 0) return msg(true, "Data tidak ditemukan");
        JsonObject r = msg(false, "Data ditemukan");
        r.add(key, items);
        return r;
    }

    private static JsonObject items(String key, List<JsonObject> src, String empty) {
        JsonArray a = new JsonArray();
        src.forEach(a::add);
        return a.size() == 0 ? msg(true, empty) : result(key, a);
    }
}
