/*
 * Wraps po_full_screen: bind's constructor looks up startFreeChat and skip once from root, both as
 * plain Views, so any view class may carry those ids; callers attach the click handling.
 */
package com.raldevo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldevo.R;

/** View binding of layout po_full_screen.xml (written by hand: the build has no view binding). */
public final class PoFullScreenBinding {
    private final View root;
    public final View startFreeChat;
    public final View skip;

    private PoFullScreenBinding(View root) {
        this.root = root;
        startFreeChat = root.findViewById(R.id.startFreeChat);
        skip = root.findViewById(R.id.skip);
    }

    public View getRoot() {
        return root;
    }

    public static PoFullScreenBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PoFullScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // With attach true, LayoutInflater returns parent, which then becomes root.
        return bind(inflater.inflate(R.layout.po_full_screen, parent, attach));
    }

    public static PoFullScreenBinding bind(View view) {
        return new PoFullScreenBinding(view);
    }
}
