// Part of the stand-in for the app's backend (no such server can be had); see BackendServer.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static backend.Json.bool;
import static backend.Json.lng;
import static backend.Json.obj;
import static backend.Json.str;

/**
 * The fixed data read from data.json: zones, merchants with their branches, hours and coupons, cuisines,
 * editorials, fundraisers, vouchers for sale, LVN options, promo codes and the app version. Merchant objects
 * are served as they are in the file. Only voucher stock changes while the server runs.
 */
final class Catalog {
    final JsonObject appVersion;
    final JsonObject lvn;
    final List<JsonObject> zones;
    final List<JsonObject> merchants;
    final List<JsonObject> cuisines;
    final List<JsonObject> editorials;
    final List<JsonObject> fundraisers;
    final List<JsonObject> voucherOptions;
    final List<JsonObject> promoCodes;

    private Catalog(JsonObject data) {
        appVersion = data.getAsJsonObject("appVersion");
        lvn = data.getAsJsonObject("lvn");
        zones = list(data.getAsJsonArray("zones"));
        merchants = list(data.getAsJsonArray("merchants"));
        cuisines = list(data.getAsJsonArray("cuisines"));
        editorials = list(data.getAsJsonArray("editorials"));
        fundraisers = list(data.getAsJsonArray("fundraisers"));
        voucherOptions = list(data.getAsJsonArray("voucherOptions"));
        promoCodes = list(data.getAsJsonArray("promoCodes"));
    }

    /**
     * Reads the file named by the system property selrenor.backend.data, else backend/data.json on the class
     * path, else stubs/backend/data.json under the working directory (Maven does not copy it to target/classes).
     */
    static Catalog load() throws IOException {
        String named = System.getProperty("selrenor.backend.data");
        InputStream in = named != null ? Files.newInputStream(Path.of(named)) : Catalog.class.getResourceAsStream("data.json");
        if (in == null) in = Files.newInputStream(Path.of("stubs", "backend", "data.json"));
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Catalog(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    static List<JsonObject> list(JsonArray array) {
        List<JsonObject> items = new ArrayList<>();
        if (array != null) for (JsonElement e : array) items.add(e.getAsJsonObject());
        return items;
    }

    private static JsonObject byId(List<JsonObject> items, long id) {
        for (JsonObject o : items) if (lng(o, "id") == id) return o;
        return null;
    }

    JsonObject merchant(long id) {
        return byId(merchants, id);
    }

    /** Zone 0 or less means every zone. */
    List<JsonObject> merchantsInZone(long zone) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : merchants) if (zone <= 0 || lng(m, "zone") == zone) found.add(m);
        return found;
    }

    JsonObject branch(long branchId) {
        for (JsonObject m : merchants) {
            JsonObject b = byId(list(m.getAsJsonArray("branches")), branchId);
            if (b != null) return b;
        }
        return null;
    }

    JsonObject merchantOfBranch(long branchId) {
        for (JsonObject m : merchants) if (byId(list(m.getAsJsonArray("branches")), branchId) != null) return m;
        return null;
    }

    /** Cuisines are merchant tags: those carried by some merchant of the zone. */
    JsonArray cuisines(long zone) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : cuisines) {
            for (JsonObject m : merchantsInZone(zone)) {
                if (m.getAsJsonArray("tags").contains(c.get("id"))) {
                    found.add(c);
                    break;
                }
            }
        }
        return Json.arr(found);
    }

    JsonArray editorials(long zone) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : editorials) {
            if (zone <= 0 || lng(e, "zone") == zone) {
                found.add(obj("id", lng(e, "id"), "title", str(e, "title"), "subtitle", str(e, "subtitle"), "banner", str(e, "banner")));
            }
        }
        return Json.arr(found);
    }

    /** The whole editorial, its merchant ids replaced by the merchants. */
    JsonObject editorial(long id) {
        JsonObject e = byId(editorials, id);
        if (e == null) return null;
        JsonObject full = e.deepCopy();
        JsonArray ms = new JsonArray();
        for (JsonElement mid : e.getAsJsonArray("merchants")) ms.add(merchant(mid.getAsLong()));
        full.add("merchants", ms);
        return full;
    }

    JsonArray fundraisers(long zone) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject f : fundraisers) if (zone <= 0 || lng(f, "zone") <= 0 || lng(f, "zone") == zone) found.add(f);
        return Json.arr(found);
    }

    JsonObject fundraiser(long id) {
        return byId(fundraisers, id);
    }

    JsonObject voucherOption(long id) {
        return byId(voucherOptions, id);
    }

    /** A merchant's vouchers for sale as PriceOption objects, sold out when no stock is left. */
    JsonArray saleOptions(long merchantId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject v : voucherOptions) {
            if (lng(v, "merchant") != merchantId) continue;
            long stock = lng(v, "stock");
            found.add(obj("id", lng(v, "id"), "price", v.get("price"), "credit", v.get("credit"), "bonus", v.get("bonus"),
                    "promoApplicable", bool(v, "promoApplicable"), "soldout", stock <= 0,
                    "remainingIndicator", stock > 0 && stock <= 5 ? "Only " + stock + " left" : ""));
        }
        return Json.arr(found);
    }

    /** The branches where a merchant's vouchers can be spent, as voucher Branch objects. */
    JsonArray voucherBranches(long merchantId) {
        List<JsonObject> found = new ArrayList<>();
        JsonObject m = merchant(merchantId);
        if (m != null) {
            for (JsonObject b : list(m.getAsJsonArray("branches"))) {
                found.add(obj("id", lng(b, "id"), "merchant_id", merchantId, "name", str(b, "name"),
                        "description", str(b, "address_display")));
            }
        }
        return Json.arr(found);
    }

    /** Merchants of a zone that sell vouchers, as the Offer objects of model/Offer.kt. */
    JsonArray offers(long zone) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : merchantsInZone(zone)) {
            boolean promo = false;
            boolean any = false;
            for (JsonObject v : voucherOptions) {
                if (lng(v, "merchant") == lng(m, "id")) {
                    any = true;
                    promo |= bool(v, "promoApplicable");
                }
            }
            if (any) {
                found.add(obj("id", lng(m, "id"), "name", str(m, "name"), "banner", str(m, "banner"),
                        "slogan", str(m, "cashbackRate") + " cashback", "zone", lng(m, "zone"),
                        "zones", List.of(lng(m, "zone")), "promoApplicable", promo, "isMerchantLevelVoucher", bool(m, "isMerchantLevelVoucher")));
            }
        }
        return Json.arr(found);
    }

    JsonObject promo(String code) {
        for (JsonObject p : promoCodes) if (str(p, "code").equalsIgnoreCase(code)) return p;
        return null;
    }

    /** The cashback rate as a fraction, from text such as "10%"; the newbie rate when one applies. */
    static double cashbackRate(JsonObject merchant, boolean newbie) {
        String text = newbie && !str(merchant, "newbieCashbackRate").isEmpty()
                ? str(merchant, "newbieCashbackRate") : str(merchant, "cashbackRate");
        String digits = text.replaceAll("[^0-9.]", "");
        return digits.isEmpty() ? 0 : Double.parseDouble(digits) / 100;
    }
}
