package com.prirador.v2.android.sdk.network.model

/** One identity (email or mobile) offered for one-tap sign-in. */
data class OneTapIdentity(
    val name: String?,
    val value: String,
    val uiId: String,
    val icon: String?
)
