// Stand-in for the data binding runtime's androidx.databinding.DataBinderMapper, in its smallest
// working form: the base that the app's generated DataBinderMapperImpl extends. The data binding
// runtime is not among this build's dependencies, so the part of it the app needs is written here
// from its callers.
package androidx.databinding;

import java.util.Collections;
import java.util.List;

/**
 * Maps layouts to their binding classes. A mapper may depend on the mappers of other modules;
 * by default it has none.
 */
public abstract class DataBinderMapper {

    /**
     * The library class also declares abstract binding lookups such as getDataBinder; this stub
     * has none of them.
     */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
