/*
 * Adapts the startup flow to an RxJava Cancellable, so cancelling the source that registered it
 * calls the flow's cancelRequest.
 */
package app.nav;

import io.reactivex.functions.Cancellable;

public final class CancelAction implements Cancellable {
    public final StartupFlow presenter;

    @Override
    public final void cancel() {
        StartupFlow presenterObj = this.presenter;
        presenterObj.cancelRequest();
    }

    public CancelAction(StartupFlow presenter) {
        super();
        this.presenter = presenter;
    }
}
