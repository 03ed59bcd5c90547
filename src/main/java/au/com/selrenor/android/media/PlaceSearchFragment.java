/*
 * Runs a Places autocomplete search for the host activity and edits the host's own prediction list
 * in place, never a copy. Every text change goes through search. An empty trimmed query shows the
 * host list directly; otherwise a Places request runs, and only the answer for the current query
 * reaches show. Taps go through onItemClick to onPlaceSelected, which toggles the place in the
 * host list, updates the host's Next button and empties the field, so the list falls back to the
 * selection. onResume repeats both search and updateHost.
 */
package au.com.selrenor.android.media;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.selrenor.android.R;
import au.com.selrenor.android.ResourceIds;
import au.com.selrenor.android.home.PlacesAdapter;
import au.com.selrenor.android.ppi.suggest.SuggestRestaurantActivity;
import au.com.selrenor.android.profile.FeedbackActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;

/**
 * Place search for SuggestRestaurantActivity and FeedbackActivity: Places autocomplete on the
 * text in ResourceIds.inputSearch. Tapping a prediction adds it to the host's predictions (the
 * host's list is the selection; in single-choice mode it replaces it) or, when already chosen,
 * removes it. With the field empty the list shows the chosen places. The field's clear button
 * calls the host's clearText.
 */
public class PlaceSearchFragment extends Fragment implements PlacesAdapter.OnPlaceClickListener {

    /**
     * Created in onCreateView; search depends on it, and every caller of search runs after the
     * view exists.
     */
    private PlacesClient placesClient;
    private PlacesAdapter adapter;
    private EditText inputSearch;
    /**
     * The rows on screen: autocomplete results, or the chosen places when the field is empty.
     */
    private final ArrayList<AutocompletePrediction> shown = new ArrayList<>();
    /**
     * The trimmed text of the latest call to search, compared by the Places callbacks against the
     * text they were sent for.
     */
    private String query = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_place_search, container, false);
        placesClient = Places.createClient(requireContext());

        adapter = new PlacesAdapter(requireContext());
        adapter.setListener(this);
        RecyclerView results = (RecyclerView) root.findViewById(R.id.place_results);
        results.setLayoutManager(new LinearLayoutManager(requireContext()));
        results.setAdapter(adapter);

        // The watcher below passes every edit to search, including programmatic setText calls such
        // as the one in onPlaceSelected.
        inputSearch = (EditText) root.findViewById(ResourceIds.inputSearch);
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity host = getActivity();
        // Only a fresh creation seeds the field from the host's keyword; after recreation the
        // restored field text stays. setText fires the watcher, so the keyword search starts at
        // once.
        if (savedInstanceState == null && host instanceof SuggestRestaurantActivity) {
            String keyword = ((SuggestRestaurantActivity) host).getSearchKeyword();
            if (!TextUtils.isEmpty(keyword)) {
                inputSearch.setText(keyword);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host may have dropped its selection while paused.
        search(inputSearch.getText().toString());
        updateHost(this);
    }

    @Override
    public void onItemClick(int position) {
        // The position is checked against shown because the rows may have been replaced since this
        // one was bound.
        if (position >= 0 && position < shown.size()) {
            onPlaceSelected(this, shown.get(position));
        }
    }

    /**
     * A tapped prediction: chosen, or unchosen when it already was. Single choice (suggesting one
     * restaurant) keeps only the latest. The field is then cleared, which shows the selection.
     */
    public static void onPlaceSelected(PlaceSearchFragment fragment, AutocompletePrediction prediction) {
        // Works on the host's list object itself, so the add and remove below change the selection
        // the host reads later.
        ArrayList<AutocompletePrediction> selected = hostPredictions(fragment);
        // A host that is neither SuggestRestaurantActivity nor FeedbackActivity gives null, and
        // the tap is ignored.
        if (selected == null || prediction == null) {
            return;
        }
        // Places are matched by place id, not by object, so a fresh autocomplete result for a
        // place already chosen unchooses it.
        int index = indexOfPlace(selected, prediction.getPlaceId());
        if (index >= 0) {
            selected.remove(index);
        } else {
            // Example: in single choice with A chosen, tapping B leaves [B], and tapping B again
            // leaves [].
            if (isSingleChoice(fragment)) {
                selected.clear();
            }
            selected.add(prediction);
        }
        updateHost(fragment);
        if (fragment.inputSearch != null) {
            // setText("") fires the watcher, which calls search(""). When the field is already
            // empty no edit event would come, so search runs directly to redraw the selection.
            if (fragment.inputSearch.getText().length() > 0) {
                fragment.inputSearch.setText("");
            } else {
                fragment.search("");
            }
        }
    }

    private void search(String text) {
        // Whitespace-only text counts as empty, so "  " shows the selection without calling
        // Places.
        query = text.trim();
        if (query.isEmpty()) {
            ArrayList<AutocompletePrediction> selected = hostPredictions(this);
            // show copies the host list into shown, so later changes to the selection appear only
            // after the next search.
            show(selected == null ? new ArrayList<AutocompletePrediction>() : selected);
            return;
        }
        // Captured for each call, because query may have moved on by the time the task completes.
        final String requested = query;
        placesClient.findAutocompletePredictions(FindAutocompletePredictionsRequest.newInstance(requested))
                .addOnSuccessListener(new OnSuccessListener<FindAutocompletePredictionsResponse>() {
                    @Override
                    public void onSuccess(FindAutocompletePredictionsResponse response) {
                        // An answer to an older query is dropped.
                        if (requested.equals(query)) {
                            show(new ArrayList<>(response.getAutocompletePredictions()));
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (requested.equals(query)) {
                            // A failed request empties the list instead of leaving older results
                            // under a newer query.
                            show(new ArrayList<AutocompletePrediction>());
                        }
                    }
                });
    }

    private void show(ArrayList<AutocompletePrediction> predictions) {
        // shown is refilled in place, so the same list object is passed to the adapter every time.
        shown.clear();
        shown.addAll(predictions);
        if (adapter != null) {
            adapter.updatePredictions(shown);
        }
    }

    /**
     * Feedback can go on once at least one place is chosen.
     */
    private static void updateHost(PlaceSearchFragment fragment) {
        FragmentActivity host = fragment.getActivity();
        // Only FeedbackActivity has a Next button to drive; for other hosts this does nothing.
        if (host instanceof FeedbackActivity) {
            ((FeedbackActivity) host).setNextEnabled(!((FeedbackActivity) host).getPredictions().isEmpty());
        }
    }

    @Nullable
    private static ArrayList<AutocompletePrediction> hostPredictions(PlaceSearchFragment fragment) {
        FragmentActivity host = fragment.getActivity();
        if (host instanceof SuggestRestaurantActivity) {
            return ((SuggestRestaurantActivity) host).getPredictions();
        } else if (host instanceof FeedbackActivity) {
            return ((FeedbackActivity) host).getPredictions();
        }
        return null;
    }

    private static boolean isSingleChoice(PlaceSearchFragment fragment) {
        FragmentActivity host = fragment.getActivity();
        // Feedback always allows several places; SuggestRestaurantActivity alone decides whether
        // the choice is single.
        return host instanceof SuggestRestaurantActivity && ((SuggestRestaurantActivity) host).isSingleChoice();
    }

    private static int indexOfPlace(ArrayList<AutocompletePrediction> list, String placeId) {
        for (int i = 0; i < list.size(); i++) {
            // TextUtils.equals treats two null ids as equal. The loop returns the first match, or
            // -1 when there is none.
            if (TextUtils.equals(list.get(i).getPlaceId(), placeId)) {
                return i;
            }
        }
        return -1;
    }
}
