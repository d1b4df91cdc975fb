// Stand-in for an internal flag holder of the Google Analytics SDK (not served); only unused code
// in app.core.AppHelpers reads it. It holds no flags.
package com.google.android.gms.internal.measurement;

public final class z8 {
    public static final z8 b = new z8();

    public z8 a() {
        return this;
    }

    public Object h() {
        return null;
    }
}
