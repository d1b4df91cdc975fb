// Stand-in for the provider interface of the Firebase component runtime (not served here); only
// the unused app.core.ClientFactory implements it.
package inject;

public interface ValueProvider {
    Object get();
}
