/*
 * Shows recently searched places as chips through ChoiceAdapter, with no icons and no selection
 * highlight, and reports a tap as the item's index in the list. The list passed in is shared with
 * the superclass, which is why updateList copies into it rather than replacing it.
 */
package com.raldevo.adapters;

import android.content.Context;

import com.raldevo.models.recently_searched_places.RecentlySearchPlacesModel;

import java.util.ArrayList;
import java.util.List;

/** The intake forms' recently searched places: one row a place (city, state, country); a tap passes its position. */
public class IntakeFieldAdapter extends ChoiceAdapter<RecentlySearchPlacesModel> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final List<RecentlySearchPlacesModel> items;
    private OnItemClickListener listener;

    public IntakeFieldAdapter(Context context, ArrayList<RecentlySearchPlacesModel> items) {
        super(context, items);
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void updateList(ArrayList<RecentlySearchPlacesModel> list) {
        // When the caller passes the very list this adapter already holds, clearing it first would
        // empty both, so only the refresh is done.
        if (list != items) {
            items.clear();
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    String label(RecentlySearchPlacesModel item) {
        // Null parts are skipped and a comma separates the ones present: city null, state S and
        // country C gives "S, C".
        StringBuilder text = new StringBuilder(item.getCity() == null ? "" : item.getCity());
        for (String part : new String[]{item.getState(), item.getCountry()}) {
            if (part != null) text.append(text.length() == 0 ? "" : ", ").append(part);
        }
        return text.toString();
    }

    @Override
    int icon(RecentlySearchPlacesModel item) {
        return 0;
    }

    @Override
    boolean selected(RecentlySearchPlacesModel item) {
        return false;
    }

    @Override
    void clicked(RecentlySearchPlacesModel item) {
        if (listener != null) listener.onItemClick(items.indexOf(item));
    }
}
