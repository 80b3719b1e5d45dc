/*
 * User carries the signed-in person's details between Android components. It is Parcelable by
 * writing its one DataNoArray as a Serializable, and CREATOR rebuilds it by reading that same
 * object back, so the two methods must stay in step.
 */
package com.evberio.fitsw.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class User(val dataNoArray: DataNoArray) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeSerializable(dataNoArray)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<User> {
            override fun createFromParcel(parcel: Parcel) =
                User(parcel.readSerializable() as DataNoArray)

            override fun newArray(size: Int) = arrayOfNulls<User>(size)
        }
    }
}

data class DataNoArray(
    val id: String,
    val name: String,
    val gym: String?,
    val trainer: String?,
    val trainerName: String?,
    val trainerUserIDNumber: String?,
    val trainerProfilePic: String?
) : Serializable
