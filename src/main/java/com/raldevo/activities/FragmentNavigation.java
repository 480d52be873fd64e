/*
 * Inflates the drawer's layout and, through setUpDrawer, keeps hold of the drawer and of the
 * activity view that hosts this fragment.
 */
package com.raldevo.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.raldevo.R;

/**
 * The home screen's navigation drawer.
 */
public class FragmentNavigation extends Fragment {

    /**
     * Set only by setUpDrawer and null until it runs.
     */
    private DrawerLayout drawerLayout;
    /**
     * The view found in the hosting activity under the id passed to setUpDrawer.
     */
    private View containerView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation, container, false);
    }

    /**
     * Must run after the fragment is attached, because requireActivity throws when there is no
     * activity.
     */
    public void setUpDrawer(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        containerView = requireActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
    }
}
