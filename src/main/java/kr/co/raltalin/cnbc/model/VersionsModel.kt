/*
 * Holds the android and ios version entries that Jackson reads from JSON. The pair can be passed
 * between Android components as a Parcelable.
 */
package kr.co.raltalin.cnbc.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown JSON fields are skipped, and NON_EMPTY leaves an empty entry out when writing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class VersionsModel(@JsonInclude(JsonInclude.Include.NON_EMPTY) @JsonProperty("android") var android: VersionModel? = null,
                         @JsonInclude(JsonInclude.Include.NON_EMPTY) @JsonProperty("ios") var ios: VersionModel? = null) : Parcelable {
    /**
     * Reads the entries in the same order writeToParcel writes them, android first. Changing
     * either order would swap them.
     */
    constructor(source: Parcel) : this(
            source.readParcelable(VersionModel::class.java.classLoader),
            source.readParcelable(VersionModel::class.java.classLoader)
    )
    override fun toString(): String {
        // Each entry's own text is wrapped in quotes, so a null entry shows as "null" in quotes.
        return "{\"android\":\"$android\",\"ios\":\"$ios\"}"
    }
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(android, 0)
        writeParcelable(ios, 0)
    }
    override fun describeContents() = 0
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VersionsModel> = object : Parcelable.Creator<VersionsModel> {
            override fun createFromParcel(source: Parcel): VersionsModel = VersionsModel(source)
            override fun newArray(size: Int): Array<VersionsModel?> = arrayOfNulls(size)
        }
    }
}
