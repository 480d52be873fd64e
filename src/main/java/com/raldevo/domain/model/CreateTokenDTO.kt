/*
 * Gson-mapped response pairing a status string with a string data payload, both defaulting empty.
 */
package com.raldevo.domain.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CreateTokenDTO(

    @field:SerializedName("status")
    val status: String? = "",

    @field:SerializedName("data")
    val `data`: String? = ""
)
