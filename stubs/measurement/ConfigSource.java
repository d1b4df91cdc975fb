// Stand-in for an internal interface of the Google Analytics SDK (not served); only unused code
// in app.core.AppHelpers names it.
package measurement;

public interface ConfigSource {
    Object fetchConfig();
}
