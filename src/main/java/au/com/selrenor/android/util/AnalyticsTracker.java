/*
 * Sends screens, events and user identity to the Segment analytics client, and copies events to
 * Appboy as custom events. One shared instance is created lazily. Every public logging method goes
 * through track, which rewrites property keys first and then sends whichever of screen, event and
 * identify its arguments call for.
 */
package au.com.selrenor.android.util;

import android.content.Context;
import android.text.TextUtils;

import au.com.selrenor.android.App;
import au.com.selrenor.android.data.AccountManager;

import com.appboy.Appboy;
import com.appboy.models.outgoing.AppboyProperties;

import com.segment.analytics.Analytics;
import com.segment.analytics.Options;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;

import java.util.Map;

/**
 * Tracker for mobile analytics
 */
public class AnalyticsTracker {
	private static volatile AnalyticsTracker instance;
	private static Analytics analytics;

	/**
	 * Appboy gets every value as a string: a null value becomes "" and any other value becomes its
	 * toString(), so the number 3 arrives as "3".
	 */
	private AppboyProperties toAppboyProperties(final Properties map) {
		AppboyProperties props = new AppboyProperties();
		
		if(map == null || map.size() <= 0) {
			return props;
		}
		
		
		for(Map.Entry<String, Object> entry : map.entrySet()) {
			Object value = entry.getValue();
			props.addProperty(entry.getKey(), (value == null)? "" : value.toString());
		}
		
		return props;
	}

	/**
	 * Lazy initialisation with double-checked locking. Both overloads share one instance, and the
	 * first call decides which context analytics is built from.
	 */
	public static AnalyticsTracker getInstance() {

		// analytics is assigned before the volatile instance write, so any thread that sees a
		// non-null instance also sees the client.
		if (instance == null) {
			synchronized (AnalyticsTracker.class) {
				if (instance == null) {
					analytics = Analytics.with(App.getInstance().getApplicationContext());
					instance = new AnalyticsTracker();
				}
			}
		}
		return instance;
    }

	public static AnalyticsTracker getInstance(final Context context) {
		if(instance == null) {
			synchronized (AnalyticsTracker.class) {
				if (instance == null) {
					analytics = Analytics.with(context.getApplicationContext());
					instance = new AnalyticsTracker();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Builds a new Properties so the caller's map is not changed. A key starting with "$" has that
	 * first character replaced by "branch_", so "$campaign" becomes "branch_campaign"; other keys
	 * pass through unchanged.
	 */
	private Properties copyParams(final Properties src) {
		Properties dest = new Properties();
		if(src == null || src.size() <= 0) {
			return dest;
		}

		for(Map.Entry<String, Object> entry : src.entrySet()) {
			String key = entry.getKey();
			
			if(!TextUtils.isEmpty(key) && key.startsWith("$")) {
				key = key.replaceFirst("\\$", "branch_");
			}
			
			dest.put(key, entry.getValue());
		}
		
		return dest;
	}
	
	/**
	 * Each event name is sent only when it is non-empty. The event name goes both to analytics.track and
	 * to Appboy. generateRefCode takes precedence over traits.
	 */
	private void track(boolean generateRefCode, String screenName, String eventName, Traits traits, Properties properties, Options options) {
		// screen and track both receive this same rewritten copy.
		Properties params = copyParams(properties);
		
		if(!TextUtils.isEmpty(screenName)) {
			analytics.screen(screenName, params);
		}
		
		if(!TextUtils.isEmpty(eventName)) {
			analytics.track(eventName, params);
			Appboy.getInstance(App.getInstance().getAppContext()).logCustomEvent(eventName, toAppboyProperties(params));
		}
		
		// When generateRefCode is true, the account's refer code becomes the user id even if
		// traits is null.
		if(generateRefCode) {
			analytics.identify(AccountManager.getInstance().getReferCode(), traits, options);
		} else if(traits != null) {
			analytics.identify(traits);
		}
	}
		
	/**
	 * The text of the string resource is used as the event name.
	 */
	public void logResourceEvent(final int resourceId, final Properties params) {
		track(false, null, App.getInstance().getString(resourceId), null, params, null);
	}

	public void logCustomEvent(final String eventName, final Properties params) {
		track(false, null, eventName, null, params, null);
	}
	
	public void logResourceScreen(final int resourceId, final Properties params) {
		track(false, App.getInstance().getString(resourceId), null, null, params, null);
	}
	
	public void logScreen(final String screenName, final Properties params) {
		track(false, screenName, null, null, params, null);
	}
	
	public void identify(final boolean generateRefCode, final Traits traits) {
		track(generateRefCode, null, null, traits, null, null);
	}
}
