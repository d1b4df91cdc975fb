/*
 * Shares UrlRouter.SCHEMES by reference; the array is not copied, so both names see the same
 * elements.
 */
package app.logging;

import app.nav.UrlRouter;

/**
 * Holds the schemes that mark a launch as a deep link.
 */
public final class Logger {
    public final String[] schemes = UrlRouter.SCHEMES;
}
