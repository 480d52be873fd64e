package com.raldevo.featureStories

import androidx.annotation.Keep
import json.JsonName

/**
 * Every field is nullable with a default, so a key absent from the JSON falls back to zero, an
 * empty string or false.
 */
@Keep
data class ConsultantStoryDTO(
    @JsonName("adminId")
    val adminId: Long? = 0L,

    @JsonName("approvedTime")
    val approvedTime: Long? = 0L,

    @JsonName("consultantId")
    val consultantId: Long? = 0L,

    @JsonName("consultantName")
    val consultantName: String? = "",

    @JsonName("creationTime")
    val creationTime: Long? = 0L,

    @JsonName("expiryTime")
    val expiryTime: Long? = 0L,

    @JsonName("id")
    val storyId: Long? = 0L,

    @JsonName("likesCount")
    val likesCount: Long? = 0L,

    @JsonName("status")
    val status: String? = "",

    @JsonName("storyUrl")
    val storyUrl: String? = "",

    @JsonName("viewsCount")
    val viewsCount: Long? = 0L,

    @JsonName("viewedByUser")
    val isViewed: Boolean? = false,

    @JsonName("likedByUser")
    val isLiked: Boolean? = false
)
