// Stand-in for Intercom's io.intercom.android.sdk.Intercom (Intercom Android SDK, not served by any
// registry). The client keeps the custom attributes sent with updateUser (later values replace
// earlier ones), and records each screen the app asks for (messenger, help centre, message composer
// with its text) so a test can see it. logout() clears the attributes. Nothing is sent anywhere and
// no screen is shown.
package io.intercom.android.sdk;

import io.intercom.android.sdk.identity.Registration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Intercom {

    /** The screens the app can ask for. */
    public enum Screen {
        MESSENGER,
        HELP_CENTER,
        MESSAGE_COMPOSER
    }

    /** One request to show a screen; text is the composer's initial message, else null. */
    public static final class ScreenRequest {
        public final Screen screen;
        public final String text;

        ScreenRequest(Screen screen, String text) {
            this.screen = screen;
            this.text = text;
        }
    }

    private static Intercom client;

    private final Map<String, Object> customAttributes = new LinkedHashMap<>();
    private final List<ScreenRequest> screenRequests = new ArrayList<>();

    private Intercom() {
    }

    /** The one client of this process, made on first use. */
    public static synchronized Intercom client() {
        if (client == null) {
            client = new Intercom();
        }
        return client;
    }

    /**
     * Does nothing here, while Intercom registers the user with its servers.
     */
    public void registerIdentifiedUser(Registration registration) {
    }

    /**
     * Ignored here, while Intercom uses the hash to verify the user's identity.
     */
    public void setUserHash(String userHash) {
    }

    public synchronized void updateUser(UserAttributes userAttributes) {
        customAttributes.putAll(userAttributes.getCustomAttributes());
    }

    public synchronized void logout() {
        // Only the kept attributes are cleared, while Intercom ends the whole user session.
        customAttributes.clear();
    }

    public synchronized void displayMessenger() {
        screenRequests.add(new ScreenRequest(Screen.MESSENGER, null));
    }

    public synchronized void displayHelpCenter() {
        screenRequests.add(new ScreenRequest(Screen.HELP_CENTER, null));
    }

    public synchronized void displayMessageComposer(String initialMessage) {
        screenRequests.add(new ScreenRequest(Screen.MESSAGE_COMPOSER, initialMessage));
    }

    // Read-back for tests.

    public synchronized Map<String, Object> getCustomAttributes() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(customAttributes));
    }

    /** Every screen asked for so far, oldest first (a copy). */
    public synchronized List<ScreenRequest> getScreenRequests() {
        return Collections.unmodifiableList(new ArrayList<>(screenRequests));
    }
}
