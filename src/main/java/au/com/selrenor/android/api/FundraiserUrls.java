/*
 * Builds the fundraiser URL for one zone id.
 */
package au.com.selrenor.android.api;

public class FundraiserUrls {
    public static String zoneUrl(long zoneId) {
        return "https://api.example/v3/fundraiser/zone/" +
                zoneId;
    }
}
