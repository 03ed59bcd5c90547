/*
 * Binds a PreferenceContent to a toggle row: the title and subtitle text, the switch's checked
 * state and the subtitle's visibility. setItem and invalidateAll raise bits in mDirtyFlags and
 * request a rebind. executeBindings then takes and clears the bits under the lock, reads the item
 * once into locals and writes all four values together. The constructor resolves five views from
 * the root, four by binding tag and the divider by id.
 */
package au.com.selrenor.android.bindings;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import au.com.selrenor.android.BR;
import au.com.selrenor.android.R;
import au.com.selrenor.android.profile.preference2.PreferenceContent;

public class ProfileToggleBindingImpl extends ProfileToggleBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // item_divider fills slot 4 of the five-slot array; slots 0 to 3 hold the container,
        // subtitle, switch and title, which matches the casts in the constructor.
        sViewsWithIds.put(R.id.item_divider, 4);
    }

    public ProfileToggleBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ProfileToggleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (View) bindings[4]
            , (TextView) bindings[3]
            , (SwitchCompat) bindings[2]
            , (TextView) bindings[1]
            , (RelativeLayout) bindings[0]
            );
        // The divider is not untagged here because it was found by id, not by a binding tag.
        this.titleView.setTag(null);
        this.toggle.setTag(null);
        this.subtitleView.setTag(null);
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0x2 forces a full pass, so a new row is bound even before setItem is called.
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
            setItem((PreferenceContent) variable);
        } else {
            variableSet = false;
        }
        // False tells the caller that this binding has no variable with that id; only BR.item is
        // accepted.
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setItem(PreferenceContent Item) {
        this.mItem = Item;
        synchronized(this) {
            // The item is stored before the bit is raised, so any pass that sees the bit also sees
            // the new item.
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
            // Taking and clearing the bits in one locked step lets a concurrent setItem schedule
            // its own later pass instead of being lost.
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        PreferenceContent item = mItem;
        int itemVisibility = 0;
        java.lang.String itemSubtitle = null;
        boolean itemChecked = false;
        java.lang.String itemTitle = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null item leaves visibility at 0 (View.VISIBLE), the switch unchecked and both
                // texts null.
                if (item != null) {
                    // read item.checked
                    itemChecked = item.isChecked()
;
                    // read item.visibility
                    itemVisibility = item.getVisibility()
;
                    // read item.subtitle
                    itemSubtitle = item.getSubtitle()
;
                    // read item.title
                    itemTitle = item.getTitle()
;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, itemTitle);
            // The visibility comes from the subtitle (GONE when it is blank), so it applies to the
            // subtitle; the title and switch keep their layout visibility.
            this.subtitleView.setVisibility(itemVisibility);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.toggle, itemChecked);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleView, itemSubtitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): null
    flag mapping end*/
}
