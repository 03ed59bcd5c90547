/*
 * Sets up process-wide services and hands them out on demand. onCreate stores the singleton,
 * starts counting started activities, starts the Facebook and Branch SDKs, puts AccountManager on
 * MainThreadBus and installs Braze's navigator and message views. The Volley queue is built once,
 * sends every URL through toBackend, and the image loader adds a memory bitmap cache on that same
 * queue. Location and orientation are volatile slots that screens write and anything may read.
 */
package au.com.selrenor.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.net.request.MemoryImageCache;
import au.com.selrenor.android.net.request.TieredImageCache;
import au.com.selrenor.android.promo2.PromoRemoteConfig;
import au.com.selrenor.android.ui.input.BrazeViewWrapperFactory;
import au.com.selrenor.android.ui.input.InAppNavigator;
import au.com.selrenor.android.util.MainThreadBus;
import au.com.selrenor.android.util.ServiceScheduler;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.appboy.Appboy;
import com.appboy.AppboyUser;
import com.appboy.ui.AppboyNavigator;
import com.appboy.ui.inappmessage.AppboyInAppMessageManager;

import java.io.File;

/**
 * The application: holds the one Volley queue and image loader, the last device location and
 * orientation reading, and whether any activity is started.
 */
public class App extends Application {
    /**
     * Set in onCreate. Java reads it through getInstance(), Kotlin as App.instance.
     */
    public static App instance;

    /**
     * Both stay null until first asked for. The synchronized getters create them, so there is only
     * one queue and one loader per process.
     */
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    /**
     * Volatile so a value written on one thread is seen by readers on another without locking.
     */
    private volatile Location lastLocation;
    private volatile double orientation;

    /**
     * Activities between onStart and onStop. Zero means the app is in the background.
     */
    private volatile int startedActivities;

    /**
     * Returns null until onCreate has run.
     */
    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code run by the setup steps below can already reach getInstance().
        instance = this;

        // Registered in Application.onCreate, before any activity starts, so no onActivityStarted
        // is missed and the count starts from zero.
        registerActivityLifecycleCallbacks(new StartedActivityCounter());

        // The sign-in screen's Facebook button needs the SDK (app id from the manifest).
        com.facebook.FacebookSdk.sdkInitialize(this);
        // Logging out (AccountManager.logout) and SplashActivity's link handling use this instance.
        io.branch.referral.Branch.getAutoInstance(this);
        // AccountManager's producer hands the current session (SessionHolder) to each screen that subscribes.
        MainThreadBus.INSTANCE.register(AccountManager.getInstance());

        // Also sets the remote-config defaults (the companion's init), which the config getters
        // rely on.
        PromoRemoteConfig.Companion.fetchConfig();

        // Braze sends in-app message navigation to InAppNavigator and builds the message views
        // through BrazeViewWrapperFactory.
        AppboyNavigator.setAppboyNavigator(new InAppNavigator());
        AppboyInAppMessageManager.getInstance().setCustomInAppMessageViewWrapperFactory(new BrazeViewWrapperFactory());
    }

    /**
     * With the setting selrenor.backend (e.g. http://127.0.0.1:8080) every placeholder host of the
     * URL builders (https://api.example, https://api.app.example, ...) and the image host
     * (https://images.example) goes to that address.
     */
    static String toBackend(String url) {
        String backend = System.getProperty("selrenor.backend");
        return backend == null ? url : url.replaceFirst("^https://(api(\\.[\\w-]+)?|images)\\.example(?=/|$)", backend);
    }

    /**
     * Built and started on first use, on a TieredImageCache: data and images in separate disk
     * caches under the cache dir.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            File cacheDir = getCacheDir();
            TieredImageCache cache = new TieredImageCache(
                    new File(cacheDir, "volley_data"), new File(cacheDir, "volley_images"));
            // HurlStack takes App::toBackend as its URL rewriter, so every request, images
            // included, goes through the backend override.
            requestQueue = new RequestQueue(cache, new BasicNetwork(new HurlStack(App::toBackend)));
            // start launches Volley's cache and network dispatcher threads. Requests added before
            // this would wait in the queue.
            requestQueue.start();
        }
        return requestQueue;
    }

    /**
     * Image loader on the shared queue, with an in-memory bitmap cache of an eighth of the heap.
     */
    public synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // MemoryImageCache counts its limit in kilobytes.
            int maxKilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
            imageLoader = new ImageLoader(getRequestQueue(), new MemoryImageCache(maxKilobytes));
        }
        return imageLoader;
    }

    /**
     * Clears the queue's disk cache. TieredImageCache clears only its data cache, so cached images
     * survive.
     */
    public void clearDiskCache() {
        // Goes through getRequestQueue, so the cache is built first if no request has been made
        // yet.
        getRequestQueue().getCache().clear();
    }

    public Context getAppContext() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    /**
     * The last device location handed to setLastLocation, or null if none yet.
     */
    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Called by whoever gets a device location (the activities); null is ignored so the last
     * known location is kept.
     */
    public void setLastLocation(Location location) {
        if (location != null) {
            lastLocation = location;
        }
    }

    /**
     * The last orientation reading (the value DistanceHolder carries), 0 until one is set.
     */
    public double getOrientation() {
        return orientation;
    }

    public void setOrientation(double orientation) {
        this.orientation = orientation;
    }

    /**
     * Refreshes the account from the server through a full login, which also schedules the
     * credits, cards, stashed merchants and transactions updates. Guests are skipped by the
     * service.
     */
    public void refreshUserData() {
        ServiceScheduler.scheduleProfileUpdate();
    }

    /**
     * Pushes the signed-in account to Braze, keyed by the referral code (the id Intercom gets too).
     * Does nothing for guests.
     */
    public void updateAppboyUser() {
        AccountManager account = AccountManager.getInstance();
        if (account.isGuest()) {
            return;
        }

        Appboy appboy = Appboy.getInstance(this);
        // Braze switches to the user keyed by the referral code before the fields below are set,
        // so they land on that user.
        appboy.changeUser(account.getReferCode());
        AppboyUser user = appboy.getCurrentUser();
        // If Braze has no current user object, the profile fields are skipped.
        if (user != null) {
            user.setFirstName(account.getFirstName());
            user.setLastName(account.getLastName());
            user.setEmail(account.getEmail());
            user.setPhoneNumber(account.getPhoneFormatted());
        }
    }

    /**
     * The manifest's versionName, or "" if there is none.
     */
    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        // The "" fallback covers both package info that can't be read and a null versionName.
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /**
     * The manifest's versionCode, or 0 if it can't be read.
     */
    @SuppressWarnings("deprecation")
    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // Reads the int versionCode, which newer API levels deprecate in favour of the long
        // version code; hence the suppression.
        return info != null ? info.versionCode : 0;
    }

    private PackageInfo getPackageInfo() {
        try {
            // Flags 0 asks for no extra package details, only the basic version fields. A null
            // return sends both version getters to their defaults.
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * True when no activity of the app is started (visible).
     */
    public boolean isAppInBackground() {
        return startedActivities == 0;
    }

    /**
     * Counts activities between onStart and onStop; the callbacks run on the main thread.
     */
    private class StartedActivityCounter implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The guard keeps the count from going below zero when a stop arrives without a
            // counted start.
            if (startedActivities > 0) {
                startedActivities--;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
