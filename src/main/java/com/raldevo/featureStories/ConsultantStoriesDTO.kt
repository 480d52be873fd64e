/*
 * Maps a server reply about a consultant's stories: the list sits under the key content, beside
 * counts, a status with its reason, and texts keyed APPROVED, PENDING, REJECTED and EMPTY.
 */
package com.raldevo.featureStories

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a JSON null overrides the default; the default text applies only
 * when the reply leaves that key out.
 */
@Keep
data class ConsultantStoriesDTO(
        @field:SerializedName("content")
        val stories: List<ConsultantStoryDTO>? = listOf(),
        @field:SerializedName("currentStoryCount")
        val currentStoryCount: Int? = 0,
        @field:SerializedName("maxStoryCount")
        val maxStoryCount: Int? = 0,
        @field:SerializedName("status")
        val status: String? = "",
        @field:SerializedName("reason")
        val failReason: String? = "",
        @field:SerializedName("APPROVED")
        val approvedText: String? = "Your story is now published!",
        @field:SerializedName("PENDING")
        val pendingText: String? = "Your story is pending for approval!",
        @field:SerializedName("REJECTED")
        val rejectedText: String? = "Your story was rejected!",
        @field:SerializedName("EMPTY")
        val emptyText: String? = "Add to your Story!",
        @field:SerializedName("isEnable")
        val isEnabled: Boolean? = false,
)
