/*
 * Builds absolute coupon endpoint URLs by appending one id or value to a fixed base path. String
 * arguments are appended as given, with no encoding, so they must already be valid as a path
 * segment.
 */
package au.com.selrenor.android.api;

public class CouponUrls {
    public static String billUrl(String billPrice) {
        return "https://api.example/v3/coupon/bill/" + billPrice;
    }

    public static String donateUrl(String donatePercentage) {
        return "https://api.example/v3/coupon/pay/donate/" + donatePercentage;
    }

    public static String rateUrl(long transactionId) {
        return "https://api.example/v3/coupon/rate/" + transactionId;
    }

    public static String branchRequestUrl(long branchId) {
        return "https://api.example/v3/coupon/pay/request/branch/" + branchId;
    }

    public static String updatePaymentUrl(String couponId) {
        return "https://api.example/v3/coupon/pay/update/" + couponId;
    }
}
