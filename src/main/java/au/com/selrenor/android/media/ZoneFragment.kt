package au.com.selrenor.android.media

import android.os.Bundle

import au.com.selrenor.android.App
import au.com.selrenor.android.home.sort.DistanceComparator
import au.com.selrenor.android.net.model.DurationHolder

import com.squareup.otto.Subscribe

/**
 * This class represents the zone list fragment.
 * The last known location is passed to the adapter so that distances can be calculated.
 */
class ZoneFragment : AbstractMerchantListFragment() {


  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    val app = App.getInstance()
    // Gives the adapter the last known location so it can compute distances.
    adapter.updateLocation(app.lastLocation)
  }

  @Subscribe
  fun onCurrentZone(event: DurationHolder) {
    setZone(event.zoneId)

  }

  /**
   * Sorts the list by distance from the last known location.
   */
  override fun applySorting() {
    val app = App.getInstance()
    val location = app.lastLocation

    // Sorts with a comparator built on the last known location held by App, without asking for a
    // fresh fix.
    adapter.sortOpenOnly(DistanceComparator(location))
  }

  /**
   * @return Always true.
   */
  override fun isLocationRequired(): Boolean {
    return true
  }
}
