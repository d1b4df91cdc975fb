/*
 * An RxJava Consumer that forwards each emitted value to the target listener's onResult, which by
 * default reaches onStatus.
 */
package app.nav;

import io.reactivex.functions.Consumer;
import listener.ProgressListener;

/**
 * Kind 3: hands each value the intro request emits to the startup listener as a status.
 */
public final class IntroResultConsumer implements Consumer<Object> {
    public final Object target;
    public final int kind;

    public IntroResultConsumer(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void accept(Object value) {
        // The call goes through the raw ProgressListener type, hence the unchecked suppression. A
        // null target drops the value.
        if (target != null) {
            ((ProgressListener) target).onResult(value);
        }
    }
}
