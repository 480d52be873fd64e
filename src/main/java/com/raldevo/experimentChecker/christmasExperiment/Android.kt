package com.raldevo.experimentChecker.christmasExperiment

import androidx.annotation.Keep
import rt.JsonName

/**
 * Absent flags default to false and a missing theme to an empty ListBannerTheme, so callers rarely
 * see nulls.
 */
@Keep
data class Android(

    @field:JsonName("eventName")
    val eventName: String? = "",

    @field:JsonName("isToChangeAppIcon")
    val isToChangeAppIcon: Boolean? = false,

    @field:JsonName("isToShowListBanner")
    val isToShowListBanner: Boolean? = false,

    @field:JsonName("isToShowSplashBanner")
    val isToShowSplashBanner: Boolean? = false,

    @field:JsonName("listBannerTheme")
    val listBannerTheme: ListBannerTheme? = ListBannerTheme()
)
