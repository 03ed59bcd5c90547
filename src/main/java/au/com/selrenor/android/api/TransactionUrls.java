/*
 * Builds the URL for one transaction under the local account path.
 */
package au.com.selrenor.android.api;

public class TransactionUrls {
    public static String transactionUrl(long transactionId) {
        return "https://api.example/v3/account/local/transactions/" + transactionId;
    }
}
