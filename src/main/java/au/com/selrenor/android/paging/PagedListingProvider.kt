/*
 * Builds a Listing by passing a subclass's data source factory to LivePagedListBuilder and mapping
 * each newly created source's state LiveData into streams the UI can keep observing.
 */
package au.com.selrenor.android.paging

import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import org.json.JSONObject

abstract class PagedListingProvider<T> {

    abstract fun createSource(json: JSONObject?): PagedDataSourceFactory<T>

    /**
     * Ten items per page and for the first load, and subclasses may override this.
     */
    open fun createConfig(): PagedList.Config {
        return PagedList.Config.Builder()
            .setPageSize(10)
            .setInitialLoadSizeHint(10)
            .build()
    }

    fun createListing(json: JSONObject?): Listing<T> {

        val sourceFactory = createSource(json)
        val pagedList = LivePagedListBuilder(sourceFactory, createConfig()).build()

        // switchMap follows the source the factory published last, so after refresh invalidates it
        // the UI sees the replacement's states. While no source is published, refresh and retry do
        // nothing.
        return Listing(
            pagedList = pagedList
            , networkState = Transformations.switchMap(sourceFactory.getSourceLiveData()) { it.networkState }
            , refreshState = Transformations.switchMap(sourceFactory.getSourceLiveData()) { it.refreshState }
            , emptyState = Transformations.switchMap(sourceFactory.getSourceLiveData()) { it.emptyState }
            , refresh = { sourceFactory.getSourceLiveData().value?.invalidate() }
            , retry = { sourceFactory.getSourceLiveData().value?.retry() }
        )
    }
}
