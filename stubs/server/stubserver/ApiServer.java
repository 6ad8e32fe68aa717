// Stand-in for the app's API server (the URL in Constants, which can't be had): answers the form POSTs
// the app sends (field "data" = JSON with "function") from tips.json and in-memory users, for one run.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ApiServer {

    private static final String[] LISTS = {"games_safe_free", "games_safe_premium", "games_htft_free",
            "games_htft_premium", "games_elite_free", "games_elite_premium"};

    public JsonObject settings = JsonParser.parseString("""
            {"days_valid_credits": 90, "rate_3": 0, "inter_ads_enabled": 1, "inter_ads_delta": 60,
             "huawei_ads_enabled": 1, "current_apk_version": 31, "apk_version_delta_allowed": 2,
             "apk_version_notice_delta": 3,
             "prices": {"store": [{"text": "10 Credits", "value": "10", "store_id": "credits_10"},
                                  {"text": "25 Credits", "value": "25", "store_id": "credits_25"},
                                  {"text": "50 Credits", "value": "50", "store_id": "credits_50"}],
                        "promo_top_new": "Unlock today's VIP tips with credits",
                        "promo_down_new": "Bigger packs, more tips. Credits stay valid 90 days."},
             "smart_banners": [
              {"id": 1, "margin_left": 8, "margin_top": 8, "margin_right": 8, "margin_bottom": 8, "content": [
               {"type": "img", "content": "image_local=soccer", "action": "app=sofa", "percent": 100,
                "percent_click": 0, "percent_apps": 0, "track": 0}]},
              {"id": 2, "margin_left": 0, "margin_top": 0, "margin_right": 0, "margin_bottom": 0, "content": [
               {"type": "admob", "content": "", "action": "", "percent": 100, "percent_click": 0, "percent_apps": 0, "track": 0}]},
              {"id": 3, "margin_left": 8, "margin_top": 4, "margin_right": 8, "margin_bottom": 4, "content": [
               {"type": "img", "content": "image_local=tennis1", "action": "market=com.partner.tipsapp", "percent": 100,
                "percent_click": 20, "percent_apps": 0, "track": 1, "app_to_track": "com.partner.tipsapp"}]},
              {"id": 5, "margin_left": 0, "margin_top": 0, "margin_right": 0, "margin_bottom": 0, "content": [
               {"type": "hidden", "content": "hidden", "action": "hidden", "percent": 100, "percent_click": 0, "percent_apps": 0, "track": 0}]},
              {"id": 7, "margin_left": 8, "margin_top": 4, "margin_right": 8, "margin_bottom": 4, "content": [
               {"type": "img", "content": "image_local=basketball1", "action": "app=rate", "percent": 100,
                "percent_click": 0, "percent_apps": 0, "track": 0}]}]}
            """).getAsJsonObject();

    private final JsonObject syndicate = JsonParser.parseString("""
            {"items": [{"id": "n1", "title": "Welcome", "text": "Daily Safe, HT/FT and Elite tips are in."},
                       {"id": "n2", "title": "Credits", "text": "Credits unlock premium tips for 90 days."},
                       {"id": "n3", "title": "Results", "text": "Past days show the result of every tip."}]}
            """).getAsJsonObject();

    private static class Account {
        String name, pass, token;
        int credits;
        long lastPurchase;
        final Set<String> unlocked = new HashSet<>();
    }

    private final JsonObject tips;
    private final Map<String, String> prices = new HashMap<>();
    private final Map<String, Account> byName = new HashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Set<String> receipts = new HashSet<>();
    private HttpServer server;

    public ApiServer() {
        tips = JsonParser.parseReader(new InputStreamReader(
                ApiServer.class.getResourceAsStream("/tips.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (String list : LISTS)
            for (JsonElement e : tips.getAsJsonArray(list))
                prices.put(e.getAsJsonObject().get("ref_match_id").getAsString(), e.getAsJsonObject().get("price").getAsString());
    }

    public ApiServer start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        ApiServer s = new ApiServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in running; use -Dapi.url=http://127.0.0.1:" + s.port() + "/api");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        JsonObject answer;
        try {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            answer = form.containsKey("data") ? call(JsonParser.parseString(form.get("data")).getAsJsonObject())
                    : error(400, "Missing data");
        } catch (RuntimeException e) {
            answer = error(400, "Bad request: " + e.getMessage());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject call(JsonObject req) {
        String function = str(req, "function");
        if ("checkin".equals(function))
            return payload(byToken.get(str(req, "token")));
        if ("register".equals(function) || "signin".equals(function)) {
            String name = str(req, "user"), pass = str(req, "pass");
            if (name == null || name.isEmpty() || pass == null || pass.isEmpty())
                return error(400, "Missing username or password");
            Account a = byName.get(name);
            if ("signin".equals(function))
                return a != null && a.pass.equals(pass) ? payload(a) : error(401, "Wrong username or password");
            if (a != null)
                return error(409, "Username already taken");
            a = new Account();
            a.name = name;
            a.pass = pass;
            byName.put(name, a);
            return payload(newToken(a));
        }
        Account a = byToken.get(str(req, "token"));
        if (a == null && ("resetpass".equals(function) || "add".equals(function) || "consume".equals(function)))
            return error(401, "Unknown token, please log in again");
        if ("resetpass".equals(function)) {
            String pass = str(req, "pass");
            if (pass == null || pass.isEmpty())
                return error(400, "Missing password");
            a.pass = pass;
            byToken.remove(a.token);
            return payload(newToken(a));
        }
        if ("add".equals(function)) {
            String receipt = str(req, "receipt");
            if (receipt == null || receipt.isEmpty())
                return error(400, "Missing receipt");
            if (receipts.contains(receipt))
                return error(409, "Receipt already used");
            int credits = Integer.parseInt(str(req, "nocredits"));
            receipts.add(receipt);
            a.credits += credits;
            a.lastPurchase = now();
            return payload(a);
        }
        if ("consume".equals(function)) {
            if (a.lastPurchase + settings.get("days_valid_credits").getAsLong() * 86400 < now())
                return error(403, "Credits are no longer valid");
            Set<String> ids = new HashSet<>();
            int cost = 0;
            for (JsonElement e : req.getAsJsonArray("game_ids")) {
                String id = e.getAsJsonObject().get("id").getAsString();
                if (!prices.containsKey(id))
                    return error(400, "Unknown game " + id);
                if (!a.unlocked.contains(id) && ids.add(id))
                    cost += Integer.parseInt(prices.get(id));
            }
            if (cost > a.credits)
                return error(402, "Not enough credits");
            a.credits -= cost;
            a.unlocked.addAll(ids);
            return payload(a);
        }
        return error(400, "Unknown function " + function);
    }

    private Account newToken(Account a) {
        a.token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(a.token, a);
        return a;
    }

    private JsonObject payload(Account a) {
        JsonObject p = new JsonObject();
        p.addProperty("status_code", 200);
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        for (String list : LISTS) {
            JsonArray out = new JsonArray();
            for (JsonElement e : tips.getAsJsonArray(list)) {
                JsonObject tip = e.deepCopy().getAsJsonObject();
                String time = LocalDate.now().plusDays(tip.remove("day").getAsInt()).format(day)
                        + " " + tip.remove("hour").getAsString();
                tip.addProperty("time", time);
                if (a != null && a.unlocked.contains(tip.get("ref_match_id").getAsString()))
                    tip.addProperty("price", "0");
                out.add(tip);
            }
            p.add(list, out);
        }
        if (a != null) {
            JsonObject user = new JsonObject();
            user.addProperty("username", a.name);
            user.addProperty("credits", String.valueOf(a.credits));
            user.addProperty("token", a.token);
            p.add("user", user);
            p.addProperty("last_purchase", a.lastPurchase);
        }
        p.add("settings", settings.deepCopy());
        p.add("syndicate", syndicate.deepCopy());
        return p;
    }

    private static JsonObject error(int code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("status_code", code);
        e.addProperty("message", message);
        return e;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
