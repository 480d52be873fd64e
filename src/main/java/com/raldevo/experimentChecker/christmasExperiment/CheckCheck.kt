/*
 * Root Gson wrapper exposing the android key as an Android object.
 */
package com.raldevo.experimentChecker.christmasExperiment

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CheckCheck(

    @field:SerializedName("android")
    val android: Android? = Android()
)
