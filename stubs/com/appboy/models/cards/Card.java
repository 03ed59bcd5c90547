// Stand-in for Braze's com.appboy.models.cards.Card (Braze Android SDK, not served by any
// registry): a content card holding its creation time and its key-value extras. Cards exist only
// when code or a test makes them; this stand-in receives none from anywhere.
package com.appboy.models.cards;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Card {

    private final long created;
    private final Map<String, String> extras;

    /** created: creation time in seconds since the epoch; extras may be null (no extras). */
    public Card(long created, Map<String, String> extras) {
        this.created = created;
        this.extras = extras == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(extras));
    }

    public long getCreated() {
        return created;
    }

    public Map<String, String> getExtras() {
        return extras;
    }
}
