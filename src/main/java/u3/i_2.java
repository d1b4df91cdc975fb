package u3;

import android.content.Context;

import app.files.g_2;

/**
 * Kind 1: clears the half-written event files in the background at startup.
 */
public final class i_2 implements Runnable {
    public final int kind;
    public final Context context;
    public final Object target;

    public i_2(int kind, Context context, Object target) {
        this.kind = kind;
        this.context = context;
        this.target = target;
    }

    @Override
    public final void run() {
        ((g_2) target).deleteTempFiles();
    }
}
