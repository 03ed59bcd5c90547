// Part of the stand-in for the app's backend (no such server can be had); see BackendServer.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.Json.bool;
import static backend.Json.dbl;
import static backend.Json.lng;
import static backend.Json.money;
import static backend.Json.obj;
import static backend.Json.str;

/**
 * All in-memory state and the work behind each call: accounts and sessions, phone PINs, cards, stash,
 * vouchers, LVN credit, promo and referral credits, bills, the transaction history and each account's push
 * outbox. Every public operation is synchronized, so the HTTP thread and a test thread can both use it.
 *
 * Error codes: 1009 bad sign-in or email taken, 1061 signed in on another device, 1221 sign in to redeem a code,
 * 1810 phone not verified, 1811 a card is needed; the others (1222 code already used, ...) are shown to the user as
 * their message.
 */
final class Store {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    final Catalog catalog;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Bill> bills = new LinkedHashMap<>();
    /** Alipay sources by id: who asked, where Alipay sends them back, and whether they confirmed it. */
    private final Map<String, AlipaySource> alipaySources = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1000;

    private record Session(String email, String device) {
    }

    private static final class AlipaySource {
        final Account account;
        final String returnUrl;
        boolean confirmed;

        AlipaySource(Account account, String returnUrl) {
            this.account = account;
            this.returnUrl = returnUrl;
        }
    }

    /** A bill from request to payment; status is requested, entered, paid or cancelled. */
    private static final class Bill {
        final String nonce;
        final String tab;
        final Account account;
        final JsonObject merchant;
        final JsonObject branch;
        String fingerprint;
        String paymentMethod;
        String token;
        boolean useCredit;
        String status = "requested";
        double amount;
        long transactionId;

        Bill(String nonce, String tab, Account account, JsonObject merchant, JsonObject branch) {
            this.nonce = nonce;
            this.tab = tab;
            this.account = account;
            this.merchant = merchant;
            this.branch = branch;
        }

        void setPayment(Map<String, String> p) {
            fingerprint = p.getOrDefault("fingerprint", "");
            paymentMethod = p.getOrDefault("paymentMethod", "");
            token = p.getOrDefault("token", "");
            useCredit = "1".equals(p.get("useCredit"));
        }
    }

    Store(Catalog catalog) {
        this.catalog = catalog;
    }

    // ---- accounts and sessions ----

    synchronized Account register(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim().toLowerCase(Locale.ROOT);
        String password = p.getOrDefault("password", "");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw ApiError.of(1001, "Enter a valid email address.");
        if (password.length() < 6) throw ApiError.of(1002, "The password must have at least 6 characters.");
        if (accounts.containsKey(email)) throw ApiError.of(1009, "An account with this email already exists. Sign in instead.");
        Account a = newAccount(email, true, p.getOrDefault("firstName", "").trim());
        a.passwordHash = sha256(email + ":" + password);
        a.lastName = p.getOrDefault("lastName", "").trim();
        return a;
    }

    synchronized Account login(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim().toLowerCase(Locale.ROOT);
        Account a = accounts.get(email);
        if (a == null || a.passwordHash == null || !a.passwordHash.equals(sha256(email + ":" + p.getOrDefault("password", "")))) {
            throw ApiError.of(1009, "The email or password is incorrect.");
        }
        return a;
    }

    /**
     * Facebook or Google sign-in. The token can't be checked with the provider, so it names the user: a JWT's
     * email and names, else the token itself when it is an email, else a made-up address (emailTemporary).
     */
    synchronized Account socialLogin(String provider, Map<String, String> p) {
        String token = p.getOrDefault("token", "");
        if (token.isEmpty()) throw ApiError.of(1003, "Signing in with " + provider + " failed.");
        JsonObject claims = jwtClaims(token);
        String email = !str(claims, "email").isEmpty() ? str(claims, "email")
                : token.contains("@") ? token : provider + "-" + sha256(token).substring(0, 12) + "@users.selrenor.example";
        email = email.toLowerCase(Locale.ROOT);
        Account a = accounts.get(email);
        if (a == null) {
            a = newAccount(email, false, str(claims, "given_name"));
            a.lastName = str(claims, "family_name");
            a.emailTemporary = str(claims, "email").isEmpty() && !token.contains("@");
        }
        return a;
    }

    /** Starts a session and returns its token. Devices are the C-Device-ID header; a call without one is no device. */
    synchronized String openSession(Account a, String device, boolean switchAccount) {
        String here = device == null ? "" : device;
        boolean elsewhere = sessions.values().stream().anyMatch(s -> s.email().equals(a.email)
                && !here.isEmpty() && !s.device().isEmpty() && !s.device().equals(here));
        if (elsewhere && !switchAccount) throw ApiError.of(1061, "This account is signed in on another device. Sign in here instead?");
        if (elsewhere) sessions.values().removeIf(s -> s.email().equals(a.email) && !s.device().equals(here));
        String token = hex(16);
        sessions.put(token, new Session(a.email, here));
        System.out.println("[backend] session for " + a.email);
        return token;
    }

    synchronized Account accountFor(String sessionToken) {
        Session s = sessionToken == null ? null : sessions.get(sessionToken);
        return s == null ? null : accounts.get(s.email());
    }

    synchronized void logout(String sessionToken) {
        if (sessionToken != null) sessions.remove(sessionToken);
    }

    synchronized Account account(String email) {
        return email == null ? null : accounts.get(email.trim().toLowerCase(Locale.ROOT));
    }

    synchronized JsonObject accountJson(Account a) {
        return a.json(catalog.appVersion);
    }

    synchronized JsonObject updateName(Account a, String first, String last) {
        if (first == null || first.isBlank()) throw ApiError.of(1101, "Enter your first name.");
        a.firstName = first;
        a.lastName = last == null ? "" : last;
        return accountJson(a);
    }

    /** Makes a 4-digit PIN for the number and "texts" it by writing it to stdout. */
    synchronized void requestPin(Account a, String phone) {
        String digits = normalisePhone(phone);
        if (digits.length() < 8 || digits.length() > 15) throw ApiError.of(1102, "Enter a valid mobile number.");
        a.pendingPhone = digits;
        a.pendingPin = String.format("%04d", random.nextInt(10000));
        System.out.println("[backend] PIN for +" + digits + " (" + a.email + "): " + a.pendingPin);
    }

    synchronized JsonObject verifyPin(Account a, String code) {
        if (a.pendingPin == null || !a.pendingPin.equals(code == null ? "" : code.trim())) {
            throw ApiError.of(1103, "That code is not right. Check the text message and try again.");
        }
        a.phone = Long.parseLong(a.pendingPhone);
        a.phoneVerified = true;
        a.pendingPhone = null;
        a.pendingPin = null;
        return accountJson(a);
    }

    /** The PIN last sent to this number (any format: "0412 345 678", "+61412345678"), or null. */
    synchronized String pinFor(String phone) {
        String digits = normalisePhone(phone);
        for (Account a : accounts.values()) if (digits.equals(a.pendingPhone)) return a.pendingPin;
        return null;
    }

    /** New terms are out: every account is asked to agree to them (requireAgreeTOS) until it does. */
    synchronized void publishTerms() {
        for (Account a : accounts.values()) a.requireAgreeTOS = true;
    }

    synchronized JsonObject agreeTerms(Account a) {
        a.requireAgreeTOS = false;
        return accountJson(a);
    }

    synchronized JsonObject setHandle(Account a, String handle) {
        if (!a.phoneVerified) throw ApiError.of(1810, "Verify your mobile number first.");
        String h = handle == null ? "" : handle.startsWith("@") ? handle.substring(1) : handle;
        if (!h.matches("[A-Za-z0-9_.]{6,19}")) throw ApiError.of(3001, "A handle has 6 to 19 letters, digits, dots or underscores.");
        Account owner = byHandle(h);
        if (owner != null && owner != a) throw ApiError.of(3002, "The handle @" + h + " is taken.");
        a.handle = h;
        return accountJson(a);
    }

    synchronized JsonObject prefs(Account a) {
        return (JsonObject) Json.tree(a.prefs);
    }

    /** Each form field is a preference key (any case) with "true" or "false". */
    synchronized JsonObject setPrefs(Account a, Map<String, String> form) {
        form.forEach((k, v) -> {
            if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false")) a.prefs.put(k.toLowerCase(Locale.ROOT), Boolean.parseBoolean(v));
        });
        return prefs(a);
    }

    synchronized void setPushToken(Account a, String token) {
        a.pushToken = token;
    }

    synchronized String pushToken(String email) {
        Account a = account(email);
        return a == null ? null : a.pushToken;
    }

    synchronized List<Map<String, String>> drainPushes(String email) {
        Account a = account(email);
        if (a == null) return new ArrayList<>();
        List<Map<String, String>> out = new ArrayList<>(a.outbox);
        a.outbox.clear();
        return out;
    }

    // ---- stash and cards ----

    synchronized JsonArray stash(Account a) {
        return Json.arr(a.stash);
    }

    synchronized void stash(Account a, long merchantId, boolean add) {
        if (catalog.merchant(merchantId) == null) throw new ApiError(404, 1201, "No such restaurant.");
        if (add) a.stash.add(merchantId);
        else a.stash.remove(merchantId);
    }

    synchronized JsonArray cards(Account a) {
        return Json.arr(a.cards);
    }

    /**
     * Adds a card (form bin, token, fingerprint, paymentMethod; last4 when known, else made up from the
     * fingerprint), or makes a known one the default. The default card is listed first.
     */
    synchronized JsonObject saveCard(Account a, String fingerprint, Map<String, String> p) {
        AlipaySource source = alipaySources.get(p.getOrDefault("token", ""));
        if (source != null && (source.account != a || !source.confirmed)) throw ApiError.of(1802, "Alipay has not authorised this payment method.");
        String fp = p.getOrDefault("fingerprint", fingerprint);
        if (fp == null || fp.isEmpty() || fp.equals("null")) fp = "fp_" + hex(8);
        return addOrPromote(a, fp, p.getOrDefault("bin", ""), p.getOrDefault("paymentMethod", "card"), p.get("last4"));
    }

    /** Adds a Google Pay or Alipay method (form id, bin, paymentMethod); its fingerprint comes from the id, last_4 is 0. */
    synchronized JsonObject addMethod(Account a, Map<String, String> p) {
        String id = p.getOrDefault("id", "");
        if (id.isEmpty()) throw ApiError.of(1801, "Choose a payment method.");
        return addOrPromote(a, "pm_" + sha256(id).substring(0, 16), p.getOrDefault("bin", ""), p.getOrDefault("paymentMethod", ""), "0");
    }

    /** Creates an Alipay source (id, redirect.url to Alipay's authorisation page) that Alipay sends back to returnUrl. */
    synchronized JsonObject createAlipaySource(Account a, String returnUrl) {
        String id = "src_" + hex(12);
        alipaySources.put(id, new AlipaySource(a, returnUrl));
        return obj("id", id, "type", "alipay", "status", "pending",
                "redirect", obj("url", "https://alipay.example/authorize?source=" + id, "return_url", returnUrl));
    }

    /** The customer authorises the source on Alipay's page; returns the address Alipay redirects them to. */
    synchronized String confirmAlipaySource(String id) {
        AlipaySource source = alipaySources.get(id);
        if (source == null) throw new ApiError(404, 1804, "No such source.");
        source.confirmed = true;
        return source.returnUrl + "?source=" + id;
    }

    private JsonObject addOrPromote(Account a, String fp, String bin, String paymentMethod, String last4) {
        JsonObject card = card(a, fp);
        if (card == null) {
            int four = last4 != null && last4.matches("\\d{1,4}") ? Integer.parseInt(last4) : 1000 + Math.abs(fp.hashCode() % 9000);
            card = obj("fingerprint", fp, "last_4", four, "brand", brandOf(bin), "paymentMethod", paymentMethod);
        }
        a.cards.remove(card);
        a.cards.add(0, card);
        return card;
    }

    synchronized void deleteCard(Account a, String fingerprint) {
        JsonObject card = card(a, fingerprint);
        if (card == null) throw new ApiError(404, 1804, "No such card.");
        a.cards.remove(card);
    }

    // ---- vouchers ----

    synchronized JsonArray saleOptions(long merchantId) {
        return catalog.saleOptions(merchantId);
    }

    synchronized JsonObject buyVoucher(Account a, long optionId, Map<String, String> p) {
        JsonObject option = catalog.voucherOption(optionId);
        if (option == null) throw new ApiError(404, 1501, "No such voucher.");
        if (lng(option, "stock") <= 0) throw ApiError.of(1502, "This voucher is sold out.");
        String fp = p.getOrDefault("fingerprint", "");
        if (fp.isEmpty() && p.getOrDefault("token", "").isEmpty()) throw ApiError.of(1801, "Choose a payment method.");
        JsonObject m = catalog.merchant(lng(option, "merchant"));
        double price = dbl(option, "price");
        double worth = dbl(option, "credit") + dbl(option, "bonus");
        Spent promo = bool(option, "promoApplicable") ? spendPromo(a, m, price) : new Spent(0, "");
        double byCard = money(price - promo.amount);
        option.addProperty("stock", lng(option, "stock") - 1);
        JsonObject v = voucherAt(a, lng(m, "id"));
        if (v == null) {
            v = obj("voucherId", nextId++, "merchant_id", lng(m, "id"), "merchant_name", str(m, "name"),
                    "name", str(m, "name") + " Foodollars", "branchId", 0, "branchName", "", "balance", 0);
            a.vouchers.add(v);
        }
        v.addProperty("balance", money(dbl(v, "balance") + worth));
        JsonObject tx = payment(a, fp, p.getOrDefault("paymentMethod", ""), obj("merchant_id", lng(m, "id"),
                "merchant_name", str(m, "name"), "merchant_logo", str(m, "logo"), "price", price, "credit", dbl(option, "credit"),
                "bonus", dbl(option, "bonus"), "balance", dbl(v, "balance"), "paidWithPromoCredit", promo.amount,
                "paidWithCard", byCard, "promoCode", promo.code, "amount", price, "billAmount", price));
        record(a, 18, str(m, "name"), "", str(m, "logo"), worth, price, tx);
        return obj("voucherId", lng(v, "voucherId"), "balance", dbl(v, "balance"), "paidWithPromoCredit", promo.amount,
                "paidWithCard", byCard, "transactionId", lng(tx, "id"));
    }

    /** The account's vouchers, all of them (null), or those with a balance at the merchant of a branch. */
    synchronized JsonArray vouchers(Account a, Long branchId) {
        if (branchId == null) return Json.arr(a.vouchers);
        JsonObject m = catalog.merchantOfBranch(branchId);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject v : a.vouchers) {
            if (dbl(v, "balance") > 0 && (branchId == 0 || m != null && lng(v, "merchant_id") == lng(m, "id"))) found.add(v);
        }
        return Json.arr(found);
    }

    /** Where a voucher (a bought one, or one for sale) can be spent. */
    synchronized JsonArray voucherBranches(Account a, long voucherId) {
        if (a != null) for (JsonObject v : a.vouchers) if (lng(v, "voucherId") == voucherId) return catalog.voucherBranches(lng(v, "merchant_id"));
        JsonObject option = catalog.voucherOption(voucherId);
        return option == null ? new JsonArray() : catalog.voucherBranches(lng(option, "merchant"));
    }

    private JsonObject voucherAt(Account a, long merchantId) {
        for (JsonObject v : a.vouchers) if (lng(v, "merchant_id") == merchantId) return v;
        return null;
    }

    // ---- LVN credit ----

    synchronized JsonObject lvnOptions(Account a) {
        return obj("quota", quota(a), "options", catalog.lvn.get("options"));
    }

    private double quota(Account a) {
        double daily = dbl(catalog.lvn, "quota");
        return LocalDate.now().equals(a.lvnDay) ? money(daily - a.lvnBoughtThatDay) : daily;
    }

    synchronized JsonObject buyLvn(Account a, long optionId, String fingerprint) {
        if (!a.phoneVerified) throw ApiError.of(1810, "Verify your mobile number to buy LVN.");
        JsonObject option = null;
        for (JsonObject o : Catalog.list(catalog.lvn.getAsJsonArray("options"))) if (lng(o, "id") == optionId) option = o;
        if (option == null) throw new ApiError(404, 1601, "No such LVN option.");
        if (fingerprint == null || fingerprint.isEmpty()) throw ApiError.of(1801, "Choose a payment method.");
        double price = dbl(option, "price");
        double worth = dbl(option, "worth");
        if (price > quota(a)) throw ApiError.of(1602, "That is over today's limit of $" + quota(a) + ".");
        if (!LocalDate.now().equals(a.lvnDay)) {
            a.lvnDay = LocalDate.now();
            a.lvnBoughtThatDay = 0;
        }
        a.lvnBoughtThatDay += price;
        a.availableCredit = money(a.availableCredit + worth);
        JsonObject card = card(a, fingerprint);
        record(a, 7, "Selrenor", "", "", worth, price, payment(a, fingerprint, card == null ? "" : str(card, "paymentMethod"),
                obj("price", price, "credit", worth, "bonus", money(worth - price), "balance", a.availableCredit,
                        "paidWithCard", price, "amount", price)));
        return obj("quota", quota(a), "availableCredit", a.availableCredit);
    }

    synchronized JsonObject sendLvn(Account a, String recipient, String creditText) {
        String h = recipient == null ? "" : recipient.startsWith("@") ? recipient.substring(1) : recipient;
        Account to = byHandle(h);
        if (to == null) throw ApiError.of(1401, "No one has the handle @" + h + ".");
        if (to == a) throw ApiError.of(1402, "You can't send LVN to yourself.");
        double credit;
        try {
            credit = money(Double.parseDouble(creditText));
        } catch (NumberFormatException | NullPointerException e) {
            credit = 0;
        }
        if (credit <= 0) throw ApiError.of(1403, "Enter an amount to send.");
        if (credit > a.availableCredit) throw ApiError.of(1404, "You have $" + money(a.availableCredit) + " to send.");
        a.availableCredit = money(a.availableCredit - credit);
        to.availableCredit = money(to.availableCredit + credit);
        record(a, -9, name(to), to.handle, "", -credit, 0, obj("credit", credit, "balance", a.availableCredit, "amount", credit));
        record(to, 9, name(a), a.displayHandle(), "", credit, 0, obj("credit", credit, "balance", to.availableCredit, "amount", credit));
        push(to, "type", "creditChange", "reason", "9", "pending", "false", "title", "You received LVN",
                "body", name(a) + " sent you $" + credit);
        return obj("availableCredit", a.availableCredit, "pending", false);
    }

    // ---- promo and referral credits ----

    synchronized JsonObject credits(Account a) {
        JsonObject o = obj("referralCredits", Json.arr(a.referralCredits));
        if (a.promoCredit != null) o.add("promoCredit", a.promoCredit);
        return o;
    }

    /** Redeems a promo code from data.json (it replaces the current promo credit) or another member's referCode. */
    synchronized JsonObject redeem(Account a, String rawCode) {
        if (a == null) throw ApiError.of(1221, "Sign in to use this code.");
        String code = rawCode == null ? "" : rawCode.trim().toUpperCase(Locale.ROOT);
        JsonObject promo = catalog.promo(code);
        Account owner = referCodeOwner(code);
        if (promo == null && (owner == null || owner == a)) throw ApiError.of(1220, "This code is not valid.");
        if (a.redeemedCodes.contains(code) || promo == null && a.referrer != null) throw ApiError.of(1222, "You have already used this code.");
        if ((promo == null || bool(promo, "requirePhone")) && !a.phoneVerified) throw ApiError.of(1810, "Verify your mobile number to use this code.");
        if (promo != null && bool(promo, "requireCard") && a.cards.isEmpty()) throw ApiError.of(1811, "Add a payment card to use this code.");
        if (promo != null) {
            double credit = dbl(promo, "credit");
            a.promoCredit = obj("type", 3, "credit", credit, "useDeadline", LocalDate.now().plusDays(lng(promo, "days")).toString(),
                    "code", code, "zone", lng(promo, "zone"), "merchants", promo.get("merchants"), "applicablePlaces", promo.get("applicablePlaces"),
                    "title", str(promo, "title"), "subtitle", str(promo, "subtitle"), "content", str(promo, "content"),
                    "eligible", str(promo, "eligible"));
            record(a, 3, "Selrenor", "", "", credit, 0, obj("credit", credit, "promoCode", code, "amount", credit));
        } else {
            double referred = dbl(catalog.appVersion, "referredCredit");
            double referrer = dbl(catalog.appVersion, "referrerCredit");
            a.referrer = owner;
            owner.friends++;
            String deadline = LocalDate.now().plusDays(90).toString();
            a.referralCredits.add(obj("type", 1, "credit", referred, "useDeadline", deadline, "code", code, "zone", 0,
                    "merchants", List.of(), "applicablePlaces", List.of()));
            owner.referralCredits.add(obj("type", 2, "credit", referrer, "useDeadline", deadline, "code", a.referCode, "zone", 0,
                    "merchants", List.of(), "applicablePlaces", List.of()));
            record(a, 11, name(owner), owner.handle, "", referred, 0, obj("credit", referred, "promoCode", code, "amount", referred));
            a.history.get(0).addProperty("expiry", deadline);
            record(owner, 11, name(a), a.handle, "", referrer, 0, obj("credit", referrer, "promoCode", code, "amount", referrer));
            owner.history.get(0).addProperty("expiry", deadline);
            push(owner, "type", "creditChange", "reason", "11", "pending", "false", "title", "You earned a referral credit",
                    "body", name(a) + " joined with your code.");
        }
        a.redeemedCodes.add(code);
        return obj("credits", credits(a), "showNewbieOffer", a.billsPaid == 0);
    }

    private record Spent(double amount, String code) {
    }

    /** Promo and referral credits usable at the merchant today. */
    private List<JsonObject> usableCredits(Account a, JsonObject m) {
        List<JsonObject> all = new ArrayList<>(a.referralCredits);
        if (a.promoCredit != null) all.add(0, a.promoCredit);
        List<JsonObject> usable = new ArrayList<>();
        for (JsonObject c : all) {
            boolean zoneOk = lng(c, "zone") == 0 || lng(c, "zone") == lng(m, "zone");
            JsonArray ms = c.getAsJsonArray("merchants");
            boolean merchantOk = ms == null || ms.size() == 0 || ms.contains(m.get("id"));
            boolean inDate = !LocalDate.parse(str(c, "useDeadline")).isBefore(LocalDate.now());
            if (lng(c, "type") != 9 && dbl(c, "credit") > 0 && zoneOk && merchantOk && inDate) usable.add(c);
        }
        return usable;
    }

    private Spent spendPromo(Account a, JsonObject m, double amount) {
        double spent = 0;
        String code = "";
        for (JsonObject c : usableCredits(a, m)) {
            double use = Math.min(dbl(c, "credit"), money(amount - spent));
            if (use <= 0) break;
            c.addProperty("credit", money(dbl(c, "credit") - use));
            spent += use;
            if (code.isEmpty()) code = str(c, "code");
        }
        if (a.promoCredit != null && dbl(a.promoCredit, "credit") <= 0) a.promoCredit = null;
        a.referralCredits.removeIf(c -> dbl(c, "credit") <= 0);
        return new Spent(money(spent), code);
    }

    // ---- bills ----

    /** The customer asks to pay at a branch, choosing the card or Google Pay token and whether to use LVN credit. */
    synchronized JsonObject requestBill(Account a, long branchId, Map<String, String> p) {
        JsonObject branch = catalog.branch(branchId);
        if (branch == null) throw new ApiError(404, 1701, "This place is not taking payments.");
        JsonObject m = catalog.merchantOfBranch(branchId);
        if (m.getAsJsonArray("tags").contains(Json.tree(88)) && !a.phoneVerified) throw ApiError.of(1810, "Verify your mobile number to pay here.");
        Bill b = new Bill(hex(8), String.valueOf(100 + random.nextInt(900)), a, m, branch);
        b.setPayment(p);
        if (!canPayFully(b, 0.01)) throw ApiError.of(1801, "Choose a payment method.");
        bills.put(b.nonce, b);
        System.out.println("[backend] bill requested: nonce=" + b.nonce + " tab=" + b.tab + " at " + str(m, "name") + " by " + a.email);
        return obj("nonce", b.nonce, "tab", b.tab, "qrcode", "selrenor://bill/" + b.nonce);
    }

    /** Test hook and merchant side: enters the amount of a requested bill, then charges it. Returns the Transaction, or the bill state if the charge failed. */
    synchronized JsonObject enterBill(String nonce, double amount) {
        Bill b = bill(nonce);
        if (!b.status.equals("requested")) throw ApiError.of(1702, "This bill is already " + b.status + ".");
        if (amount <= 0) throw ApiError.of(1703, "Enter the bill amount.");
        b.amount = money(amount);
        b.status = "entered";
        push(b.account, "type", "bill", "result", "2", "reason", "0", "nonce", b.nonce, "user", b.account.email,
                "billAmount", String.valueOf(b.amount));
        return pay(b);
    }

    /** /v3/coupon/bill/{price}: the customer enters the amount of their own bill (form nonce, else their latest request). */
    synchronized JsonObject customerBill(Account a, String price, String nonce) {
        Bill b = null;
        if (nonce != null && !nonce.isEmpty()) b = bill(nonce);
        else for (Bill x : bills.values()) if (x.account == a && x.status.equals("requested")) b = x;
        if (b == null || b.account != a) throw new ApiError(404, 1704, "No bill is waiting.");
        double amount;
        try {
            amount = Double.parseDouble(price);
        } catch (NumberFormatException e) {
            amount = 0;
        }
        return enterBill(b.nonce, amount);
    }

    /** /v3/coupon/pay/update/{nonce}: changes how a bill is paid; an entered bill whose charge failed is charged again. */
    synchronized JsonObject updateBillPayment(Account a, String nonce, Map<String, String> p) {
        Bill b = bill(nonce);
        if (b.account != a) throw new ApiError(404, 1704, "No such bill.");
        if (!b.status.equals("requested") && !b.status.equals("entered")) throw ApiError.of(1702, "This bill is already " + b.status + ".");
        b.setPayment(p);
        return b.status.equals("entered") ? pay(b) : obj("nonce", b.nonce, "tab", b.tab, "qrcode", "selrenor://bill/" + b.nonce);
    }

    /** Test hook and merchant side: cancels a bill that is not paid yet. */
    synchronized void cancelBill(String nonce, int reason) {
        Bill b = bill(nonce);
        if (b.status.equals("paid")) throw ApiError.of(1702, "This bill is already paid.");
        b.status = "cancelled";
        push(b.account, "type", "bill", "result", "8", "reason", String.valueOf(reason), "nonce", b.nonce, "user", b.account.email);
    }

    private Bill bill(String nonce) {
        Bill b = nonce == null ? null : bills.get(nonce);
        if (b == null) throw new ApiError(404, 1704, "No such bill.");
        return b;
    }

    private boolean canPayFully(Bill b, double amount) {
        Account a = b.account;
        if (!b.fingerprint.isEmpty() || !b.token.isEmpty()) return true;
        JsonObject v = voucherAt(a, lng(b.merchant, "id"));
        double covered = (v == null ? 0 : dbl(v, "balance")) + (b.useCredit ? a.availableCredit : 0);
        for (JsonObject c : usableCredits(a, b.merchant)) covered += dbl(c, "credit");
        return covered >= amount - 0.005;
    }

    /**
     * Charges an entered bill: the merchant's voucher balance first, then promo and referral credits, then LVN
     * credit when asked, the rest to the card. Cashback at the merchant's rate (the newbie rate on a first bill)
     * goes to the LVN balance. Pushes pay (result 1, or 0 on failure) and bill (result 9 with usedCoupon, or
     * result 1 reason 1 when nothing can pay).
     */
    private JsonObject pay(Bill b) {
        Account a = b.account;
        JsonObject m = b.merchant;
        if (!canPayFully(b, b.amount)) {
            push(a, "type", "pay", "result", "0", "nonce", b.nonce, "user", a.email);
            push(a, "type", "bill", "result", "1", "reason", "1", "nonce", b.nonce, "user", a.email);
            return obj("nonce", b.nonce, "status", b.status, "billAmount", b.amount, "paid", false);
        }
        double rest = b.amount;
        JsonObject v = voucherAt(a, lng(m, "id"));
        double byVoucher = v == null ? 0 : Math.min(dbl(v, "balance"), rest);
        if (v != null) v.addProperty("balance", money(dbl(v, "balance") - byVoucher));
        rest = money(rest - byVoucher);
        Spent promo = spendPromo(a, m, rest);
        rest = money(rest - promo.amount);
        double byCredit = b.useCredit ? Math.min(a.availableCredit, rest) : 0;
        a.availableCredit = money(a.availableCredit - byCredit);
        rest = money(rest - byCredit);
        double cashback = money(b.amount * Catalog.cashbackRate(m, a.billsPaid == 0));
        a.availableCredit = money(a.availableCredit + cashback);
        a.billsPaid++;
        b.status = "paid";
        JsonObject tx = payment(a, b.fingerprint, b.paymentMethod, obj("merchant_id", lng(m, "id"), "merchant_name", str(m, "name"),
                "merchant_logo", str(m, "logo"), "branch_name", str(b.branch, "name"), "branchName", str(b.branch, "name"),
                "billAmount", b.amount, "savedAmount", cashback, "donatedAmount", 0, "donationRecipientName", "",
                "tipAmount", 0, "tipType", 0, "paidWithPromoCredit", promo.amount, "paidWithCredit", byCredit,
                "paidWithCard", rest, "paidWithVoucher", money(byVoucher), "promoCode", promo.code, "amount", b.amount,
                "balance", a.availableCredit, "nonce", b.nonce));
        record(a, 1, str(m, "name"), "", str(m, "logo"), cashback, b.amount, tx);
        b.transactionId = lng(tx, "id");
        push(a, "type", "pay", "result", "1", "nonce", b.nonce, "user", a.email);
        push(a, "type", "bill", "result", "9", "reason", "0", "nonce", b.nonce, "user", a.email, "usedCoupon", tx.toString());
        System.out.println("[backend] bill paid: nonce=" + b.nonce + " $" + b.amount + " cashback $" + cashback);
        return tx;
    }

    /**
     * /v3/coupon/pay/donate/{percentage}: gives that share of a paid bill's cashback to a fundraiser (form
     * fundraiser; the merchant's locked-in one wins). The bill is form couponId or nonce.
     */
    synchronized JsonObject donate(Account a, String percentText, Map<String, String> p) {
        JsonObject tx = paidBill(a, p);
        double percent;
        try {
            percent = Double.parseDouble(percentText);
        } catch (NumberFormatException e) {
            percent = -1;
        }
        if (percent <= 0 || percent > 100) throw ApiError.of(1705, "Choose a share from 1 to 100 percent.");
        if (dbl(tx, "donatedAmount") > 0) throw ApiError.of(1707, "You have already donated from this bill.");
        JsonObject m = catalog.merchant(lng(tx, "merchant_id"));
        long fid = bool(m, "lockinFundraiser") || !p.containsKey("fundraiser") ? lng(m, "preferredFundraiser") : parseLong(p.get("fundraiser"));
        JsonObject f = catalog.fundraiser(fid);
        if (f == null || !bool(f, "acceptDonation")) throw ApiError.of(1706, "This fundraiser is not taking donations.");
        double donated = money(Math.min(a.availableCredit, dbl(tx, "savedAmount") * percent / 100));
        a.availableCredit = money(a.availableCredit - donated);
        tx.addProperty("donatedAmount", donated);
        tx.addProperty("donationRecipientName", str(f, "name"));
        record(a, -5, str(f, "name"), "", "", -donated, 0, obj("donatedAmount", donated, "donationRecipientName", str(f, "name"),
                "merchant_id", lng(m, "id"), "merchant_name", str(m, "name"), "balance", a.availableCredit, "amount", donated));
        return tx;
    }

    /** Rates a paid bill from 1 to 5. */
    synchronized void rate(Account a, long transactionId, String rating) {
        JsonObject tx = paidBill(a, Map.of("couponId", String.valueOf(transactionId)));
        long r = parseLong(rating);
        if (r < 1 || r > 5) throw ApiError.of(1708, "Rate from 1 to 5.");
        tx.addProperty("rating", r);
    }

    private JsonObject paidBill(Account a, Map<String, String> p) {
        JsonObject tx = null;
        if (p.get("nonce") != null && !p.get("nonce").isEmpty()) tx = a.transactions.get(bill(p.get("nonce")).transactionId);
        else if (p.get("couponId") != null) tx = a.transactions.get(parseLong(p.get("couponId")));
        if (tx == null || !tx.has("savedAmount")) throw new ApiError(404, 1704, "No such paid bill.");
        return tx;
    }

    // ---- history ----

    synchronized JsonArray history(Account a) {
        return Json.arr(a.history);
    }

    synchronized JsonObject transaction(Account a, long id) {
        JsonObject tx = a.transactions.get(id);
        if (tx == null) throw new ApiError(404, 1901, "No such transaction.");
        return tx;
    }

    /** Adds a history item and keeps the Transaction behind it under the same id; returns the Transaction. */
    private JsonObject record(Account a, int type, String counterparty, String handle, String icon, double amount, double billAmount, JsonObject tx) {
        long id = nextId++;
        String date = LocalDate.now().toString();
        String time = LocalTime.now().format(TIME);
        a.history.add(0, obj("id", id, "type", type, "amount", money(amount), "counterparty", counterparty,
                "counterparty_handle", handle, "icon", icon, "date", date, "time", time, "billAmount", money(billAmount), "pending", false));
        tx.addProperty("id", id);
        tx.addProperty("date", date);
        tx.addProperty("time", time);
        a.transactions.put(id, tx);
        return tx;
    }

    /** Adds the card fields of a Transaction: the card on file with that fingerprint, if any. */
    private JsonObject payment(Account a, String fingerprint, String paymentMethod, JsonObject tx) {
        JsonObject card = card(a, fingerprint);
        tx.addProperty("cardBrand", card == null ? 0 : lng(card, "brand"));
        tx.add("cardLast4", card == null ? null : Json.tree(String.format("%04d", lng(card, "last_4"))));
        tx.addProperty("paymentMethod", paymentMethod);
        return tx;
    }

    // ---- helpers ----

    private void push(Account a, String... keysAndValues) {
        Map<String, String> data = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        a.outbox.add(data);
        System.out.println("[backend] push to " + a.email + ": " + data);
    }

    private Account newAccount(String email, boolean local, String firstName) {
        String letters = firstName.toUpperCase(Locale.ROOT).replaceAll("[^A-Z]", "");
        String prefix = letters.isEmpty() ? "SEL" : letters.substring(0, Math.min(6, letters.length()));
        String code = prefix + (1000 + random.nextInt(9000));
        while (catalog.promo(code) != null || referCodeOwner(code) != null) code = prefix + (1000 + random.nextInt(9000));
        Account a = new Account(email, local, code);
        a.firstName = firstName;
        accounts.put(email, a);
        System.out.println("[backend] new account " + email);
        return a;
    }

    private Account referCodeOwner(String code) {
        for (Account a : accounts.values()) if (a.referCode.equals(code)) return a;
        return null;
    }

    private Account byHandle(String handle) {
        for (Account a : accounts.values()) if (!a.handle.isEmpty() && a.handle.equalsIgnoreCase(handle)) return a;
        return null;
    }

    private static JsonObject card(Account a, String fingerprint) {
        for (JsonObject c : a.cards) if (str(c, "fingerprint").equals(fingerprint)) return c;
        return null;
    }

    private static String name(Account a) {
        String n = (a.firstName + " " + a.lastName).trim();
        return n.isEmpty() ? a.email : n;
    }

    /** PaymentCard brand from the card number's first digits: 1 visa, 2 mastercard, 3 amex, 4 unionpay, else 0. */
    private static int brandOf(String bin) {
        if (bin.startsWith("4")) return 1;
        if (bin.matches("5[1-5].*|2[2-7].*")) return 2;
        if (bin.matches("3[47].*")) return 3;
        if (bin.startsWith("62")) return 4;
        return 0;
    }

    /** Digits only, an Australian leading 0 turned into 61: "0412 345 678" gives "61412345678". */
    static String normalisePhone(String phone) {
        String digits = phone == null ? "" : phone.replaceAll("\\D", "");
        return digits.startsWith("0") ? "61" + digits.substring(1) : digits;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The payload of a JWT, or an empty object. */
    private static JsonObject jwtClaims(String token) {
        String[] parts = token.split("\\.");
        if (parts.length != 3) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String sha256(String text) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) s.append(String.format("%02x", x));
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
