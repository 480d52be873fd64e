/*
 * Carries one story as a Parcelable so it can be passed in a Parcel, for example between Android
 * components. The secondary constructor rebuilds an instance by reading fields in exactly the
 * order writeToParcel writes them, and the CREATOR companion hands that constructor to the
 * framework. Status travels as its enum name and the two flags as ints. Only isLiked is mutable
 * after construction.
 */
package com.raldevo.featureStories

import android.os.Parcel
import android.os.Parcelable
import com.raldevo.featureStories.StoryStatus

data class ConsultantStory(
    val storyId: Long = -1L,
    val approvedTime: Long = 0,
    val creationTime: Long = 0,
    val likesCount: Long = 0L,
    val status: StoryStatus = StoryStatus.EMPTY,
    val viewsCount: Long = 0,
    val storyUrl: String = "",
    val isViewed: Boolean = false,
    var isLiked: Boolean = false
): Parcelable {
    /**
     * Reads must match writeToParcel field for field, since a Parcel has no keys. A null string
     * throws from !!, and a status name with no matching StoryStatus constant makes valueOf throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        StoryStatus.valueOf(parcel.readString()!!),
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(storyId)
        parcel.writeLong(approvedTime)
        parcel.writeLong(creationTime)
        parcel.writeLong(likesCount)
        // Written by name, so the reader must find a constant with that exact name.
        parcel.writeString(status.name)
        parcel.writeLong(viewsCount)
        parcel.writeString(storyUrl)
        // Booleans are written as 1 or 0, and the reader treats any nonzero int as true.
        parcel.writeInt(if (isViewed) 1 else 0)
        parcel.writeInt(if (isLiked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable requires a static CREATOR; naming the companion CREATOR provides it.
     */
    companion object CREATOR : Parcelable.Creator<ConsultantStory> {
        override fun createFromParcel(parcel: Parcel): ConsultantStory {
            return ConsultantStory(parcel)
        }

        override fun newArray(size: Int): Array<ConsultantStory?> {
            return arrayOfNulls(size)
        }
    }

}
