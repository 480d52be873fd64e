/*
 * Supplies place suggestions to an autocomplete text view: the filter sends the typed text, the
 * bounds and the place filter to Places.GeoDataApi, and copies each prediction's id and full text
 * into a PlaceAutocomplete. The results list, not ArrayAdapter's own storage, backs the count and
 * item lookups, and each row shows the item's toString, the description. Nothing is fetched until
 * setGoogleApiClient has supplied a client.
 */
package com.raldevo.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** Place suggestions for what is typed, from the Places GeoDataApi, while the client is connected. */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<PlacesAutoCompleteAdapter.PlaceAutocomplete> implements Filterable {
    private final LatLngBounds bounds;
    private final AutocompleteFilter placeFilter;
    private GoogleApiClient googleApiClient;
    /**
     * Replaced whole by publishResults; a lookup that returns nothing leaves the previous
     * suggestions in place.
     */
    private ArrayList<PlaceAutocomplete> results = new ArrayList<>();

    public PlacesAutoCompleteAdapter(Context context, LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, android.R.layout.simple_list_item_1);
        this.bounds = bounds;
        this.placeFilter = filter;
    }

    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        this.googleApiClient = googleApiClient;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public PlaceAutocomplete getItem(int position) {
        return results.get(position);
    }

    public PlaceAutocomplete getPrediction(int position) {
        return results.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults out = new FilterResults();
                // With no text or no client the results stay empty, count 0, which publishResults
                // treats as no suggestions.
                if (constraint != null && googleApiClient != null) {
                    ArrayList<PlaceAutocomplete> list = new ArrayList<>();
                    // performFiltering runs on the filter's worker thread, so blocking on await
                    // for up to 60 seconds does not stall the UI.
                    AutocompletePredictionBuffer buffer = Places.GeoDataApi.getAutocompletePredictions(googleApiClient,
                            constraint.toString(), bounds, placeFilter).await(60, TimeUnit.SECONDS);
                    if (buffer.getStatus().isSuccess())
                        for (AutocompletePrediction p : buffer) list.add(new PlaceAutocomplete(p.getPlaceId(), p.getFullText(null)));
                    // The buffer is released once the id and text of each prediction have been
                    // copied out of it.
                    buffer.release();
                    out.values = list;
                    out.count = list.size();
                }
                return out;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                // Null results and a count of 0 both take the invalidate branch.
                if (filterResults != null && filterResults.count > 0) {
                    results = (ArrayList<PlaceAutocomplete>) filterResults.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /** One suggestion: the place id and the text shown. */
    public static class PlaceAutocomplete {
        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            return description.toString();
        }
    }
}
