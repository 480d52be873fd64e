/*
 * Reads feature flags and settings from the SharedPreferences that AppController supplies. Each
 * call reads the store again, so nothing is cached here. A missing flag reads as false, and a
 * missing string falls back to empty or to the default locale.
 */
package com.raldevo.models

import android.content.SharedPreferences
import com.raldevo.controller.AppController
import com.raldevo.utils.LocaleCodes

/** Feature flags and settings kept in prefs "userdetail". */
object AppPreferencesHolder {

    /**
     * Points at the object itself, so Java callers can write AppPreferencesHolder.instance rather
     * than INSTANCE.
     */
    @JvmField
    val instance = this

    fun getPreferences(): SharedPreferences = AppController.getSharedPrefs()

    /**
     * A stored null and a missing key both end as an empty string, so callers never get null.
     */
    fun questionDisplayType(): String = getPreferences().getString("question_display_type", "") ?: ""

    fun isFilterEnabled(): Boolean = getPreferences().getBoolean("is_filter_enabled", false)

    fun isDontKnowBirthEnabled(): Boolean = getPreferences().getBoolean("is_dont_know_birth_enabled", false)

    fun isBirthTimeOptionEnabled(): Boolean = getPreferences().getBoolean("is_birth_time_option_enabled", false)

    /**
     * Falls back to LocaleCodes.DEFAULT_LOCALE both when the key is missing and when a null is
     * stored.
     */
    fun getLocaleCode(): String = getPreferences().getString("locale_code", LocaleCodes.DEFAULT_LOCALE) ?: LocaleCodes.DEFAULT_LOCALE

    fun isFreeChatAvailable(): Boolean = getPreferences().getBoolean("is_free_chat_available", false)

    fun isSoChatAvailable(): Boolean = getPreferences().getBoolean("is_so_chat_available", false)

    fun isChatAvailable(): Boolean = getPreferences().getBoolean("is_chat_available", false)

    fun isTransactionHistoryEnabled(): Boolean = getPreferences().getBoolean("is_transaction_history_enabled", false)
}
