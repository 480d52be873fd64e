/*
 * Reports story_exit with the item's consultant name and id; @JvmStatic exposes it to Java as a
 * plain static method.
 */
package com.raldevo.featureStories

import com.raldevo.utils.AnalyticsTracker

/** Story-viewer events. */
object StoryAnalytics {
    @JvmStatic
    fun trackStoryExit(item: ConsultantStoryListItem) {
        AnalyticsTracker.trackEvent("story_exit", item.consultantName, item.consultantId)
    }
}
