/*
 * An RxJava Consumer of Throwable that forwards the error to the ProgressListener held as target.
 */
package app.nav;

import io.reactivex.functions.Consumer;
import listener.ProgressListener;

/**
 * Kind 3: hands an error of the intro request to the startup listener.
 */
public final class IntroErrorConsumer implements Consumer<Throwable> {
    public final Object target;
    public final int kind;

    public IntroErrorConsumer(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void accept(Throwable error) {
        // With a null target, the error is dropped here instead of being passed on.
        if (target != null) {
            ((ProgressListener) target).onError(error);
        }
    }
}
