/*
 * Builds the order-history tabs from three parallel string arrays (titles, kinds and idens) read
 * from resources, with a different resource set when newUser is true. getItem hands each tab its
 * three strings as fragment arguments. Each OrderTab then fetches the user's orders of its kind,
 * lists one two-line row per order, and on a tap builds the details Intent for that order's kind.
 * The arrays are indexed by the same tab position, so they must have equal lengths, yet getCount
 * uses titles alone.
 */
package com.raldevo.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.activities.AppointmentHistoryDetailsActivity;
import com.raldevo.activities.CallHistroyDetailsActivty;
import com.raldevo.activities.QuestionHistoryDetails;
import com.raldevo.cart.CartOrderDetailsActivity;
import com.raldevo.controller.AppController;
import com.raldevo.onlinePooja.PoojaOrderDetails;
import com.raldevo.report.ReportDetailsNewActviity;
import com.raldevo.utils.AppConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The order-history tabs; accounts made after the cutoff (newUser) have no question tab. */
public class OrderPagerAdapter extends FragmentPagerAdapter {

    private final String[] titles, kinds, idens;

    public OrderPagerAdapter(FragmentManager fm, Context context, boolean newUser) {
        // With this behavior only the visible tab reaches RESUMED; the other tabs stop at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        titles = context.getResources().getStringArray(newUser ? R.array.order_tabs_new_user : R.array.order_tabs);
        kinds = context.getResources().getStringArray(newUser ? R.array.order_kinds_new_user : R.array.order_kinds);
        idens = context.getResources().getStringArray(newUser ? R.array.order_idens_new_user : R.array.order_idens);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The strings go in as arguments rather than constructor parameters, so they survive when
        // the system recreates the fragment.
        Bundle args = new Bundle();
        args.putString("title", titles[position]);
        args.putString("kind", kinds[position]);
        args.putString("iden", idens[position]);
        Fragment tab = new OrderTab();
        tab.setArguments(args);
        return tab;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /** One tab: the user's orders of its kind, newest first; a row opens the order's details. */
    public static class OrderTab extends Fragment {
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Context context = inflater.getContext();
            // A FrameLayout stacks a centred TextView over the ListView. setEmptyView shows that
            // text while the list has no adapter or an empty one, so the "no orders" text stays
            // visible until a non-empty response arrives.
            FrameLayout root = new FrameLayout(context);
            ListView list = new ListView(context);
            list.setId(android.R.id.list);
            TextView empty = new TextView(context);
            empty.setGravity(Gravity.CENTER);
            // The no_orders string is formatted with this tab's title.
            empty.setText(getString(R.string.no_orders, requireArguments().getString("title")));
            root.addView(list);
            root.addView(empty);
            list.setEmptyView(empty);
            loadOrders(list);
            return root;
        }

        private void loadOrders(ListView list) {
            SharedPreferences prefs = requireContext().getSharedPreferences("userdetail", Context.MODE_PRIVATE);
            // The user id comes from the "userdetail" preferences and is sent as -1 when none is
            // stored. For example, id 42 on the "call" tab gives
            // ORDER_HISTORY_URL?userId=42&kind=call.
            String url = AppConstants.ORDER_HISTORY_URL + "?userId=" + prefs.getLong("id", -1) + "&kind=" + requireArguments().getString("kind");
            AppController.getInstance().addToRequestQueue(new StringRequest(Request.Method.GET, url, response -> {
                // The reply can arrive after the fragment has been detached. Returning here keeps
                // requireContext below from throwing IllegalStateException.
                if (!isAdded()) return;
                try {
                    // The body must be an object with a "data" array. A non-JSON body or a missing
                    // key throws JSONException, and the empty view then shows the error text
                    // instead of "no orders".
                    JSONArray data = new JSONObject(response).getJSONArray("data");
                    ArrayList<String> rows = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) rows.add(row(data.getJSONObject(i)));
                    list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
                    // Rows were added in array order, so the tapped position indexes the same
                    // order in data. A null Intent (unknown kind) makes the tap do nothing.
                    list.setOnItemClickListener((parent, view, position, id) -> {
                        Intent details = details(data.optJSONObject(position));
                        if (details != null) startActivity(details);
                    });
                } catch (JSONException e) {
                    // The parse failure replaces the empty view's text, so the error shows where
                    // the "no orders" text would be.
                    e.printStackTrace();
                    ((TextView) list.getEmptyView()).setText(R.string.something_went_wrong);
                }
            }, error -> {
                ((TextView) list.getEmptyView()).setText(R.string.something_went_wrong);
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // The stored token is sent as is, or as an empty string when none is saved.
                    headers.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY, ""));
                    return headers;
                }
            });
        }

        /** "Career Report · Asha Verma" over "Rs 500.0 · answered · 18/12/2026". */
        private String row(JSONObject o) {
            // The head joins whichever of title and consultant name are non-empty; optString
            // returns "" for a missing key. With only a title of "Career Report", the head is
            // "Career Report". The date is creationTime read as epoch milliseconds and shown in
            // the device's short date format.
            String title = o.optString("title"), name = o.optString("consultantName");
            String head = title.isEmpty() ? name : name.isEmpty() ? title : title + " · " + name;
            return head + "\nRs " + o.optDouble("amount") + " · " + o.optString("status") + " · "
                    + DateFormat.getDateFormat(requireContext()).format(o.optLong("creationTime"));
        }

        /** The details screen of an order of its kind, with the extras that screen reads; none for a chat. */
        private Intent details(JSONObject o) {
            // optLong gives 0 when the order has no id. The switch goes by the order's own kind
            // field, not the tab's kind. Each screen reads a different extra key ("order_id",
            // "question_id" or "report_id"), and pooja orders also use "report_id".
            long id = o.optLong("id");
            String iden = requireArguments().getString("iden");
            switch (o.optString("kind")) {
                case "call": return new Intent(getActivity(), CallHistroyDetailsActivty.class).putExtra("order_id", id);
                case "appointment": return new Intent(getActivity(), AppointmentHistoryDetailsActivity.class).putExtra("order_id", id).putExtra("iden", iden);
                case "question": return new Intent(getActivity(), QuestionHistoryDetails.class).putExtra("question_id", id).putExtra("iden", iden);
                case "report": return new Intent(getActivity(), ReportDetailsNewActviity.class).putExtra("report_id", id).putExtra("iden", iden);
                case "pooja": return new Intent(getActivity(), PoojaOrderDetails.class).putExtra("report_id", id).putExtra("iden", iden);
                case "product": return new Intent(getActivity(), CartOrderDetailsActivity.class).putExtra("order_id", id);
                // Any other kind, including "" for a missing field, gives null, which the click
                // handler ignores.
                default: return null;
            }
        }
    }
}
