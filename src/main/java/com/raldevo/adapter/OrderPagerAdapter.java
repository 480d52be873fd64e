package com.raldevo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.raldevo.R;

/** The order-history tabs; accounts made after the cutoff (newUser) have no question tab. */
public class OrderPagerAdapter extends FragmentPagerAdapter {

    private final String[] titles;

    public OrderPagerAdapter(FragmentManager fm, Context context, boolean newUser) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        titles = context.getResources().getStringArray(newUser ? R.array.order_tabs_new_user : R.array.order_tabs);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putString("title", titles[position]);
        Fragment tab = new OrderTab();
        tab.setArguments(args);
        return tab;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /** One tab: its orders. */
    public static class OrderTab extends Fragment {
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView empty = new TextView(inflater.getContext());
            empty.setGravity(Gravity.CENTER);
            empty.setText(getString(R.string.no_orders, requireArguments().getString("title")));
            return empty;
        }
    }
}
