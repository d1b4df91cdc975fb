/*
 * An Exception carrying one ErrorInfo. Its message is the constant's name, for example
 * INTRO_FAILURE, and the numeric code is kept separately.
 */
package app.nav;

/**
 * A failed intro request; the code of its ErrorInfo is shown in the network error dialog.
 */
public final class ApiException extends Exception {

    public enum ErrorInfo {
        INTRO_FAILURE(1001),
        INTRO_RESPONSE_NO_BODY(1002);

        /**
         * Either 1001 or 1002, fixed per constant.
         */
        public final int code;

        ErrorInfo(int code) {
            this.code = code;
        }
    }

    public final ErrorInfo errorInfo;

    public ApiException(ErrorInfo errorInfo) {
        super(errorInfo.name());
        this.errorInfo = errorInfo;
    }
}
