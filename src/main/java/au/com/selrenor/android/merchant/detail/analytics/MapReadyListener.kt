/*
 * Waits for two separate events, the map fragment's view getting a non-zero size and the GoogleMap
 * arriving from getMapAsync, and calls the callback only after both have happened. Each event sets
 * its own flag and then calls notifyIfReady, so whichever event comes second triggers the
 * callback.
 */
package au.com.selrenor.android.merchant.detail.analytics

import android.view.View
import android.view.ViewTreeObserver
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment

/**
 * Notifies the callback once the map view has been laid out and the map is ready.
 */
open class MapReadyListener(private val mapFragment: SupportMapFragment,
                       private val callback: MapReadyCallback) : ViewTreeObserver.OnGlobalLayoutListener, OnMapReadyCallback {

    /**
     * Read once, at construction; if the fragment has no view yet this is null and layout counts
     * as already done.
     */
    private val view: View? = mapFragment.view

    private var hasLayout: Boolean = false
    private var mapReady: Boolean = false
    private var googleMap: GoogleMap? = null

    private fun notifyIfReady() {
        if (hasLayout && mapReady) {
            callback.onMapReady(googleMap)
        }
    }

    init {
        // Request map
        requestMap()
    }

    private fun requestMap() {

        // A zero width or height means the view hasn't been measured, so wait for the next global
        // layout; the listener removes itself on its first call.
        if (view != null && view.width == 0) {
            view.viewTreeObserver.addOnGlobalLayoutListener(this)
        } else if (view != null && view.height == 0) {
            view.viewTreeObserver.addOnGlobalLayoutListener(this)
        } else {
            hasLayout = true
        }

        mapFragment.getMapAsync(this)
    }

    override fun onGlobalLayout() {
        if (view != null) {
            view.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        }

        hasLayout = true
        notifyIfReady()
    }

    override fun onMapReady(map: GoogleMap?) {
        // A null map is ignored, so the callback only ever receives a non-null map.
        if (map != null) {
            googleMap = map
            mapReady = true
            notifyIfReady()
        }
    }

    interface MapReadyCallback {
        fun onMapReady(googleMap: GoogleMap?)
    }

}
