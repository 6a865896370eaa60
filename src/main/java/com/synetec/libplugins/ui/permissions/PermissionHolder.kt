/*
 * Moves one permission answer through a Parcel: writeToParcel writes the name, then granted, then
 * the rationale flag as 1 or 0, and CREATOR reads them back in that same order.
 */
package com.synetec.libplugins.ui.permissions

import android.os.Parcel
import android.os.Parcelable

/**
 * One permission answer as it travels from [PermissionsRequestActivity] back to the service.
 */
class PermissionHolder(
    val name: String,
    val granted: Boolean,
    val shouldShowRequestPermissionRationale: Boolean
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeInt(if (granted) 1 else 0)
        dest.writeInt(if (shouldShowRequestPermissionRationale) 1 else 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PermissionHolder> {
            override fun createFromParcel(source: Parcel) =
                PermissionHolder(source.readString()!!, source.readInt() == 1, source.readInt() == 1)

            override fun newArray(size: Int) = arrayOfNulls<PermissionHolder>(size)
        }
    }
}
