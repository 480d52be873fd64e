/*
 * Holds one story record as it arrives in JSON, mapped by Gson through the SerializedName keys. It
 * has fields for the admin, the consultant and the expiry time, which ConsultantStory does not
 * have.
 */
package com.raldevo.featureStories

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops shrinking from removing or renaming these fields, which Gson finds by reflection.
 * Every field is nullable, so an explicit JSON null comes through as null. The JSON key "id" fills
 * storyId.
 */
@Keep
data class ConsultantStoryDTO(
    @SerializedName("adminId")
    val adminId: Long? = 0L,

    @SerializedName("approvedTime")
    val approvedTime: Long? = 0L,

    @SerializedName("consultantId")
    val consultantId: Long? = 0L,

    @SerializedName("consultantName")
    val consultantName: String? = "",

    @SerializedName("creationTime")
    val creationTime: Long? = 0L,

    @SerializedName("expiryTime")
    val expiryTime: Long? = 0L,

    @SerializedName("id")
    val storyId: Long? = 0L,

    @SerializedName("likesCount")
    val likesCount: Long? = 0L,

    @SerializedName("status")
    val status: String? = "",

    @SerializedName("storyUrl")
    val storyUrl: String? = "",

    @SerializedName("viewsCount")
    val viewsCount: Long? = 0L,

    @SerializedName("viewedByUser")
    val isViewed: Boolean? = false,

    @SerializedName("likedByUser")
    val isLiked: Boolean? = false
)
