/*
 * Wraps one name string as a Parcelable key compared by value. UNKNOWN is a shared instance named
 * "unknown". Equality, hashing and parceling depend on the name alone.
 */
package app.intent;

import android.os.Parcel;
import android.os.Parcelable;
import kotlin.jvm.internal.Intrinsics;

public final class SpecKey implements Parcelable {

    /**
     * Equal by value to any other key named "unknown", including one made by the no-argument
     * constructor.
     */
    public static final SpecKey UNKNOWN = new SpecKey("unknown");
    public final String name;

    public String toString() {
        // A null name prints like UNKNOWN, but equals still treats it as different from UNKNOWN.
        String nameStr = name != null ? name : "unknown";
        return "{\"spec\":\"" + nameStr + "\"}";
    }

    public static final SpecKeyCreator CREATOR = new SpecKeyCreator();

    public SpecKey() {
        this("unknown");
    }

    public SpecKey(String name) {
        this.name = name;
    }

    public static final class SpecKeyCreator implements Parcelable.Creator<SpecKey> {
        @Override
        public SpecKey createFromParcel(Parcel parcel) {
            // Reads back the single string written by writeToParcel, so a null name stays null.
            return new SpecKey(parcel.readString());
        }

        @Override
        public SpecKey[] newArray(int size) {
            return new SpecKey[size];
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SpecKey)) return false;
        SpecKey specKey = (SpecKey) other;
        if (!Intrinsics.areEqual(name, specKey.name)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // This matches equals, since both use only the name. A null name hashes to 0.
        return name != null ? name.hashCode() : 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
