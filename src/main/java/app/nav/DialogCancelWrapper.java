/*
 * Picks a dialog cancel behaviour by kind: kind 0 forwards the cancel to a wrapped listener and
 * skips a null one, while any other kind finishes the target activity unless it is already
 * finishing.
 */
package app.nav;

import android.app.Activity;
import android.content.DialogInterface;

public final class DialogCancelWrapper implements DialogInterface.OnCancelListener {

    public final int kind;

    public final Object target;

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (this.kind) {
        case 0: {
            DialogInterface.OnCancelListener listener = (DialogInterface.OnCancelListener)this.target;
            if (listener != null) {
               listener.onCancel(dialog);
            }
            break;
        } default: {
            // For any kind other than 0, target must be an Activity or this cast throws.
            Activity activity = (Activity)this.target;
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        }
    }

    public DialogCancelWrapper(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
