/*
 * Holds the setup shared by the home screen's horizontal card adapters. The constructor works out
 * panel width, panel height, item spacing and a side margin from the screen width once, and also
 * reads the app's last location. Subclasses size their cards from these fields and call
 * applyItemMargins so the last card gets a trailing gap. replaceItems refills the raw items list
 * in place, and each subclass casts its elements to its own model type.
 */
package au.com.selrenor.android.home;

import android.content.Context;
import android.location.Location;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import au.com.selrenor.android.App;
import au.com.selrenor.android.R;
import au.com.selrenor.android.config.AppThresholds;
import au.com.selrenor.android.util.ScreenUtils;

import java.util.ArrayList;

public abstract class BaseHomeAdapter<VH extends RecyclerView.ViewHolder>
    extends RecyclerView.Adapter<VH> {

  Context context;
  ArrayList items;
  float cardRatio = 11.6f;

  int itemSpacing;
  int extraPadding;
  int panelMargin;
  int panelWidth;
  int panelHeight;

  double searchRadius;
  public Location location;

  BaseHomeAdapter(Context context) {

    this.context = context;

    extraPadding = ScreenUtils.dpToPx(context.getResources().getInteger(R.integer.home_merchant_panel_extra));

    panelWidth = ScreenUtils.getScaledWidth(0, AppThresholds.INSTANCE.getHighRatio());
    panelHeight = ScreenUtils.getScaledWidth(0, AppThresholds.INSTANCE.getLowRatio());

    // Half the difference between the scale-1 width (given extraPadding) and panelWidth.
    // HomeAdapter passes this value to GravityPagerSnapHelper as its snap offset.
    panelMargin = (ScreenUtils.getScaledWidth(extraPadding, 1) - panelWidth) / 2;
    // Each card's stride is one panel plus the extra padding, so neighbouring cards keep that gap
    // between them.
    itemSpacing = panelWidth + extraPadding;

    location = App.getInstance().getLastLocation();
    searchRadius = App.getInstance().getOrientation();
  }

  /**
   * Both branches set all four margins, because holders are recycled. A holder that was once last
   * would otherwise keep its trailing margin when it is reused in the middle of the row.
   */
  public void applyItemMargins(RecyclerView.LayoutParams params, View itemView, boolean isLast) {

    if (isLast) {

      params.setMargins(0, 0, extraPadding, 0);
    } else {

      params.setMargins(0, 0, 0, 0);
    }

    itemView.setLayoutParams(params);
  }

  /**
   * Keeps the same list instance and copies the given elements into it. Null or empty input leaves
   * an empty, non-null list, so later get and size calls still work.
   */
  public void replaceItems(ArrayList items) {

    if (this.items == null) {

      this.items = new ArrayList();
    } else {

      this.items.clear();
    }

    if (items != null && items.size() > 0) {

      this.items.addAll(items);
    }
  }
}
