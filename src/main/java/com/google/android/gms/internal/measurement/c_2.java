package com.google.android.gms.internal.measurement;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The splash screen's views (activity_splash): b the root, c the date, d the logo.
 */
public final class c_2 {
    public final int a;
    public final ConstraintLayout b;
    public final TextView c;
    public final ImageView d;

    public c_2(ConstraintLayout root, TextView date, ImageView logo, int kind) {
        this.a = kind;
        this.b = root;
        this.c = date;
        this.d = logo;
    }
}
