// Stand-in for the component factory of the Firebase component runtime (not served here); only
// unused code in app.core.AppHelpers implements it.
package components;

public interface InstanceFactory {
    Object create(DependencyContainer container);
}
