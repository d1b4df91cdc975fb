/*
 * A mutable holder with no logic; its fields stay false or null until the update flow fills them.
 */
package app.config;

import android.app.AlertDialog;
import android.view.View;

/**
 * State of the update prompt: whether it uses the custom view, the dialog on screen, and
 * skipCheck, set once the user declines a patch update so the check is not repeated.
 */
public final class UpdateChecker {
    public boolean useCustomView;
    public boolean skipCheck;
    public View customView;
    public AlertDialog dialog;
}
