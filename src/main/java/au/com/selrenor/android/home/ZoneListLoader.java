/*
 * Loads the zone list through CachedListRepository, which this class configures with a set of
 * hooks. Each JSON entry is parsed as a Venue, the parsed list is wrapped in a MerchantListHolder,
 * and the data comes from the country URL. Refreshes are scheduled through ServiceScheduler. It
 * reports a fixed cache version and a fixed file key, while max age is 0 and isCacheable returns
 * false.
 */
package au.com.selrenor.android.home;

import au.com.selrenor.android.api.MembershipUrls;
import au.com.selrenor.android.model.Venue;
import au.com.selrenor.android.util.ServiceScheduler;
import au.com.selrenor.android.net.model.MerchantListHolder;

import java.util.ArrayList;

import org.json.JSONObject;

public class ZoneListLoader extends CachedListRepository<Venue, MerchantListHolder> {

  private static ZoneListLoader instance;

  /**
   * Created on the first call and returned on every call after that.
   */
  public static ZoneListLoader getInstance() {
    if (instance == null) {
      instance = new ZoneListLoader();
    }
    return instance;
  }

  @Override protected Venue parseItem(JSONObject raw) {
    return Venue.fromJson(raw);
  }

  @Override protected MerchantListHolder wrapResult(ArrayList<Venue> items) {
    return new MerchantListHolder(items);
  }

  @Override protected String getUrl() {
    return MembershipUrls.countryUrl();
  }

  @Override protected int getCacheVersion() {
    return 43200;
  }

  /**
   * Asks ServiceScheduler to run a zone list update instead of fetching here.
   */
  @Override protected void requestRefresh() {
    ServiceScheduler.scheduleZoneListUpdate();
  }

  @Override protected int getMaxAge() {
    return 0;
  }

  @Override protected String getCacheKey() {
    return "zone-list.json";
  }

  @Override protected boolean isCacheable() {
    return false;
  }
}
