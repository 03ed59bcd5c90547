package au.com.selrenor.android.paging

import androidx.lifecycle.MutableLiveData
import c.r.d_2

/**
 * Subclasses supply the source through createDataSource; each call to a creates a new one and
 * publishes it.
 */
abstract class PagedDataSourceFactory<T> : d_2.a<Int, T>() {

    private val sourceLiveData = MutableLiveData<NetworkPageDataSource<T>>()

    override fun a(): d_2<Int, T> {
        val source = createDataSource()
        // Posted so that listeners move to the newest source. postValue works from any thread.
        sourceLiveData.postValue(source)
        return source
    }

    abstract fun createDataSource(): NetworkPageDataSource<T>

    fun getSourceLiveData() = sourceLiveData

}
