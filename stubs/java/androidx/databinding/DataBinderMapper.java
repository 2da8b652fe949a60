// Stand-in for AndroidX data binding's DataBinderMapper, which no registry serves here.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/** Maps a layout resource id to the generated binding class for it. */
public abstract class DataBinderMapper {

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId);

    /** The mappers of the modules this one depends on; a mapper without dependencies has none. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
