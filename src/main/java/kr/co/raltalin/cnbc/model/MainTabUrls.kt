/*
 * Holds three optional page URLs, today, section and biztv, parsed from JSON with unknown keys
 * skipped, and passes them through Parcels. The strings are written and read in one fixed order,
 * so the Parcel constructor and writeToParcel must change together.
 */
package kr.co.raltalin.cnbc.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class MainTabUrls(
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("today")
    var today: String? = null,

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("section")
    var section: String? = null,

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("biztv")
    var biztv: String? = null

) : Parcelable {

    /**
     * Each readString pairs with the writeString at the same position, and a null written comes
     * back as null.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString()
    )

    override fun toString(): String {
        return "{" +
                "\"today\":" + "\"" + today + "\"" +
                "," + "\"section\":" + "\"" + section + "\"" +
                "," + "\"biztv\":" + "\"" + biztv + "\"" +
                "}"
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(today)
        dest.writeString(section)
        dest.writeString(biztv)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MainTabUrls> = object : Parcelable.Creator<MainTabUrls> {
            override fun createFromParcel(source: Parcel): MainTabUrls = MainTabUrls(source)

            override fun newArray(size: Int): Array<MainTabUrls?> = arrayOfNulls(size)
        }
    }
}
