/*
 * Declares the title view, the divider and the bound PreferenceCategory for a profile category
 * row; a subclass supplies setItem, which stores the item in mItem and schedules a rebind.
 */
package au.com.selrenor.android.bindings;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import au.com.selrenor.android.profile.preference2.PreferenceCategory;

abstract public class ProfileItemBinding extends ViewDataBinding {
  public final AppCompatTextView titleView;

  public final View divider;

  /**
   * Only a subclass's setItem writes this field; it stays null until an item is set, and getItem
   * returns it as it is.
   */
  protected PreferenceCategory mItem;

  protected ProfileItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView titleView, View divider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleView = titleView;
    this.divider = divider;
  }

  public abstract void setItem(PreferenceCategory item);

  public PreferenceCategory getItem() {
    return mItem;
  }
}
