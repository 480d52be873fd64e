package com.raldevo.domain.model

import androidx.annotation.Keep
import rt.JsonName

/**
 * Every field defaults to empty string, so a missing key yields "" rather than null.
 */
@Keep
data class CreateTokenDTO(

    @field:JsonName("status")
    val status: String? = "",

    @field:JsonName("data")
    val `data`: String? = ""
)
