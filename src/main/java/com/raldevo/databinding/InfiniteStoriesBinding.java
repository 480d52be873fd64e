/*
 * Wraps the infinite_stories layout: every factory ends in bind, whose constructor looks up the
 * ViewPager2 once, so getRoot returns whatever view that search started from.
 */
package com.raldevo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import com.raldevo.R;

/** View binding of layout infinite_stories.xml (written by hand: the build has no view binding). */
public final class InfiniteStoriesBinding {
    private final View root;
    public final ViewPager2 viewPager;

    private InfiniteStoriesBinding(View root) {
        this.root = root;
        // A missing id leaves viewPager null, and a view of another type under this id throws
        // ClassCastException here.
        viewPager = root.findViewById(R.id.viewPager);
    }

    public View getRoot() {
        return root;
    }

    public static InfiniteStoriesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static InfiniteStoriesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return bind(inflater.inflate(R.layout.infinite_stories, parent, attach));
    }

    public static InfiniteStoriesBinding bind(View view) {
        return new InfiniteStoriesBinding(view);
    }
}
