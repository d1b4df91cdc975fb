/*
 * Holds intro configuration parsed from JSON by Jackson and carries it between Android components
 * as a Parcelable: nested version and main tab models, four lists of URL pattern strings and an
 * intro delay in milliseconds. The Parcel constructor and writeToParcel must keep the same field
 * order, since a parcel stores values by position only, and the CREATOR companion rebuilds
 * instances through that constructor.
 */
package kr.co.raltalin.cnbc.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

import java.util.ArrayList

/**
 * Unknown JSON keys are skipped instead of failing the parse, and missing keys keep their
 * defaults, so any field may be null and introDelayMs may be 0.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class IntroModel(
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("versions")
    var versions: VersionsModel? = null,

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("mainTabUrls")
    var mainTabUrls: MainTabUrls? = null,

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("allowedDomainPatterns")
    var allowedDomainPatterns: ArrayList<String>? = null,

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("mainUrlPatterns")
    var mainUrlPatterns: ArrayList<String>? = null,

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("subUrlPatterns")
    var subUrlPatterns: ArrayList<String>? = null,

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("newWindowUrlPatterns")
    var newWindowUrlPatterns: ArrayList<String>? = null,

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("introDelayMs")
    var introDelayMs: Int = 0

) : Parcelable {

    /**
     * Reads values in the order writeToParcel wrote them, and a list written as null comes back as
     * null.
     */
    constructor(source: Parcel) : this(
        source.readParcelable<VersionsModel>(VersionsModel::class.java.classLoader),
        source.readParcelable<MainTabUrls>(MainTabUrls::class.java.classLoader),
        source.createStringArrayList(),
        source.createStringArrayList(),
        source.createStringArrayList(),
        source.createStringArrayList(),
        source.readInt()
    )

    /**
     * Every value, nested models and lists included, is wrapped in quotes, so nested objects
     * appear as quoted strings.
     */
    override fun toString(): String {
        return "{" +
                "\"versions\":" + "\"" + versions + "\"" +
                "," + "\"mainTabUrls\":" + "\"" + mainTabUrls + "\"" +
                "," + "\"allowedDomainPatterns\":" + "\"" + allowedDomainPatterns + "\"" +
                "," + "\"mainUrlPatterns\":" + "\"" + mainUrlPatterns + "\"" +
                "," + "\"subUrlPatterns\":" + "\"" + subUrlPatterns + "\"" +
                "," + "\"newWindowUrlPatterns\":" + "\"" + newWindowUrlPatterns + "\"" +
                "," + "\"introDelayMs\":" + "\"" + introDelayMs + "\"" +
                "}"
    }

    override fun describeContents(): Int = 0

    /**
     * A new field needs its write here and its read in the Parcel constructor at the same
     * position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(versions, 0)
        dest.writeParcelable(mainTabUrls, 0)
        dest.writeStringList(allowedDomainPatterns)
        dest.writeStringList(mainUrlPatterns)
        dest.writeStringList(subUrlPatterns)
        dest.writeStringList(newWindowUrlPatterns)
        dest.writeInt(introDelayMs)
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Parcelable
     * unmarshalling looks up.
     */
    companion object CREATOR : Parcelable.Creator<IntroModel> {
        override fun createFromParcel(parcel: Parcel): IntroModel = IntroModel(parcel)

        override fun newArray(size: Int): Array<IntroModel?> = arrayOfNulls(size)
    }
}
