// Stand-in for the Android data-binding runtime's androidx.databinding.DataBindingComponent
// (databinding-runtime is not served by any registry). The app's bindings only pass it along;
// this stand-in's binding adapters are static, so the interface has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
