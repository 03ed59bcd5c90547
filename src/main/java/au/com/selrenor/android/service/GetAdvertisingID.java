/*
 * Reads the device advertising ID from Google Play services on the service's background thread,
 * saves it in AppSettings and passes it to Appboy along with the limit-ad-tracking flag.
 */
package au.com.selrenor.android.service;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import au.com.selrenor.android.App;
import au.com.selrenor.android.data.AppSettings;

import com.appboy.Appboy;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Get the advertising ID from Google Play services
 */
public class GetAdvertisingID extends JobIntentService {

    @Override
    protected void onHandleWork(Intent intent) {
        // A failure at any step stops the steps after it, but an ID saved before the failure stays
        // saved.
        try {
            String idfa = AdvertisingIdClient.getAdvertisingIdInfo(App.getInstance().getApplicationContext()).getId();
            AppSettings.getInstance().setAdvertisingId(idfa);

            // pass the advertising ID to Appboy
            final Appboy appboy = Appboy.getInstance(this);
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(App.getInstance().getAppContext());
            appboy.setGoogleAdvertisingId(idfa, info.isLimitAdTrackingEnabled());
        } catch (Exception e) {
        }
    }
}
