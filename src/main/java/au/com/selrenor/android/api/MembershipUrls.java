/*
 * Returns one fixed membership country URL with its id built in.
 */
package au.com.selrenor.android.api;

public class MembershipUrls {
    public static String countryUrl() {
        return "https://api.example/v3/membership/zone/country/13";
    }
}
