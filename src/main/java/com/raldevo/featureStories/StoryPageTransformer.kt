package com.raldevo.featureStories

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/** Fades and shrinks a story page as it slides out. */
class StoryPageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val offset = abs(position).coerceAtMost(1f)
        page.alpha = 1f - offset / 2
        page.scaleY = 1f - offset / 10
    }
}
