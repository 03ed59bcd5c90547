package au.com.selrenor.android.paging

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

/**
 * Subclasses supply the source through createDataSource; each call to create creates a new one and
 * publishes it.
 */
abstract class PagedDataSourceFactory<T> : DataSource.Factory<Int, T>() {

    private val sourceLiveData = MutableLiveData<NetworkPageDataSource<T>>()

    override fun create(): DataSource<Int, T> {
        val source = createDataSource()
        // Posted so that listeners move to the newest source. postValue works from any thread.
        sourceLiveData.postValue(source)
        return source
    }

    abstract fun createDataSource(): NetworkPageDataSource<T>

    fun getSourceLiveData() = sourceLiveData

}
