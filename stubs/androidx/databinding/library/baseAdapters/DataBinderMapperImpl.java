// Stand-in for the data binding runtime's androidx.databinding.library.baseAdapters
// .DataBinderMapperImpl, the mapper of the data binding base adapters library that the app's
// DataBinderMapperImpl lists as its dependency. The data binding runtime is not among this build's
// dependencies, so the part of it the app needs is written here from its callers. It maps no
// layouts, so this mapper adds nothing to its base.
package androidx.databinding.library.baseAdapters;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
