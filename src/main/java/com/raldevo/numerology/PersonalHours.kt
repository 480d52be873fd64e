/*
 * Value type for an hours entry. @Keep stops code shrinking from removing or renaming it, and
 * every field is nullable.
 */
package com.raldevo.numerology

import androidx.annotation.Keep

@Keep
data class PersonalHours(val hours: String? = "", val isFavourableHours: Boolean?, val sequesnce: Int?)
