/*
 * Builds a main-looper Handler whose callback claims only what-0 messages, reading obj as a Token
 * and checking it under lock; other codes return false. flush only acquires and releases that same
 * lock, so it waits out any check in progress.
 */
package app.mainthread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class MainHandler {
  public static MainHandler instance = null;
  public final Object lock = new Object();

  public static final class Token {
  }

  public MainHandler() {
    new Handler(
        Looper.getMainLooper(),
        new Handler.Callback() {
          @Override
          public boolean handleMessage(Message msg) {
            if (msg.what != 0) {
              return false;
            }
            Token token = (Token) msg.obj;
            synchronized (MainHandler.this.lock) {
              if (token == null) {
                throw null;
              }
            }
            return true;
          }
        });
  }

  public final void flush() {
    synchronized (lock) {
      return;
    }
  }
}
