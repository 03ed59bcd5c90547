/*
 * Queues background JobIntentService work for each kind of data refresh, either at once or after a
 * fixed delay in seconds. Every public method picks the service class, delay, job id and intent
 * extras, then hands them to one private helper that either enqueues directly or arms a one-shot
 * Timer. Job ids are fixed per service; the two profile methods share 10015 and the same service
 * class.
 */
package au.com.selrenor.android.util;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import au.com.selrenor.android.App;
import au.com.selrenor.android.service.GetAdvertisingID;
import au.com.selrenor.android.service.RegisterInstanceIDService;
import au.com.selrenor.android.service.UpdateCardList;
import au.com.selrenor.android.service.UpdateCuisineList;
import au.com.selrenor.android.service.UpdateEditorialList;
import au.com.selrenor.android.service.UpdateEditorialListDetail;
import au.com.selrenor.android.service.UpdateFundraiserList;
import au.com.selrenor.android.service.UpdateMerchantsZoneList;
import au.com.selrenor.android.service.UpdateProfile;
import au.com.selrenor.android.service.UpdatePromoCredits;
import au.com.selrenor.android.service.UpdateStashedMerchants;
import au.com.selrenor.android.service.UpdateZoneList;
import au.com.selrenor.android.service.UpdatedTransactions;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Schedules the background update services, optionally after a delay.
 */
public class ServiceScheduler {

    public static synchronized void scheduleAdvertisingIdUpdate() {
        scheduleService(GetAdvertisingID.class, 2f, 10018, new Intent());
    }

    private static void scheduleService(final Class<?> serviceClass, float delaySeconds, final int requestCode, final Intent intent) {
        // This is an exact float comparison, so only a delay of exactly 0, as for the fundraiser
        // list and the non-delayed variants, enqueues at once on the calling thread.
        if (delaySeconds == 0) {
            JobIntentService.enqueueWork(App.getInstance().getAppContext(), serviceClass, requestCode, intent);
        } else {
            // Fractional seconds survive the conversion: 0.3 s becomes 300 ms.
            long delayMilliseconds = (long) (delaySeconds * 1000);

            // Each delayed call starts its own Timer, cancelled once its task has run so its thread
            // ends. Calls are not merged, so repeated calls enqueue the service repeatedly.
            final Timer timer = new Timer();

            // The task runs on the Timer's own background thread, so each delayed request calls
            // enqueueWork off the caller's thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    JobIntentService.enqueueWork(App.getInstance().getAppContext(), serviceClass, requestCode, intent);
                    timer.cancel();
                }
            }, delayMilliseconds);
        }
    }

    public static synchronized void scheduleCardListUpdate(boolean isDelayed) {
        // Eight seconds when delayed, otherwise queued at once on the caller's thread.
        float delay = isDelayed ? 8f : 0;

        scheduleService(UpdateCardList.class, delay, 10003, new Intent());
    }

    public static synchronized void scheduleCuisineListUpdate(long menuId) {
        // The menu id travels as a long extra under "ID", while the editorial detail method uses
        // lowercase "id", so the receiving services read different keys.
        scheduleService(UpdateCuisineList.class, 2f, 10004, new Intent().putExtra("ID", menuId));
    }

    public static synchronized void scheduleEditorialListUpdate() {
        scheduleService(UpdateEditorialList.class, 0.3f, 10006, new Intent());
    }

    public static synchronized void scheduleEditorialDetailUpdate(long editorialId) {
        scheduleService(UpdateEditorialListDetail.class, 2f, 10007, new Intent().putExtra("id", editorialId));
    }

    public static synchronized void scheduleFundraiserListUpdate() {
        scheduleService(UpdateFundraiserList.class, 0f, 10008, new Intent());
    }

    public static synchronized void scheduleMerchantsZoneUpdate() {
        scheduleService(UpdateMerchantsZoneList.class, 1f, 10014, new Intent());
    }

    public static synchronized void scheduleProfileUpdate() {
        // Unlike scheduleProfileUpdateIfNeeded, this sets a boolean extra and always waits 3
        // seconds; both methods reach the same service with the same job id.
        scheduleService(UpdateProfile.class, 3f, 10015, new Intent().putExtra("ExtraData", true));
    }

    public static synchronized void scheduleProfileUpdateIfNeeded(boolean isDelayed) {
        float delay = isDelayed ? 3f : 0;

        scheduleService(UpdateProfile.class, delay, 10015, new Intent());
    }

    public static synchronized void schedulePromoCreditsUpdate() {
        scheduleService(UpdatePromoCredits.class, 5f, 10016, new Intent());
    }

    public static synchronized void scheduleInstanceIdRegistration(boolean isDelayed) {
        // Seven seconds when delayed; each method's delay is independent, so services queued by
        // different methods can start in any relative order.
        float delay = isDelayed ? 7f : 0;
        scheduleService(RegisterInstanceIDService.class, delay, 10001, new Intent());
    }

    public static synchronized void scheduleStashedMerchantsUpdate() {
        scheduleService(UpdateStashedMerchants.class, 16f, 10010, new Intent());
    }

    public static synchronized void scheduleTransactionsUpdate() {
        scheduleService(UpdatedTransactions.class, 10f, 10005, new Intent());
    }

    public static synchronized void scheduleZoneListUpdate() {
        scheduleService(UpdateZoneList.class, 1f, 10017, new Intent());
    }
}
