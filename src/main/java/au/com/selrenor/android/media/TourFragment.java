/*
 * Inflates the tour layout and attaches a TourButtonClickListener, built with this fragment, to
 * its done button. Everything that happens after the tour, including where the user goes next, is
 * done by that listener rather than by this fragment.
 */
package au.com.selrenor.android.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import au.com.selrenor.android.R;

/**
 * The first-run tour shown by TourActivity. Its done button (TourButtonClickListener) leads a new
 * guest to the sign-in choice and everyone else to the main screen, and ends the tour.
 */
public class TourFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tour, container, false);
        view.findViewById(R.id.tour_done).setOnClickListener(new TourButtonClickListener(this));
        return view;
    }
}
