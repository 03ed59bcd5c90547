/*
 * Builds voucher endpoint URLs, grouped in nested classes by branch list, sale, merchant voucher
 * per zone and purchase history. Every method appends a single numeric id to a fixed base path.
 * Branch lists can be requested by merchant or by voucher, and sales by branch or by merchant.
 */
package au.com.selrenor.android.api;

public class VoucherUrls {
    public static String purchaseUrl(long couponId) {
        return "https://api.example/v3/voucher/purchase/" + couponId;
    }

    public static class BranchListUrls {
        public static String branchListByMerchantUrl(long merchantId) {
            return "https://api.example/v3/voucher/branch/list/merchant/" + merchantId;
        }

        public static String branchListByVoucherUrl(long voucherId) {
            return "https://api.example/v3/voucher/branch/list/voucher/" + voucherId;
        }
    }

    public static class SaleUrls {
        public static String saleBranchUrl(long branchId) {
            return "https://api.example/v3/voucher/sale/branch/" + branchId;
        }

        public static String saleMerchantUrl(long merchantId) {
            return "https://api.example/v3/voucher/sale/merchant/" + merchantId;
        }
    }

    public static class MerchantVoucherUrls {
        public static String merchantVoucherZoneUrl(long zoneId) {
            return "https://api.example/v3/voucher/merchant/zone/" + zoneId;
        }
    }

    /**
     * History is per branch and shares the voucher/purchase prefix with the top-level purchaseUrl.
     */
    public static class PurchaseHistoryUrls {
        public static String purchaseHistoryBranchUrl(long branchId) {
            return "https://api.example/v3/voucher/purchase/history/branch/" + branchId;
        }
    }
}
