/*
 * Parcelable list of consultant story entries with a position index that defaults to 6.
 */
package com.raldevo.featureStories

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ConsultantStoriesList(
        val storiesList: List<ConsultantStoryListItem> = listOf(),
        val listPositionIndex: Int = 6
) : Parcelable
