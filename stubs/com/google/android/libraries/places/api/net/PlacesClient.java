// Stand-in for Places' PlacesClient (places SDK, not served by any registry): autocomplete over a
// small fixed list of places; a prediction matches when its name or address contains every word of
// the query (case-insensitive). The task is complete when handed out.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlacesClient {
    private static final String[][] PLACES = {
            {"ChIJ-place-0001", "Chin Chin", "125 Flinders Ln, Melbourne VIC"},
            {"ChIJ-place-0002", "Hochi Mama", "Level 1, 45 Flinders Ln, Melbourne VIC"},
            {"ChIJ-place-0003", "Tipo 00", "361 Little Bourke St, Melbourne VIC"},
            {"ChIJ-place-0004", "Shujinko", "225 Russell St, Melbourne VIC"},
            {"ChIJ-place-0005", "Pellegrini's Espresso Bar", "66 Bourke St, Melbourne VIC"},
            {"ChIJ-place-0006", "Mamasita", "Level 1, 11 Collins St, Melbourne VIC"},
            {"ChIJ-place-0007", "Bar Lourinha", "37 Little Collins St, Melbourne VIC"},
            {"ChIJ-place-0008", "Din Tai Fung", "Level 4, Emporium, 287 Lonsdale St, Melbourne VIC"},
            {"ChIJ-place-0009", "Mr Wong", "3 Bridge Ln, Sydney NSW"},
            {"ChIJ-place-0010", "Chat Thai", "20 Campbell St, Haymarket NSW"},
            {"ChIJ-place-0011", "Bills Surry Hills", "359 Crown St, Surry Hills NSW"},
            {"ChIJ-place-0012", "Sake Restaurant & Bar", "12 Argyle St, The Rocks NSW"},
    };

    public PlacesClient() {
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(
            FindAutocompletePredictionsRequest request) {
        List<AutocompletePrediction> found = new ArrayList<>();
        String query = request.getQuery() == null ? "" : request.getQuery().trim().toLowerCase(Locale.ROOT);
        if (!query.isEmpty()) {
            String[] words = query.split("\\s+");
            for (String[] place : PLACES) {
                String text = (place[1] + " " + place[2]).toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String word : words) {
                    // Unlike the real client, which asks the Places service over the network, each
                    // word is a plain substring test on the lower-cased name and address, so a
                    // fragment inside a word counts: "ai" finds Din Tai Fung and Chat Thai.
                    if (!text.contains(word)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    found.add(new AutocompletePrediction(place[0], place[1], place[2]));
                }
            }
        }
        return Tasks.forResult(new FindAutocompletePredictionsResponse(found));
    }
}
