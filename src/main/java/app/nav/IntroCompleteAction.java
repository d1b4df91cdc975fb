/*
 * An RxJava Action that forwards completion to the ProgressListener held as target.
 */
package app.nav;

import io.reactivex.functions.Action;
import listener.ProgressListener;

/**
 * Kind 7: the intro request's completion, passed to the startup listener's completion.
 */
public final class IntroCompleteAction implements Action {
    public final Object target;
    public final int kind;

    public IntroCompleteAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // With a null target, completion does nothing. A target that is not a listener makes the
        // cast throw ClassCastException.
        if (target != null) {
            ((ProgressListener) target).onComplete();
        }
    }
}
