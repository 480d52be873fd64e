package com.raldevo.featureStories

import androidx.annotation.Keep
import rt.c_2

/**
 * The four texts are read from keys named APPROVED, PENDING, REJECTED and EMPTY; all fields are
 * nullable, so an explicit JSON null overrides the default and readers must handle null.
 */
@Keep
data class ConsultantStoriesDTO(
        @field:c_2("content")
        val stories: List<ConsultantStoryDTO>? = listOf(),
        @field:c_2("currentStoryCount")
        val currentStoryCount: Int? = 0,
        @field:c_2("maxStoryCount")
        val maxStoryCount: Int? = 0,
        @field:c_2("status")
        val status: String? = "",
        @field:c_2("reason")
        val failReason: String? = "",
        @field:c_2("APPROVED")
        val approvedText: String? = "Your story is now published!",
        @field:c_2("PENDING")
        val pendingText: String? = "Your story is pending for approval!",
        @field:c_2("REJECTED")
        val rejectedText: String? = "Your story was rejected!",
        @field:c_2("EMPTY")
        val emptyText: String? = "Add to your Story!",
        @field:c_2("isEnable")
        val isEnabled: Boolean? = false,
)
