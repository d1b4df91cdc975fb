package l1;

import io.reactivex.functions.Consumer;
import listener.ProgressListener;

/**
 * Kind 3: hands an error of the intro request to the startup listener.
 */
public final class i_2 implements Consumer<Throwable> {
    public final Object target;
    public final int kind;

    public i_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void accept(Throwable error) {
        if (target != null) {
            ((ProgressListener) target).onError(error);
        }
    }
}
