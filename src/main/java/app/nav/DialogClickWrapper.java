/*
 * Forwards dialog clicks to a wrapped listener, so a null listener turns the click into a no-op
 * instead of a crash.
 */
package app.nav;

import android.content.DialogInterface;

public final class DialogClickWrapper implements DialogInterface.OnClickListener {

    public final DialogInterface.OnClickListener listener;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onClick(dialog, which);
        }
    }

    public DialogClickWrapper(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }
}
