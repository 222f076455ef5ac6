/*
 * Carries one device video between screens as a Parcelable, keeping its numeric fields as text and
 * parsing them when asked. The parcel constructor must read fields in exactly the order
 * writeToParcel writes them. bitmap is neither written nor read, so a video rebuilt from a parcel
 * has no bitmap.
 */
package com.bravato.apt.model

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

/**
 * A video of the device as MediaStore lists it. id, size, date (seconds) and duration (ms) are kept
 * as the strings the store gives; the getters VideoSorter uses read them as numbers.
 */
class Video() : Parcelable {
    var id: String? = null
    var name: String? = null
    var path: String? = null
    var parentPath: String? = null
    var size: String? = null
    var date: String? = null
    var duration: String? = null
    var format: String? = null
    var resolution: String? = null
    var width: Int = 0
    var time: String? = null
    var subPath: String? = null
    var bitmap: Bitmap? = null

    /**
     * Null or unparseable text gives 0; for example, "abc" and null both count as 0.
     */
    fun getTimeFromDate(): Long = date?.toLongOrNull() ?: 0L

    fun getRealDuration(): Long = duration?.toLongOrNull() ?: 0L

    /**
     * width is already stored as an Int, so no parsing is needed.
     */
    fun getRealWidth(): Int = width

    fun getRealSize(): Long = size?.toLongOrNull() ?: 0L

    /**
     * Reads in the same order writeToParcel writes. A new field must go at the same place in both,
     * or every later field lands in the wrong property.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        name = parcel.readString()
        path = parcel.readString()
        parentPath = parcel.readString()
        size = parcel.readString()
        date = parcel.readString()
        duration = parcel.readString()
        format = parcel.readString()
        resolution = parcel.readString()
        width = parcel.readInt()
        time = parcel.readString()
        subPath = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(path)
        parcel.writeString(parentPath)
        parcel.writeString(size)
        parcel.writeString(date)
        parcel.writeString(duration)
        parcel.writeString(format)
        parcel.writeString(resolution)
        parcel.writeInt(width)
        parcel.writeString(time)
        parcel.writeString(subPath)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int = 0

    /**
     * Named CREATOR because Parcelable requires a static field of that name, which a companion
     * object with that name provides.
     */
    companion object CREATOR : Parcelable.Creator<Video> {
        override fun createFromParcel(parcel: Parcel): Video = Video(parcel)

        override fun newArray(size: Int): Array<Video?> = arrayOfNulls(size)
    }
}
