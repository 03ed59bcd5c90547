// Stand-in for Braze's com.appboy.Appboy (Braze Android SDK, not served by any registry).
// Keeps what the app hands it: custom events with their properties, the advertising id, the
// push token and the current user; holds the content cards a test puts in. It sends nothing
// anywhere.
package com.appboy;

import android.content.Context;

import com.appboy.models.cards.Card;
import com.appboy.models.outgoing.AppboyProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Appboy {

    /** One logged custom event: its name and the properties it came with (may be null). */
    public static final class CustomEvent {
        public final String name;
        public final AppboyProperties properties;

        CustomEvent(String name, AppboyProperties properties) {
            this.name = name;
            this.properties = properties;
        }
    }

    private static Appboy instance;

    private final List<CustomEvent> customEvents = new ArrayList<>();
    private final List<Card> contentCards = new ArrayList<>();
    private String googleAdvertisingId;
    private String pushToken;
    private AppboyUser currentUser = new AppboyUser(null);

    private Appboy() {
    }

    /** One instance per process; the context is not needed by this stand-in. */
    public static synchronized Appboy getInstance(Context context) {
        if (instance == null) {
            instance = new Appboy();
        }
        return instance;
    }

    public synchronized void logCustomEvent(String eventName, AppboyProperties properties) {
        customEvents.add(new CustomEvent(eventName, properties));
    }

    /**
     * The limitAdTrackingEnabled flag is ignored in this stub and only the id is kept, unlike the
     * Braze SDK, which records whether ad tracking is limited along with the advertising id.
     */
    public synchronized void setGoogleAdvertisingId(String googleAdvertisingId, boolean limitAdTrackingEnabled) {
        this.googleAdvertisingId = googleAdvertisingId;
    }

    public synchronized void registerAppboyPushMessages(String registrationToken) {
        this.pushToken = registrationToken;
    }

    /** Switches to the user with this id; the same id as the current user keeps its attributes. */
    public synchronized void changeUser(String userId) {
        if (userId != null && !userId.equals(currentUser.getUserId())) {
            currentUser = new AppboyUser(userId);
        }
    }

    public synchronized AppboyUser getCurrentUser() {
        return currentUser;
    }

    /** The content cards held, in the order they were put in (a copy; empty when none). */
    public synchronized List<Card> getCachedContentCards() {
        return new ArrayList<>(contentCards);
    }

    // Settings and read-back for tests.

    /** Setting for tests: the content cards held from now on (null: none). */
    public synchronized void setCachedContentCards(List<Card> cards) {
        contentCards.clear();
        if (cards != null) {
            contentCards.addAll(cards);
        }
    }

    /** The custom events logged so far, oldest first (a copy). */
    public synchronized List<CustomEvent> getLoggedCustomEvents() {
        return Collections.unmodifiableList(new ArrayList<>(customEvents));
    }

    public synchronized String getGoogleAdvertisingId() {
        return googleAdvertisingId;
    }

    /** The token last passed to registerAppboyPushMessages, or null. */
    public synchronized String getPushToken() {
        return pushToken;
    }
}
