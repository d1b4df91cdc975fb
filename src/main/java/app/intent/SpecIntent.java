/*
 * Pairs a SpecKey with an optional Intent and makes the pair Parcelable so it can travel inside an
 * Intent or Bundle. Both fields are public and mutable. Equality, hashing and the parcel format
 * all use exactly these two fields, and the parcel side writes and reads them in the same order.
 */
package app.intent;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import kotlin.jvm.internal.Intrinsics;

public final class SpecIntent implements Parcelable {

    public SpecKey spec;
    public Intent output;

    public String toString() {
        String outputStr = "";
        if (output != null) {
            outputStr = output.toString();
        }
        // A null spec prints as "null", while a non-null spec embeds its own toString text inside
        // the quotes.
        return "{\"spec\":\"" + spec + "\",\"output\":\"" + outputStr + "\"}";
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances from a Parcel.
     */
    public static final SpecIntentCreator CREATOR = new SpecIntentCreator();

    public SpecIntent() {
        this(0);
    }

    /**
     * The int argument is unused; both no-key constructors end with SpecKey.UNKNOWN and a null
     * output.
     */
    public SpecIntent(int ignored) {
        this(SpecKey.UNKNOWN, null);
    }

    public SpecIntent(SpecKey spec, Intent output) {
        this.spec = spec;
        this.output = output;
    }

    public static final class SpecIntentCreator implements Parcelable.Creator<SpecIntent> {
        @Override
        public SpecIntent createFromParcel(Parcel parcel) {
            // The reads must follow writeToParcel's order, spec before output, or the fields would
            // be read from each other's bytes.
            SpecKey spec = parcel.readParcelable(SpecKey.class.getClassLoader());
            Intent output = parcel.readParcelable(Intent.class.getClassLoader());
            return new SpecIntent(spec, output);
        }

        @Override
        public SpecIntent[] newArray(int size) {
            return new SpecIntent[size];
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SpecIntent)) return false;
        SpecIntent specIntent = (SpecIntent) other;
        // Intrinsics.areEqual is null-safe, so two SpecIntents with null fields in the same places
        // still compare equal.
        if (!Intrinsics.areEqual(spec, specIntent.spec)) return false;
        if (!Intrinsics.areEqual(output, specIntent.output)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = spec != null ? spec.hashCode() : 0;
        // Null fields count as 0, so a spec hashing to 2 with a null output gives 2*31+0 = 62.
        result = result * 31 + (output != null ? output.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(spec, flags);
        dest.writeParcelable(output, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
