/*
 * Declares the views of a profile toggle row (divider, title, switch, subtitle and container) and
 * the bound PreferenceContent; a subclass supplies setItem, which stores the item in mItem and
 * requests a rebind.
 */
package au.com.selrenor.android.bindings;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;

import au.com.selrenor.android.profile.preference2.PreferenceContent;

abstract public class ProfileToggleBinding extends ViewDataBinding {
  public final View divider;

  public final TextView titleView;

  public final SwitchCompat toggle;

  public final TextView subtitleView;

  public final RelativeLayout container;

  /**
   * This stays null until setItem runs, and getItem returns whatever was last set, including null.
   */
  protected PreferenceContent mItem;

  protected ProfileToggleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View divider, TextView titleView, SwitchCompat toggle, TextView subtitleView,
      RelativeLayout container) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
    this.titleView = titleView;
    this.toggle = toggle;
    this.subtitleView = subtitleView;
    this.container = container;
  }

  public abstract void setItem(PreferenceContent item);

  public PreferenceContent getItem() {
    return mItem;
  }
}
