/*
 * Provides a shared monitor. synchronizeLock waits until no other thread holds lock, then returns
 * at once.
 */
package app.webview;

import android.annotation.SuppressLint;

@SuppressLint("DefaultLocale")
public final class LockUtil {
    public static final Object lock = new Object();

    public static void synchronizeLock() {
        synchronized (lock) {
        }
    }
}
