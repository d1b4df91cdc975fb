// Stand-in for a data-binding runtime type that could not be identified (the runtime is not
// served); only the unused app.json.JsonParser names it.
package androidx.databinding;

public class b_2 {
}
