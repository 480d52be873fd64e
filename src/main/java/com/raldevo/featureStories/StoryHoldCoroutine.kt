package com.raldevo.featureStories

import android.util.Log
import android.view.View
import kotlinx.coroutines.delay

// Pauses the story once the touch has been held for holdTime milliseconds.
suspend fun holdStory(view: View, holdTime: Long, activity: StoriesActivity) {
    // Cancelling the calling coroutine before the delay ends means a short tap never pauses the
    // story.
    delay(holdTime)
    Log.d("storyMotion", "Hold detected")
    // Stops the parent from taking over the gesture once the hold is recognised.
    view.parent.requestDisallowInterceptTouchEvent(true)
    activity.pauseStory()
}
