/*
 * Adapts a Play services Task completion to a Kotlin one-argument function, choosing what to pass
 * by kind.
 */
package push;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kotlin.jvm.functions.Function1;

/**
 * Hands a finished task to a Kotlin function: kind 0 passes the result of a successful task (the
 * push token), any other kind passes whether the task succeeded.
 */
public final class LambdaCompleteListener implements OnCompleteListener {
    public final Function1 callback;
    public final int kind;

    public LambdaCompleteListener(Function1 callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onComplete(@NonNull Task task) {
        // Non-zero kinds always call back, with true or false. Kind 0 calls back only on success,
        // so a failed token fetch invokes nothing.
        if (kind != 0) {
            callback.invoke(task.isSuccessful());
        } else if (task.isSuccessful()) {
            // getResult is read only after isSuccessful, because on a failed task it throws.
            callback.invoke(task.getResult());
        }
    }
}
