/*
 * Draws the given drawable as a divider under each visible RecyclerView child. It reserves the
 * drawable's intrinsic height below every item, the last one included. The divider is inset on
 * both sides by a dp amount converted to pixels once, at construction.
 */
package com.raldevo.controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int inset;

    public DividerItemDecoration(Context context, Drawable divider, int insetDp) {
        this.divider = divider;
        // Example: 16 dp at density 2.0 gives 32 px, and 5 dp at density 1.5 gives 7.5, which
        // rounds to 8.
        inset = Math.round(insetDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The span keeps inside the parent's horizontal padding, then the inset, on both sides.
        int left = parent.getPaddingLeft() + inset, right = parent.getWidth() - parent.getPaddingRight() - inset;
        for (int i = 0; i < parent.getChildCount(); i++) {
            // A child's bottom is where its reserved gap begins, so the divider fills exactly that
            // gap.
            int top = parent.getChildAt(i).getBottom();
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
    }
}
