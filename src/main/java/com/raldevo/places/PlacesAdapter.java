/*
 * Supplies place predictions to an auto-complete list. The Filter calls placesClient on the
 * filter's worker thread and collects the predictions into a new list. publishResults then swaps
 * that list into results on the UI thread and refreshes. getCount and getItem read results instead
 * of the ArrayAdapter's own storage, so results is the data the list shows.
 */
package com.raldevo.places;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.List;

/** Birth-place suggestions for an AutoCompleteTextView, from the Places client. */
public class PlacesAdapter extends ArrayAdapter<PlacesAdapter.Prediction> implements Filterable {

    /**
     * Pairs a place id with its text; toString returns the description, which is the text
     * ArrayAdapter shows in a row.
     */
    public static class Prediction {
        public String placeId, description;

        Prediction(String placeId, String description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            return description;
        }
    }

    private final PlacesClient placesClient;
    /**
     * Changed only in publishResults; performFiltering builds a separate list, so this one is
     * never touched off the UI thread.
     */
    private final List<Prediction> results = new ArrayList<>();

    public PlacesAdapter(Context context, int layout, PlacesClient placesClient) {
        super(context, layout);
        this.placesClient = placesClient;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Prediction getItem(int position) {
        return results.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                FilterResults r = new FilterResults();
                List<Prediction> found = new ArrayList<>();
                // Null or empty text yields zero predictions without calling the client.
                if (text != null && text.length() > 0) {
                    try {
                        // Each entry's first element becomes the place id and its second the
                        // description; any exception leaves the predictions gathered so far and
                        // stops the loop.
                        for (String[] p : placesClient.findAutocompletePredictions(text.toString()))
                            found.add(new Prediction(p[0], p[1]));
                    } catch (Exception e) {
                        // no suggestions when the places host can't be reached
                    }
                }
                // values is always a list here, empty when there was no text or nothing came back.
                r.values = found;
                r.count = found.size();
                return r;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults r) {
                // Clearing before adding replaces the earlier suggestions instead of appending to
                // them.
                results.clear();
                if (r.values != null) results.addAll((List<Prediction>) r.values);
                notifyDataSetChanged();
            }
        };
    }
}
