/*
 * Carries a consultant's own stories with a count, a cap and status texts, and is Parcelable so it
 * can pass through a Bundle.
 */
package com.raldevo.featureStories

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ConsultantStories(
        val stories: List<ConsultantStory> = listOf(),
        private val storiesCount: Int = 0,
        private val maxStories: Int = 10,
        val isEnabled: Boolean = false,
        private val approvedText: String = "Your story is now published!",
        private val pendingText: String = "Your story is pending for approval!",
        private val rejectedText: String = "Your story was rejected!",
        private val emptyText: String = "Add to your Story!"
) : Parcelable
