/*
 * A stateless mapping. Branch value 2 is never returned.
 */
package app.util;

/**
 * Maps AppWebClient.classifyUrl codes to routing branches: a main page (1) switches tab (0), a sub
 * page (2) opens the sub screen (1), a new-window (3) or outside (4) URL opens the browser (3), and
 * another scheme (5) goes to an external app (4). Any other code, -1, leaves the URL to the web
 * view.
 */
public final class UrlKind {

    public static int fromCode(int code) {
        switch (code) {
            case 1:
                return 0;
            case 2:
                return 1;
            // Codes 3 and 4 fall through to the same return: fromCode(4) gives 3.
            case 3:
            case 4:
                return 3;
            case 5:
                return 4;
            default:
                return -1;
        }
    }
}
