/*
 * Four states of a voucher load: empty, loaded, loading, failed.
 */
package au.com.selrenor.android.voucher.adapter

enum class VoucherLoadState {
    EMPTY, LOADED, LOADING, FAILED
}
