/*
 * Builds merchant endpoint URLs, with cuisine and editorial paths grouped in nested classes. Each
 * method appends its id to a fixed base path, and the no-argument forms return that base itself.
 */
package au.com.selrenor.android.api;

public class MerchantUrls {
    public static class CuisineUrls {
        public static String cuisineZoneUrl(long zoneId) {
            return "https://api.example/v3/merchant/tag/cuisine/zone/" + zoneId;
        }

        public static String cuisineUrl() {
            return "https://api.example/v3/merchant/tag/cuisine";
        }
    }

    public static class EditorialUrls {
        public static String editorialZoneUrl(long zoneId) {
            return "https://api.example/v3/merchant/editorial/zone/" + zoneId;
        }

        public static String editorialUrl(long editorialId) {
            return "https://api.example/v3/merchant/editorial/" + editorialId;
        }

        public static String editorialListUrl() {
            return "https://api.example/v3/merchant/editorial";
        }
    }

    public static String zoneUrl(long zoneId) {
        return "https://api.example/v3/merchant/zone/" + zoneId;
    }

    public static String merchantUrl(long merchantId) {
        return "https://api.example/v3/merchant/" + merchantId;
    }

    /**
     * Unlike the other methods here, this path sits under stash rather than merchant.
     */
    public static String stashMerchantUrl(long merchantId) {
        return "https://api.example/v3/stash/merchant/" + merchantId;
    }
}
