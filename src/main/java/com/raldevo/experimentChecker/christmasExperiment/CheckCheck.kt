package com.raldevo.experimentChecker.christmasExperiment

import androidx.annotation.Keep
import rt.JsonName

/**
 * A missing "android" key still yields a default Android with every flag false.
 */
@Keep
data class CheckCheck(

    @field:JsonName("android")
    val android: Android? = Android()
)
