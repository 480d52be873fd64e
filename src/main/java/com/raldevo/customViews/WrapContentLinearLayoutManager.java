/*
 * A vertical LinearLayoutManager with no added behaviour; its constructor passes only the context.
 */
package com.raldevo.customViews;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }
}
