// Stands in for the app's backend: the app calls placeholder hosts (api.example, api.app.example,
// api.service.example, api.rewards-app.example, api.shop.example, api.app-backend.example) and no such
// server can be had, so this small server answers every call the app makes from its own in-memory state
// plus the fixed data in data.json beside this file.
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.Json.obj;

/**
 * The HTTP side: listens on 127.0.0.1 only and routes on method and path (the host is ignored, since no
 * method and path is used on two hosts; a trailing slash is ignored too).
 *
 * <ul>
 *   <li>Requests carry form-encoded params (POST, PUT) or none; the query string is read as well.</li>
 *   <li>The four sign-in calls answer with the Account and {@code Set-Cookie: sessionid=...}; calls that need a
 *       user read that {@code Cookie} back and answer 403 when it is missing or unknown (the app then logs out).</li>
 *   <li>Errors are {@code {"code": int, "message": string}}, status 400 (404 for unknown things, 403 for no
 *       session); codes the app reacts to are listed on {@link Store}.</li>
 *   <li>Bodies are UTF-8 JSON with {@code Content-Type: application/json} and no charset, as the app expects.</li>
 *   <li>The images data.json names are the plain PNGs in images/ beside this file: a logo, a tile (cuisines) or a
 *       banner (the rest).</li>
 * </ul>
 *
 * Test hooks, in process: {@link #pinFor}, {@link #drainPushes}, {@link #enterBill}, {@link #cancelBill}. Over
 * HTTP: {@code POST /v3/stub/bill/{nonce}} (form amount), {@code POST /v3/stub/bill/{nonce}/cancel} (form
 * reason), {@code GET /v3/stub/pin?phone=...}, {@code GET /v3/stub/pushes?email=...} (drains).
 *
 * Run: {@code java backend.BackendServer [port]} (default 8080) with Gson on the class path, from the project
 * directory so that stubs/backend/data.json is found (or name it with -Dselrenor.backend.data=FILE).
 */
public final class BackendServer {
    private interface Handler {
        Object handle(Call call);
    }

    private record Route(String method, Pattern path, Handler handler) {
    }

    private static final Pattern SESSION = Pattern.compile("sessionid=([^;\\s]+)");

    private final HttpServer http;
    private final Store store;
    private final Catalog catalog;
    private final List<Route> routes = new ArrayList<>();

    /** One request: the path's groups, its params and headers, and the session it opens, if any. */
    private final class Call {
        final Matcher path;
        final Map<String, String> params;
        final Headers headers;
        String newSession;

        Call(Matcher path, Map<String, String> params, Headers headers) {
            this.path = path;
            this.params = params;
            this.headers = headers;
        }

        String p(String name) {
            return params.getOrDefault(name, "");
        }

        String group(int i) {
            return path.group(i);
        }

        long id(int i) {
            return Long.parseLong(path.group(i));
        }

        String session() {
            List<String> cookies = headers.get("Cookie");
            if (cookies != null) {
                for (String c : cookies) {
                    Matcher m = SESSION.matcher(c);
                    if (m.find()) return m.group(1);
                }
            }
            return null;
        }

        Account meOrNull() {
            return store.accountFor(session());
        }

        Account me() {
            Account a = meOrNull();
            if (a == null) throw new ApiError(403, 1000, "Your session has ended. Please sign in again.");
            return a;
        }

        /** Opens a session for the account (the cookie goes out with the response) and answers with the Account. */
        JsonObject signIn(Account a) {
            newSession = store.openSession(a, headers.getFirst("C-Device-ID"), "true".equals(p("switch")));
            return store.accountJson(a);
        }
    }

    private BackendServer(int port) throws IOException {
        catalog = Catalog.load();
        store = new Store(catalog);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::exchange);
        addRoutes();
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[backend] listening on http://127.0.0.1:" + server.port()
                + " (point the app at it with -Dselrenor.backend=http://127.0.0.1:" + server.port() + ")");
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port (see {@link #port()}). */
    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The PIN last sent to a phone number (any format), or null. */
    public String pinFor(String phone) {
        return store.pinFor(phone);
    }

    /** Takes the push data messages waiting for an account, oldest first, as FCM data maps. */
    public List<Map<String, String>> drainPushes(String accountEmail) {
        return store.drainPushes(accountEmail);
    }

    /** The push token the app last registered for an account, or null. */
    public String pushTokenOf(String accountEmail) {
        return store.pushToken(accountEmail);
    }

    /** Enters the amount of a requested bill, as the merchant would, and charges it; returns the Transaction JSON. */
    public String enterBill(String nonce, double amount) {
        return store.enterBill(nonce, amount).toString();
    }

    /** Cancels a bill that is not paid yet; the app gets a bill push with result 8 and this reason. */
    public void cancelBill(String nonce, int reason) {
        store.cancelBill(nonce, reason);
    }

    /** Authorises an Alipay source, as the customer would on Alipay's page; returns the redirect back to the app. */
    public String confirmAlipay(String sourceId) {
        return store.confirmAlipaySource(sourceId);
    }

    /** Publishes a new app release, as the store would: the version check answers with these numbers from now on. */
    public void releaseAppVersion(int latest, int minimum) {
        catalog.appVersion.addProperty("latest", latest);
        catalog.appVersion.addProperty("minimum", minimum);
    }

    /** Publishes updated terms of use and privacy policy: each existing account has to agree to them again. */
    public void publishTerms() {
        store.publishTerms();
    }

    private void addRoutes() {
        // account and auth
        route("POST", "/v3/account/local/register", c -> c.signIn(store.register(c.params)));
        route("POST", "/v3/account/local/login", c -> c.signIn(store.login(c.params)));
        route("POST", "/v3/account/social/login/facebook", c -> c.signIn(store.socialLogin("Facebook", c.params)));
        route("POST", "/v3/account/social/login/google2", c -> c.signIn(store.socialLogin("Google", c.params)));
        route("POST", "/v3/account/logout", c -> {
            store.logout(c.session());
            return new JsonObject();
        });
        route("GET", "/v3/account/local/me", c -> store.accountJson(c.me()));
        route("POST", "/v3/account/local/me", c -> store.updateName(c.me(), c.params.get("firstName"), c.params.get("lastName")));
        route("POST", "/v3/account/local/update/phone", c -> {
            store.requestPin(c.me(), c.p("phone"));
            return new JsonObject();
        });
        route("POST", "/v3/account/local/verify/phone", c -> store.verifyPin(c.me(), c.p("code")));
        route("POST", "/v3/account/local/update/tos", c -> store.agreeTerms(c.me()));
        route("POST", "/v3/account/local/handle", c -> store.setHandle(c.me(), c.p("handle")));
        route("GET", "/v3/account/local/preferences", c -> store.prefs(c.me()));
        route("POST", "/v3/account/local/preferences", c -> store.setPrefs(c.me(), c.params));
        route("POST", "/v3/account/local/update/pushToken", c -> {
            store.setPushToken(c.me(), c.p("deviceToken"));
            return new JsonObject();
        });

        // merchants, cuisines, editorials, zones, stash
        route("GET", "/v3/merchant", c -> Json.arr(catalog.merchants));
        route("GET", "/v3/merchant/zone/(-?\\d+)", c -> Json.arr(catalog.merchantsInZone(c.id(1))));
        route("GET", "/v3/merchant/(\\d+)", c -> found(catalog.merchant(c.id(1)), "No such restaurant."));
        route("GET", "/v3/merchant/tag/cuisine", c -> catalog.cuisines(0));
        route("GET", "/v3/merchant/tag/cuisine/zone/(-?\\d+)", c -> catalog.cuisines(c.id(1)));
        route("GET", "/v3/merchant/editorial", c -> catalog.editorials(0));
        route("GET", "/v3/merchant/editorial/zone/(-?\\d+)", c -> catalog.editorials(c.id(1)));
        route("GET", "/v3/merchant/editorial/(\\d+)", c -> found(catalog.editorial(c.id(1)), "No such collection."));
        route("GET", "/v3/membership/zone/country/(\\d+)", c -> {
            List<JsonObject> zones = new ArrayList<>();
            for (JsonObject z : catalog.zones) if (Json.lng(z, "country") == c.id(1)) zones.add(z);
            return Json.arr(zones);
        });
        route("GET", "/v3/stash/merchant", c -> store.stash(c.me()));
        route("PUT", "/v3/stash/merchant/(\\d+)", c -> {
            store.stash(c.me(), c.id(1), true);
            return store.stash(c.me());
        });
        route("DELETE", "/v3/stash/merchant/(\\d+)", c -> {
            store.stash(c.me(), c.id(1), false);
            return store.stash(c.me());
        });

        // vouchers
        route("GET", "/v3/voucher/sale/branch/(\\d+)", c -> {
            JsonObject m = found(catalog.merchantOfBranch(c.id(1)), "No such branch.");
            return store.saleOptions(Json.lng(m, "id"));
        });
        route("GET", "/v3/voucher/sale/merchant/(\\d+)", c -> store.saleOptions(c.id(1)));
        route("POST", "/v3/voucher/purchase/(\\d+)", c -> store.buyVoucher(c.me(), c.id(1), c.params));
        route("GET", "/v3/voucher/branch/list/merchant/(\\d+)", c -> catalog.voucherBranches(c.id(1)));
        route("GET", "/v3/voucher/branch/list/voucher/(\\d+)", c -> store.voucherBranches(c.meOrNull(), c.id(1)));
        route("GET", "/v3/voucher/purchase/history/branch/(\\d+)", c -> store.vouchers(c.me(), c.id(1)));
        route("GET", "/v3/voucher/purchase/history", c -> store.vouchers(c.me(), null));
        route("GET", "/v3/voucher/merchant/zone/(-?\\d+)", c -> catalog.offers(c.id(1)));

        // bills and cards
        route("POST", "/v3/coupon/pay/request/branch/(\\d+)", c -> store.requestBill(c.me(), c.id(1), c.params));
        route("POST", "/v3/coupon/rate/(\\d+)", c -> {
            store.rate(c.me(), c.id(1), c.p("rating"));
            return new JsonObject();
        });
        route("POST", "/v3/coupon/bill/([0-9.]+)", c -> store.customerBill(c.me(), c.group(1), c.p("nonce")));
        route("POST", "/v3/coupon/pay/donate/([0-9.]+)", c -> store.donate(c.me(), c.group(1), c.params));
        route("POST", "/v3/coupon/pay/update/([^/]+)", c -> store.updateBillPayment(c.me(), c.group(1), c.params));
        route("GET", "/v3/payment/card", c -> store.cards(c.me()));
        route("POST", "/v3/payment/card/([^/]+)", c -> store.saveCard(c.me(), c.group(1), c.params));
        route("DELETE", "/v3/payment/card/([^/]+)", c -> {
            store.deleteCard(c.me(), c.group(1));
            return store.cards(c.me());
        });
        route("POST", "/v3/payment/method", c -> c.params.containsKey("returnUrl")
                ? store.createAlipaySource(c.me(), c.p("returnUrl")) : store.addMethod(c.me(), c.params));

        // LVN, promo codes, transactions, fundraisers, app version
        route("GET", "/v3/payment/lvn/buy", c -> store.lvnOptions(c.me()));
        route("POST", "/v3/payment/lvn/buy/(\\d+)", c -> store.buyLvn(c.me(), c.id(1), c.p("fingerprint")));
        route("POST", "/v3/payment/lvn/send", c -> store.sendLvn(c.me(), c.p("recipient"), c.p("credit")));
        route("GET", "/v3/account/local/credits", c -> store.credits(c.me()));
        route("POST", "/v3/membership/voucher", c -> store.redeem(c.meOrNull(), c.p("code")));
        route("GET", "/v3/account/local/transactions", c -> store.history(c.me()));
        route("GET", "/v3/account/local/transactions/(\\d+)", c -> store.transaction(c.me(), c.id(1)));
        route("GET", "/v3/fundraiser/zone/(-?\\d+)", c -> catalog.fundraisers(c.id(1)));
        route("GET", "/v3/appversion/android", c -> catalog.appVersion);

        // test hooks: the merchant's side of a bill, the texted PIN, the push outbox
        route("POST", "/v3/stub/bill/([^/]+)", c -> store.enterBill(c.group(1), number(c.p("amount"))));
        route("POST", "/v3/stub/bill/([^/]+)/cancel", c -> {
            store.cancelBill(c.group(1), (int) number(c.p("reason")));
            return new JsonObject();
        });
        route("POST", "/v3/stub/alipay/([^/]+)", c -> obj("url", store.confirmAlipaySource(c.group(1))));
        route("GET", "/v3/stub/pin", c -> obj("pin", store.pinFor(c.p("phone"))));
        route("GET", "/v3/stub/pushes", c -> Json.arr(store.drainPushes(c.p("email"))));

        // the images data.json names on https://images.example: a plain PNG per kind, beside this file
        route("GET", "/m/\\d+/logo\\.\\w+", c -> image("logo"));
        route("GET", "/c/\\d+\\.\\w+", c -> image("tile"));
        route("GET", "/[me]/[\\w/]+\\.\\w+", c -> image("banner"));
    }

    private void route(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), handler));
    }

    private static <T> T found(T item, String message) {
        if (item == null) throw new ApiError(404, 404, message);
        return item;
    }

    private static byte[] image(String kind) {
        try {
            return Files.readAllBytes(Path.of("stubs", "backend", "images", kind + ".png"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        int status = 200;
        Object body;
        String newSession = null;
        try {
            Call call = null;
            Handler handler = null;
            boolean pathKnown = false;
            for (Route r : routes) {
                Matcher m = r.path().matcher(path);
                if (!m.matches()) continue;
                pathKnown = true;
                if (r.method().equals(method)) {
                    call = new Call(m, params(ex), ex.getRequestHeaders());
                    handler = r.handler();
                    break;
                }
            }
            if (call == null) {
                throw pathKnown ? new ApiError(405, 405, method + " is not allowed here.") : new ApiError(404, 404, "Not found.");
            }
            body = handler.handle(call);
            newSession = call.newSession;
        } catch (ApiError e) {
            status = e.status;
            body = obj("code", e.code, "message", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = obj("code", 500, "message", "Server error: " + e);
        }
        byte[] bytes = body instanceof byte[] png ? png : String.valueOf(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body instanceof byte[] ? "image/png" : "application/json");
        if (newSession != null) ex.getResponseHeaders().set("Set-Cookie", "sessionid=" + newSession + "; Path=/; HttpOnly");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        System.out.println("[backend] " + method + " " + ex.getRequestURI().getPath() + " -> " + status);
    }

    /** The query string and the form-encoded body, UTF-8. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String source : new String[] {ex.getRequestURI().getRawQuery(), body}) {
            if (source == null || source.isEmpty()) continue;
            for (String pair : source.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
