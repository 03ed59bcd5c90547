/*
 * Keeps one shared zone list, loaded from ZoneListLoader by getInstance and held in a static
 * field, and answers lookups over it by id, by a list of ids, by name and by distance. getAllZones
 * puts an extra All entry with id 0 in front, and indexOfZone returns positions in that longer
 * list. Each lookup copes with an unloaded list by returning an empty list, null, 0 or false.
 */
package au.com.selrenor.android.api;

import android.location.Location;

import au.com.selrenor.android.home.ZoneListLoader;
import au.com.selrenor.android.model.Venue;

import java.util.ArrayList;
import java.util.List;

public class ZoneManager {
	private static ZoneManager instance;

	private static ArrayList<Venue> zones;

	public static ZoneManager getInstance() {
		if(instance == null){
			instance = new ZoneManager();
		}

		// Loading is retried on every call while the list is still null. Once loaded, the list is
		// never replaced in this class.
		if(zones == null){
			zones = ZoneListLoader.getInstance().getItems(true);
		}
		return instance;
	}

	public List<Venue> getAllZones() {
		List<Venue> list = new ArrayList<>();
		if (zones != null) {
			Venue allZone = new Venue();
			allZone.id = 0;
			allZone.name = "All";
			list.add(allZone);
			list.addAll(zones);
		}
		return list;
	}

	/**
	 * Index 0 is both the All entry and the result when the id is not found. Example: zones 7 and
	 * 9 give [All, 7, 9], so id 9 returns 2 and id 4 returns 0.
	 */
	public int indexOfZone(Long id) {
		List<Venue> list = getAllZones();
		for (int i = 0; i < list.size(); i++) {
			Venue zone = list.get(i);
			if (zone.id == id) {
				return i;
			}
		}

		return 0;
	}

	public Venue findZone(long zoneId) {

		if (zones != null) {
			for (Venue v : zones) {
				if (v.id == zoneId) {
					return v;
				}
			}
		}
		return null;
	}

	public ArrayList<Venue> filterZones(ArrayList<Integer> zoneIds) {
		ArrayList<Venue> listFilter = new ArrayList<>();
		if (zones != null) {
			for (Venue z : zones) {
				for (int i = 0; i < zoneIds.size(); i++) {
					// A zone is added once per matching entry, so duplicate ids in zoneIds
					// duplicate it.
					if (z.id == zoneIds.get(i)) {
						listFilter.add(z);
					}
				}
			}
		}
		return listFilter;
	}

	public Venue nearestZone(Location loc) {
		// Starts at one billion metres, so a zone farther away than that is never chosen.
		// results[0] is the distance in metres.
		float closest = 1000000000;
		Venue closestZone = null;

		if (loc != null) {
			if (zones != null) {
				for (Venue z : zones) {
					float[] results = new float[2];
					Location.distanceBetween(z.latitude, z.longitude, loc.getLatitude(),
							loc.getLongitude(),
							results);
					if (results[0] < closest) {
						closest = results[0];
						closestZone = z;
					}
				}
			}
		}
		return closestZone;
	}

	public boolean hasZone(long id, String name) {
		if (zones != null) {
			for (Venue v : zones) {
				// A name match, ignoring case, is enough on its own even when the ids differ.
				if (v.name.equalsIgnoreCase(name) || id == v.id) {
					return true;
				}
			}
		}
		return false;
	}
}
