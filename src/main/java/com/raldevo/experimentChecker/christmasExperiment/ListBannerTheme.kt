package com.raldevo.experimentChecker.christmasExperiment

import androidx.annotation.Keep
import rt.JsonName

/**
 * Missing keys default to empty strings, so callers must treat "" as no value.
 */
@Keep
data class ListBannerTheme(

    @field:JsonName("listNormalBanner")
    val listNormalBanner: String? = "",

    @field:JsonName("listPoBanner")
    val listPoBanner: String? = "",

    @field:JsonName("toolBarBackgroundHexCode")
    val toolBarBackgroundHexCode: String? = "",

    @field:JsonName("toolBarImage")
    val toolBarImage: String? = "",

    @field:JsonName("toolComponentHexCode")
    val toolComponentHexCode: String? = ""
)
