// Stand-in for the clock interface of Google's data transport runtime (not a dependency here);
// only unused code in app.core.AppHelpers implements it.
package time;

public interface Clock {
    long now();
}
