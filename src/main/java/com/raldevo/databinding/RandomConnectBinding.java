/*
 * Wraps random_connect: every factory ends in bind, whose constructor resolves each field once
 * from root with a typed cast, so a layout whose view under an id has another class fails right
 * there. Four Buttons, fourteen TextViews, five RecyclerViews, two LinearLayouts and a Chronometer
 * are exposed; the binding sets no text, adapter, listener or visibility.
 */
package com.raldevo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;

/** View binding of layout random_connect.xml (written by hand: the build has no view binding). */
public final class RandomConnectBinding {
    private final View root;
    /**
     * btnBack is typed Button here, while intake_po's btnBack is a plain View; R ids are shared
     * across layouts, but each binding checks the type only against its own layout.
     */
    public final Button btnBack;
    public final Button btnConnect;
    public final Button btnGoToList;
    public final Button btnUpdatePreference;
    public final TextView tvHeading1;
    public final TextView tvHeading2;
    public final TextView tvHeading3;
    public final TextView tvHeading4;
    public final TextView tvButtonText2;
    public final TextView tvButtonText3;
    public final TextView tvButtonText4;
    public final TextView tvButtonText5;
    public final TextView tvTitle;
    public final TextView tvSubtitle;
    public final TextView tvBullet1;
    public final TextView tvBullet2;
    public final TextView tvBullet3;
    public final TextView tvBullet4;
    /**
     * No adapter or layout manager is set on these five lists here; until a caller sets a layout
     * manager, a RecyclerView lays out no children.
     */
    public final RecyclerView rvMoods;
    public final RecyclerView rvCategories;
    public final RecyclerView rvStyles;
    public final RecyclerView rvPrices;
    public final RecyclerView rvAstrologers;
    public final LinearLayout layoutNoMatch;
    public final LinearLayout layoutSearching;
    /**
     * Typed Chronometer, so the view under this id must be a Chronometer or a subclass; its count
     * does not run until a caller calls start().
     */
    public final Chronometer animationView;

    private RandomConnectBinding(View root) {
        this.root = root;
        btnBack = root.findViewById(R.id.btnBack);
        btnConnect = root.findViewById(R.id.btnConnect);
        btnGoToList = root.findViewById(R.id.btnGoToList);
        btnUpdatePreference = root.findViewById(R.id.btnUpdatePreference);
        tvHeading1 = root.findViewById(R.id.tvHeading1);
        tvHeading2 = root.findViewById(R.id.tvHeading2);
        tvHeading3 = root.findViewById(R.id.tvHeading3);
        tvHeading4 = root.findViewById(R.id.tvHeading4);
        tvButtonText2 = root.findViewById(R.id.tvButtonText2);
        tvButtonText3 = root.findViewById(R.id.tvButtonText3);
        tvButtonText4 = root.findViewById(R.id.tvButtonText4);
        tvButtonText5 = root.findViewById(R.id.tvButtonText5);
        tvTitle = root.findViewById(R.id.tvTitle);
        tvSubtitle = root.findViewById(R.id.tvSubtitle);
        tvBullet1 = root.findViewById(R.id.tvBullet1);
        tvBullet2 = root.findViewById(R.id.tvBullet2);
        tvBullet3 = root.findViewById(R.id.tvBullet3);
        tvBullet4 = root.findViewById(R.id.tvBullet4);
        rvMoods = root.findViewById(R.id.rvMoods);
        rvCategories = root.findViewById(R.id.rvCategories);
        rvStyles = root.findViewById(R.id.rvStyles);
        rvPrices = root.findViewById(R.id.rvPrices);
        rvAstrologers = root.findViewById(R.id.rvAstrologers);
        layoutNoMatch = root.findViewById(R.id.layoutNoMatch);
        layoutSearching = root.findViewById(R.id.layoutSearching);
        animationView = root.findViewById(R.id.animationView);
    }

    public View getRoot() {
        return root;
    }

    public static RandomConnectBinding inflate(LayoutInflater inflater) {
        // Null parent and no attach: the returned top view carries no parent-resolved layout
        // params.
        return inflate(inflater, null, false);
    }

    public static RandomConnectBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return bind(inflater.inflate(R.layout.random_connect, parent, attach));
    }

    public static RandomConnectBinding bind(View view) {
        return new RandomConnectBinding(view);
    }
}
