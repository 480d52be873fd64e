/*
 * Holds one consultant's entry in a story list as Gson parses it, with each field read from the
 * JSON key named in its @SerializedName.
 */
package com.raldevo.featureStories

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.raldevo.featureStories.ConsultantStoryDTO

@Keep
data class ConsultantStorieListItemDTO(
        @field:SerializedName("stories")
        val stories: List<ConsultantStoryDTO> = listOf(),
        @field:SerializedName("duration")
        val duration: Long? = 8,
        @field:SerializedName("consultantName")
        val consultantName: String? = null,
        @field:SerializedName("consultantId")
        val consultantId: Long? = -1,
        @field:SerializedName("consultantPic")
        val consultantPic: String? = ""
)
