package app.util;

/**
 * 취소 가능 작업을 인터페이스로 정의해둔 것.
 */
public interface Cancellable {
	/**
	 * Stops the task; returns nothing, so callers cannot learn the outcome.
	 */
	void cancel();
}
