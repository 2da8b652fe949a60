// Stand-in for AndroidX data binding's ViewDataBinding, which no registry serves here.
package androidx.databinding;

import android.view.View;

/** Base of the generated binding classes: holds the component and the root view of the layout. */
public abstract class ViewDataBinding {

    protected final DataBindingComponent mBindingComponent;
    private final View mRoot;

    // localFieldCount counts the observable fields a binding watches; this stand-in watches none
    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        mBindingComponent = bindingComponent;
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }
}
