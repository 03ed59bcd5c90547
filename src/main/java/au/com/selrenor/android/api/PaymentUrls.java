/*
 * Builds payment URLs by appending a payment id or a purchase price to fixed base paths.
 */
package au.com.selrenor.android.api;

public class PaymentUrls {
    public static String cardUrl(String paymentId) {
        return "https://api.example/v3/payment/card/" + paymentId;
    }

    public static String buyLvnUrl(int purchasePrice) {
        return "https://api.example/v3/payment/lvn/buy/" + purchasePrice;
    }

    /**
     * Returns exactly the cardUrl result, so both helpers give one endpoint for a payment id.
     */
    public static String cardUpdateUrl(String paymentId) {
        return cardUrl(paymentId);
    }
}
