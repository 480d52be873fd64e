/*
 * Gson model of an event's Android settings: a name, three display flags and a list banner theme.
 */
package com.raldevo.experimentChecker.christmasExperiment

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Because every field has a default, absent JSON keys keep those defaults, while an explicit JSON
 * null still gives null.
 */
@Keep
data class Android(

    @field:SerializedName("eventName")
    val eventName: String? = "",

    @field:SerializedName("isToChangeAppIcon")
    val isToChangeAppIcon: Boolean? = false,

    @field:SerializedName("isToShowListBanner")
    val isToShowListBanner: Boolean? = false,

    @field:SerializedName("isToShowSplashBanner")
    val isToShowSplashBanner: Boolean? = false,

    @field:SerializedName("listBannerTheme")
    val listBannerTheme: ListBannerTheme? = ListBannerTheme()
)
