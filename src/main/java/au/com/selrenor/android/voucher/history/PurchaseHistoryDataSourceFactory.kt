/*
 * Gives the paging machinery a new PurchaseHistoryDataSource on each call, so no data source state
 * is shared between instances.
 */
package au.com.selrenor.android.voucher.history

import au.com.selrenor.android.model.Voucher
import au.com.selrenor.android.paging.NetworkPageDataSource
import au.com.selrenor.android.paging.PagedDataSourceFactory

class PurchaseHistoryDataSourceFactory : PagedDataSourceFactory<Voucher>() {

    override fun createDataSource(): NetworkPageDataSource<Voucher> {
        return PurchaseHistoryDataSource()
    }
}
