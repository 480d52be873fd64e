package com.raldevo.featureStories

import androidx.annotation.Keep
import rt.c_2
import vc.ConsultantStoryItemDTO

/**
 * Every field has a default, so a missing key keeps it; consultantId falls back to -1 and duration
 * to 8 rather than null.
 */
@Keep
data class ConsultantStorieListItemDTO(
        @field:c_2("stories")
        val stories: List<ConsultantStoryItemDTO> = listOf(),
        @field:c_2("duration")
        val duration: Long? = 8,
        @field:c_2("consultantName")
        val consultantName: String? = null,
        @field:c_2("consultantId")
        val consultantId: Long? = -1,
        @field:c_2("consultantPic")
        val consultantPic: String? = ""
)
