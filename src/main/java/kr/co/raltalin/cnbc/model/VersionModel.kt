/*
 * Holds a version string and a store URL parsed from JSON, with unknown keys ignored, and moves
 * them through Parcels. The Parcel constructor reads in the order writeToParcel writes, version
 * first and storeUrl second.
 */
package kr.co.raltalin.cnbc.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class VersionModel(
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("version")
    var version: String? = null,

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("storeUrl")
    var storeUrl: String? = null

) : Parcelable {

    constructor(source: Parcel) : this(
        source.readString(),
        source.readString()
    )

    /**
     * Values are quoted as they are, so a null field shows as the text null inside quotes.
     */
    override fun toString(): String {
        return "{" +
                "\"version\":" + "\"" + version + "\"" +
                "," + "\"storeUrl\":" + "\"" + storeUrl + "\"" +
                "}"
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(version)
        dest.writeString(storeUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VersionModel> = object : Parcelable.Creator<VersionModel> {
            override fun createFromParcel(source: Parcel): VersionModel = VersionModel(source)

            override fun newArray(size: Int): Array<VersionModel?> = arrayOfNulls(size)
        }
    }
}
