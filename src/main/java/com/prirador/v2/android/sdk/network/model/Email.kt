/*
 * Holds one email entry and maps it field for field to a OneTapIdentity, with logo becoming icon
 * and nulls passed through.
 */
package com.prirador.v2.android.sdk.network.model

import com.prirador.v2.android.sdk.network.model.OneTapIdentity

data class Email(
    val logo: String?,
    val uiId: String,
    val value: String,
    val name: String?
){
    fun toOneTapIdentity(): OneTapIdentity {
        return OneTapIdentity(
            name = name,
            value = value,
            uiId = uiId,
            icon = logo
        )
    }
}
