/*
 * Gson model of list banner and toolbar styling: two banner strings, a toolbar image and two hex
 * codes.
 */
package com.raldevo.experimentChecker.christmasExperiment

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Every value stays an unparsed string defaulting empty, so hex codes are not checked here.
 */
@Keep
data class ListBannerTheme(

    @field:SerializedName("listNormalBanner")
    val listNormalBanner: String? = "",

    @field:SerializedName("listPoBanner")
    val listPoBanner: String? = "",

    @field:SerializedName("toolBarBackgroundHexCode")
    val toolBarBackgroundHexCode: String? = "",

    @field:SerializedName("toolBarImage")
    val toolBarImage: String? = "",

    @field:SerializedName("toolComponentHexCode")
    val toolComponentHexCode: String? = ""
)
