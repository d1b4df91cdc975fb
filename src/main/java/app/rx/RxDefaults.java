/*
 * Holds one shared Consumer that ignores every value it receives and names itself in toString, for
 * Rx callbacks that need no work.
 */
package app.rx;

import io.reactivex.functions.Consumer;

public final class RxDefaults {

    public static final EmptyConsumer EMPTY_CONSUMER = new EmptyConsumer();

    public static final class EmptyConsumer implements Consumer<Object> {

        @Override
        public final void accept(Object t) {
        }

        @Override
        public final String toString() {
            return "EmptyConsumer";
        }
    }
}
