/*
 * Connects purchase history to the generic paged listing: createSource ignores its JSON attributes
 * and returns a new PurchaseHistoryDataSourceFactory on every call.
 */
package au.com.selrenor.android.voucher.history

import au.com.selrenor.android.model.Voucher
import au.com.selrenor.android.paging.PagedDataSourceFactory
import au.com.selrenor.android.paging.PagedListingProvider
import org.json.JSONObject

class PurchaseHistoryProvider : PagedListingProvider<Voucher>() {

    override fun createSource(attributes: JSONObject?): PagedDataSourceFactory<Voucher> {
        return PurchaseHistoryDataSourceFactory()
    }
}
