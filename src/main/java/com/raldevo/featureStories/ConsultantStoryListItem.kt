/*
 * Groups one consultant's stories with a duration value and the consultant's name, id and picture
 * into one Parcelable item. The stories list is flattened into the same Parcel as a count followed
 * by each Story's own parcel data. The secondary constructor reads it back in the same order, and
 * CREATOR exposes that constructor to the framework.
 */
package com.raldevo.featureStories

import android.os.Parcel
import android.os.Parcelable

/**
 * The default duration is 1000 times 8, which is 8000.
 */
data class ConsultantStoryListItem constructor(
    val stories: List<Story> = emptyList(),
    val duration: Long = 1000L * 8,
    val consultantName: String = "",
    val consultantId: Long = -1L,
    val consultantPic: String = ""
): Parcelable {
    /**
     * The first int is the story count. For example, a size of 3 makes the loop read three Story
     * records before the duration. If the count were missing or wrong, every later read would
     * shift onto the wrong field.
     */
    constructor(parcel: Parcel) : this(
        mutableListOf<Story>().apply {
            val size = parcel.readInt()
            for(i in 0 until size) {
                add(Story.CREATOR.createFromParcel(parcel))
            }
        },
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readString()!!
    )

    /**
     * The size is written first so the reader knows how many Story records to read. The fields
     * after it must keep the order the constructor expects.
     */
    override fun writeToParcel(out: Parcel, p1: Int) {
        out.writeInt(stories.size)
        stories.forEach { story ->
            story.writeToParcel(out, p1)
        }
        out.writeLong(duration)
        out.writeString(consultantName)
        out.writeLong(consultantId)
        out.writeString(consultantPic)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Parcelable finds it as the class's static creator.
     */
    companion object CREATOR: Parcelable.Creator<ConsultantStoryListItem> {
        override fun createFromParcel(parcel: Parcel): ConsultantStoryListItem {
            return ConsultantStoryListItem(parcel)
        }

        override fun newArray(size: Int): Array<ConsultantStoryListItem?> {
            return arrayOfNulls(size)
        }
    }
}
