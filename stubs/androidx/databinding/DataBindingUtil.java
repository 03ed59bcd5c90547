// Stand-in for the Android data-binding runtime's androidx.databinding.DataBindingUtil
// (databinding-runtime is not served by any registry). The real library finds a layout's binding
// class through a generated DataBinderMapperImpl; here the app registers, per layout id, a factory
// that makes its binding from the inflated root view (register). inflate() inflates the layout and
// calls that factory; getBinding() returns the binding kept on a root view (ViewDataBinding.setRootTag).
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public final class DataBindingUtil {

    /** Makes the binding of one layout from its inflated root view. */
    public interface BindingFactory {
        ViewDataBinding create(View root);
    }

    private static final Map<Integer, BindingFactory> factories = new HashMap<>();

    private DataBindingUtil() {
    }

    /** Registers (or replaces) the binding factory for a layout id. */
    public static void register(int layoutId, BindingFactory factory) {
        // The library has no register or unregister; its DataBindingUtil finds a layout's binding
        // class through the generated DataBinderMapper, while this stub binds only layouts
        // registered here.
        synchronized (factories) {
            factories.put(layoutId, factory);
        }
    }

    /** Removes the factory for a layout id, if any. */
    public static void unregister(int layoutId) {
        synchronized (factories) {
            factories.remove(layoutId);
        }
    }

    /**
     * Inflates layoutId and returns the binding the registered factory makes for its root.
     * With attachToParent, the root is the view the inflation added last to parent.
     *
     * @throws IllegalArgumentException when no factory is registered for layoutId
     */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent) {
        BindingFactory factory;
        synchronized (factories) {
            factory = factories.get(layoutId);
        }
        if (factory == null) {
            throw new IllegalArgumentException("no binding registered for layout id 0x"
                    + Integer.toHexString(layoutId) + " (DataBindingUtil.register)");
        }
        View inflated = inflater.inflate(layoutId, parent, attachToParent);
        View root = inflated;
        if (attachToParent && parent != null && inflated == parent) {
            root = parent.getChildAt(parent.getChildCount() - 1);
        }
        ViewDataBinding binding = factory.create(root);
        if (ViewDataBinding.getBinding(root) == null) {
            binding.setRootTag(root);
        }
        return (T) binding;
    }

    /** The binding whose root is view, or null if view is not a binding's root. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T getBinding(View view) {
        return (T) ViewDataBinding.getBinding(view);
    }
}
