// Stand-in for AndroidX data binding's DataBindingComponent, which no registry serves here.
// Data binding generates this interface with one getter per binding-adapter class that needs an
// instance; this app's bindings use none, so it declares no getters.
package androidx.databinding;

public interface DataBindingComponent {
}
