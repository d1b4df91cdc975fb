/*
 * Wraps EventFileDir.deleteTempFiles in a Runnable so it can be handed to a background thread.
 */
package app.files;

import android.content.Context;


/**
 * Kind 1: clears the half-written event files in the background at startup.
 */
public final class DeleteTempFilesRunnable implements Runnable {
    public final int kind;
    public final Context context;
    public final Object target;

    public DeleteTempFilesRunnable(int kind, Context context, Object target) {
        this.kind = kind;
        this.context = context;
        this.target = target;
    }

    /**
     * target must be an EventFileDir; any other object makes the cast throw ClassCastException.
     */
    @Override
    public final void run() {
        ((EventFileDir) target).deleteTempFiles();
    }
}
