/*
 * Groups a user's email and mobile entries, where either list may be null, and turns them into
 * OneTapIdentity lists. It can return emails only, mobiles only, or emails followed by mobiles.
 * Each entry maps name, value and uiId directly and logo to icon, which matches
 * Email.toOneTapIdentity and Mobile.toOneTapIdentity.
 */
package com.prirador.v2.android.sdk.network.model

import com.prirador.v2.android.sdk.network.model.OneTapIdentity

data class UserDetails(
    val email: List<Email>?,
    val mobile: List<Mobile>?
) {
    fun toEmailOneTapIdentities(): List<OneTapIdentity> {
        val oneTapIdentities = ArrayList<OneTapIdentity>()
        // A null or empty list skips the loop, so the caller gets an empty list, never null.
        if (!email.isNullOrEmpty()) {
            email.forEach {
                oneTapIdentities.add(
                    OneTapIdentity(
                        name = it.name,
                        value = it.value,
                        uiId = it.uiId,
                        icon = it.logo
                    )
                )
            }
        }
        return oneTapIdentities
    }

    fun toMobileOneTapIdentities(): List<OneTapIdentity> {
        val oneTapIdentities = ArrayList<OneTapIdentity>()
        // As with emails, a null mobile list gives an empty result.
        if (!mobile.isNullOrEmpty()) {
            mobile.forEach {
                oneTapIdentities.add(
                    OneTapIdentity(
                        name = it.name,
                        value = it.value,
                        uiId = it.uiId,
                        icon = it.logo
                    )
                )
            }
        }
        return oneTapIdentities
    }

    /**
     * Input order is kept. For example, two emails and one mobile give email 1, email 2, mobile 1.
     */
    fun toOneTapIdentities(): List<OneTapIdentity> {
        val oneTapIdentities = ArrayList<OneTapIdentity>()
        if (!email.isNullOrEmpty()) {
            email.forEach {
                oneTapIdentities.add(
                    OneTapIdentity(
                        name = it.name,
                        value = it.value,
                        uiId = it.uiId,
                        icon = it.logo
                    )
                )
            }
        }
        // If email is null and mobile has three entries, the result holds just those three.
        if (!mobile.isNullOrEmpty()) {
            mobile.forEach {
                oneTapIdentities.add(
                    OneTapIdentity(
                        name = it.name,
                        value = it.value,
                        uiId = it.uiId,
                        icon = it.logo
                    )
                )
            }
        }

        return oneTapIdentities
    }
}
