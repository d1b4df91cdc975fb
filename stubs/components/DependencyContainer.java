// Stand-in for the component container of the Firebase component runtime (not served here);
// only unused code in app.core.AppHelpers names it.
package components;

public interface DependencyContainer {
}
