/*
 * Binds a PreferenceCategory to a row's title view, with the category name as its text and the
 * category icon as its left drawable. setItem and invalidateAll raise bits in mDirtyFlags and
 * request a rebind. executeBindings later takes and clears those bits under the lock, reads the
 * item once and writes the name and icon together. The constructor resolves the row's views from
 * the root before any binding runs.
 */
package au.com.selrenor.android.bindings;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import au.com.selrenor.android.BR;
import au.com.selrenor.android.R;
import au.com.selrenor.android.profile.preference2.PreferenceCategory;

public class ProfileItemBindingImpl extends ProfileItemBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * This lists the views found by id rather than by binding tag: panel_bottom fills slot 2 of
     * the three-slot array, and the constructor casts that slot to the divider.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.panel_bottom, 2);
    }
    // views
    private final LinearLayout panel;

    public ProfileItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ProfileItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (AppCompatTextView) bindings[1]
            , (View) bindings[2]
            );
        // Clearing the tags used to look up views leaves the title view and panel untagged once
        // they are resolved.
        this.titleView.setTag(null);
        this.panel = (LinearLayout) bindings[0];
        this.panel.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0x2 stands for a full refresh, so the next executeBindings rewrites the title
            // even if no item was ever set; it also replaces the all-ones start value during
            // construction.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.item == variableId) {
            setItem((PreferenceCategory) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are watched, so a field change never triggers a rebind.
        return false;
    }

    @Override
    public void setItem(PreferenceCategory Item) {
        this.mItem = Item;
        synchronized(this) {
            // The item is stored before the bit is raised, and or-ing keeps any pending
            // full-refresh bit.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing under the lock means a setItem that arrives during this pass raises a new
            // bit and schedules another pass.
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        int itemIcon = 0;
        PreferenceCategory item = mItem;
        Drawable titleViewCompatDrawableLeftAttrResource = null;
        java.lang.String itemName = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null item the name stays null and the icon stays 0, so the title text is
                // cleared and no drawable is shown.
                if (item != null) {
                    // read item.name
                    itemName = item.getCateName()
;
                    // read item.icon
                    itemIcon = item.getCateIcon()
;
                }


                // Icon 0 names no drawable, so the title shows none.
                titleViewCompatDrawableLeftAttrResource = itemIcon == 0 ? null : getRoot().getContext().getDrawable(itemIcon);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setDrawableLeft(this.titleView, titleViewCompatDrawableLeftAttrResource);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, itemName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): null
    flag mapping end*/
}
