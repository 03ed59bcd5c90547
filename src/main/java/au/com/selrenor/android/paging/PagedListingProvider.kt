package au.com.selrenor.android.paging

import androidx.lifecycle.Transformations
import c.r.f_2
import c.r.i_2
import c.r.k_2
import org.json.JSONObject

abstract class PagedListingProvider<T> {

    abstract fun createSource(json: JSONObject?): PagedDataSourceFactory<T>

    /**
     * Override to change paging. By default the first load and each later page both ask for 10
     * items.
     */
    open fun createConfig(): i_2.f_2 {
        return k_2.b(
            pageSize = 10
            , initialLoadSizeHint = 10
        )
    }

    fun createListing(json: JSONObject?): Listing<T> {

        val sourceFactory = createSource(json)
        val pagedList = f_2.b(sourceFactory, createConfig())

        // Each state follows the source the factory created last. Refresh and retry do nothing
        // until a source exists.
        return Listing(
            pagedList = pagedList
            , networkState = Transformations.switchMap(sourceFactory.getSourceLiveData()) { it.networkState }
            , refreshState = Transformations.switchMap(sourceFactory.getSourceLiveData()) { it.refreshState }
            , emptyState = Transformations.switchMap(sourceFactory.getSourceLiveData()) { it.emptyState }
            , refresh = { sourceFactory.getSourceLiveData().value?.b() }
            , retry = { sourceFactory.getSourceLiveData().value?.retry() }
        )
    }
}
