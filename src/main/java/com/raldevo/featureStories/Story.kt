/*
 * A story record whose fields are all read-only except isLiked, and which can pass between Android
 * components as a Parcelable. writeToParcel and createFromParcel must keep the same field order:
 * two longs, two strings, then isLiked as an int. equals, hashCode and toString cover all five
 * fields by hand. As a result, toggling isLiked makes a story unequal to its earlier copy and
 * changes its hash, which matters for hash-based collections.
 */
package com.raldevo.featureStories

import android.os.Parcel
import android.os.Parcelable

class Story(
    private val consultantId: Long = -1,
    val storyId: Long = -1,
    private val consultantName: String = "",
    val storyUrl: String = "",
    var isLiked: Boolean = false
):Parcelable {

    override fun describeContents() = 0
    companion object CREATOR : Parcelable.Creator<Story> {
        /**
         * The !! assertions throw if the parcel holds a null string. writeToParcel writes only the
         * two non-null String fields, so parcels written by this class read back cleanly.
         */
        override fun createFromParcel(parcel: Parcel): Story = Story(
            parcel.readLong(),
            parcel.readLong(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt() != 0
        )
        override fun newArray(size: Int): Array<Story?> = arrayOfNulls(size)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Story) return false

        if (consultantId != other.consultantId) return false
        if (storyId != other.storyId) return false
        if (consultantName != other.consultantName) return false
        if (storyUrl != other.storyUrl) return false
        if (isLiked != other.isLiked) return false

        return true
    }

    override fun hashCode(): Int {
        var result = consultantId.hashCode()
        result = 31 * result + storyId.hashCode()
        result = 31 * result + consultantName.hashCode()
        result = 31 * result + storyUrl.hashCode()
        result = 31 * result + (if (isLiked) 1 else 0)
        return result
    }


    override fun toString(): String {
        return "Story(consultantId=$consultantId, storyId=$storyId, consultantName=$consultantName, storyUrl=$storyUrl, isLiked=$isLiked)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(consultantId)
        parcel.writeLong(storyId)
        parcel.writeString(consultantName)
        parcel.writeString(storyUrl)
        parcel.writeInt(if (isLiked) 1 else 0)
    }
}
