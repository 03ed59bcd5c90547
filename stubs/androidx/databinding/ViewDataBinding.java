// Stand-in for the Android data-binding runtime's androidx.databinding.ViewDataBinding
// (databinding-runtime is not served by any registry). Base of the app's hand-written bindings
// (bindings/*): it holds the root view, finds the bound views (mapBindings), marks the root with
// its binding (setRootTag, read by DataBindingUtil.getBinding) and schedules rebinds:
// requestRebind() posts one executePendingBindings() to the main looper, which runs
// executeBindings() when hasPendingBindings(). The dirty flags live in the subclasses. There are no
// observable fields or property observers here.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding {

    /**
     * Key of the view tag under which a root view keeps its binding. Keyed tags need an id outside
     * the framework's packages; no resource of the app or its libraries uses package 0x7e.
     */
    static final int BINDING_TAG_KEY = 0x7e0d0b01;

    private final View mRoot;
    private boolean mPendingRebind;
    private boolean mIsExecutingPendingBindings;

    private final Runnable mRebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                mPendingRebind = false;
            }
            executePendingBindings();
        }
    };

    /**
     * bindingComponent and localFieldCount are accepted for the generated-style subclasses; this
     * stand-in uses neither (it has no binding-component adapters and no observable fields).
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
    }

    /** Layouts pulled in with <include> inside a bound layout. This stand-in supports none: pass null. */
    protected static class IncludedLayouts {
        private IncludedLayouts() {
        }
    }

    public View getRoot() {
        return mRoot;
    }

    /** Marks every binding as dirty and schedules a rebind. */
    public abstract void invalidateAll();

    /** True when some bound value changed and executeBindings has not yet run for it. */
    public abstract boolean hasPendingBindings();

    /** Sets the variable with the given id; false if this binding has no such variable. */
    public abstract boolean setVariable(int variableId, Object value);

    /** Reports a change of an observed field; true if it needs a rebind. Nothing calls it here. */
    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    /** Writes the dirty values to the views. */
    protected abstract void executeBindings();

    /** Runs the pending bindings now, on the calling thread. */
    public void executePendingBindings() {
        if (mIsExecutingPendingBindings) {
            // Called from inside executeBindings: do it after this pass instead.
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) {
            return;
        }
        mIsExecutingPendingBindings = true;
        try {
            executeBindings();
        } finally {
            mIsExecutingPendingBindings = false;
        }
    }

    /** Posts one executePendingBindings() to the main looper; more calls before it runs add none. */
    protected void requestRebind() {
        synchronized (this) {
            if (mPendingRebind) {
                return;
            }
            mPendingRebind = true;
        }
        // The library schedules this with Choreographer frame callbacks (API 16 and up) and holds
        // it while its LifecycleOwner is not started; this stub always posts to a main-looper
        // Handler.
        new Handler(Looper.getMainLooper()).post(mRebindRunnable);
    }

    /**
     * Property observers cannot register with this stand-in, so there is nobody to notify; the
     * rebind itself is requested by the caller.
     */
    public void notifyPropertyChanged(int fieldId) {
    }

    /** Keeps this binding on its root view, where DataBindingUtil.getBinding finds it. */
    protected void setRootTag(View view) {
        // The library keys this tag with its own R.id.dataBinding resource; this stub uses
        // BINDING_TAG_KEY instead.
        view.setTag(BINDING_TAG_KEY, this);
    }

    static ViewDataBinding getBinding(View view) {
        if (view == null) {
            return null;
        }
        Object tag = view.getTag(BINDING_TAG_KEY);
        return tag instanceof ViewDataBinding ? (ViewDataBinding) tag : null;
    }

    /**
     * Collects the bound views of the layout under root into an array of numBindings slots.
     * A view goes to slot N when its tag is a String "binding_N", or "layout/<name>_N" (the root),
     * or when its id is a key of viewsWithIds (value N). A tagged slot is not overwritten by an id.
     * includes must be null.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root,
            int numBindings, IncludedLayouts includes, SparseIntArray viewsWithIds) {
        if (includes != null) {
            throw new UnsupportedOperationException("included layouts are not supported by this stand-in");
        }
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds) {
        int index = indexFromTag(view.getTag());
        boolean tagged = index >= 0;
        if (!tagged && viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && index < bindings.length && (tagged || bindings[index] == null)) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds);
            }
        }
    }

    private static int indexFromTag(Object tag) {
        if (!(tag instanceof String)) {
            return -1;
        }
        String text = (String) tag;
        if (!text.startsWith("binding_") && !text.startsWith("layout/")) {
            return -1;
        }
        int underscore = text.lastIndexOf('_');
        try {
            return Integer.parseInt(text.substring(underscore + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
