/*
 * Shows one image per ViewPager page, built from the drawable resource ids in the list given at
 * construction. instantiateItem creates an ImageView, adds it to the container and returns that
 * same view as the page key. That is why isViewFromObject compares view and key by identity, and
 * why destroyItem can remove the key as a View.
 */
package com.raldevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/** The intro pages of the first login screen: one picture each. */
public class IntroPagerAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList<Integer> drawables;

    public IntroPagerAdapter(Context context, ArrayList<Integer> drawables) {
        this.context = context;
        this.drawables = drawables;
    }

    @Override
    public int getCount() {
        return drawables.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView page = new ImageView(context);
        // CENTER_CROP fills the page and keeps the aspect ratio, cropping whatever overflows.
        page.setScaleType(ImageView.ScaleType.CENTER_CROP);
        page.setImageResource(drawables.get(position));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
