package app.nav;

/**
 * Callback with one method for cancellation and one for completion.
 */
public interface CompletionListener {

	// region Callbacks
	void onCancel();
	void onComplete();
	// endregion

}
