package app.core;

import com.google.android.gms.common.internal.Preconditions;

public class ValidationException extends Exception {

  /**
   * Creates a ValidationException with the specified detail message.
   *
   * @param detailMessage the detail message for this exception. Must not be empty.
   */
  public ValidationException(String detailMessage) {
    super(detailMessage);
    // Runs after super, which must come first; an empty message still throws from the constructor.
    Preconditions.checkNotEmpty(detailMessage, "Detail message must not be empty");
  }

  @Deprecated
  public ValidationException() {
    super();
  }
}
