/*
 * Adapts a dialog button to RetryClickListener, fixing the which value to the result captured at
 * construction.
 */
package app.config;

import android.content.DialogInterface;

import app.nav.RetryClickListener;

/**
 * The No button of the patch update dialog: hands the update result to the retry listener as
 * which.
 */
public final class UpdateDeclineListener implements DialogInterface.OnClickListener {
    public final int result;
    public final RetryClickListener retry;

    public UpdateDeclineListener(int result, RetryClickListener retry) {
        this.result = result;
        this.retry = retry;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog's own which is dropped, so the retry listener sees the stored result
        // whichever button fired.
        retry.onClick(dialog, result);
    }
}
