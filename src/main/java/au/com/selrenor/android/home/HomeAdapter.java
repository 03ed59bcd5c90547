/*
 * Drives the vertical home feed. Each Section's titleResId is also its view type, so
 * onCreateViewHolder picks a layout by it and onBindViewHolder dispatches on it to one bind method
 * per section kind. Banner rows (voucher, feedback, refer, suggestion) are filled from remote
 * config and tagged for clicks. Row sections get a horizontal child adapter, a layout manager and
 * a GravityPagerSnapHelper anchored at panelMargin. The child adapters are kept in fields, so the
 * bind* methods can later swap their lists and dispatch DiffUtil results, and setSearchRadius can
 * reload them. All banner and "all" clicks go through onClick to one HomeActionListener, and the
 * view's tag tells it where the click came from.
 */
package au.com.selrenor.android.home;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DiffUtil;

import au.com.selrenor.android.BaseActivity;
import au.com.selrenor.android.R;
import au.com.selrenor.android.model.Cuisine;
import au.com.selrenor.android.model.EditorialList;
import au.com.selrenor.android.model.ImageSize;
import au.com.selrenor.android.model.Section;
import au.com.selrenor.android.home.sort.DistanceComparator;
import au.com.selrenor.android.home.sort.MerchantDateComparator;
import au.com.selrenor.android.home.sort.ScoreComparator;
import au.com.selrenor.android.merchant.detail.model.Merchant;
import au.com.selrenor.android.util.ContentCardUtils;
import au.com.selrenor.android.promo2.HomeBannerConfig;
import au.com.selrenor.android.promo2.PromoRemoteConfig;
import au.com.selrenor.android.promo2.ReferralBannerConfig;
import au.com.selrenor.android.gravitysnap.GravityPagerSnapHelper;
import au.com.selrenor.android.widget.GlideProvider;
import au.com.selrenor.android.widget.HomeLinearLayoutManager;
import au.com.selrenor.android.widget.SelrenorRatingBar;
import au.com.selrenor.android.widget.NetworkImageView;

import java.util.ArrayList;

public class HomeAdapter extends BaseHomeAdapter<HomeAdapter.HomeViewHolder>
    implements View.OnClickListener {

  /**
   * Set by reference through setItems. This adapter never copies the list and never notifies on
   * its own.
   */
  private ArrayList<Section> sections;
  private HomeActionListener listener;
  /**
   * Replaced each time the matching row is bound, so it always points at the adapter that the last
   * bind attached.
   */
  private CollectionAdapter collectionAdapter;
  private CuisineAdapter cuisineAdapter;
  private HomeMerchantAdapter defaultMerchantAdapter;
  private HomeMerchantAdapter newMerchantAdapter;
  private HomeMerchantAdapter pledgeAdapter;
  private HomeMerchantAdapter nearbyAdapter;

  private LocationManager locationManager;

  /**
   * Read once, when the adapter is constructed. A campaign that changes later only takes effect on
   * a new adapter.
   */
  private boolean compactLayout = PromoRemoteConfig.Companion.isCampaignActive();

  public HomeAdapter(Context context) {
    super(context);
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  /**
   * Does not call any notify method, so the caller must refresh the feed after swapping the list.
   */
  public void setItems(ArrayList<Section> items) {
    this.sections = items;
  }

  @Override public int getItemCount() {
    return sections == null ? 0 : sections.size();
  }

  /**
   * Because the view type is the string resource id, two sections with the same title share
   * holders of one layout.
   */
  @Override public int getItemViewType(int position) {
    return sections.get(position).titleResId;
  }

  @Override public void onBindViewHolder(final HomeViewHolder holder, int position) {
    final Section section = sections.get(position);

    final int titleResId = getItemViewType(position);

    // The specific banner and row ids are checked first. Any other title is then matched by its
    // string text against known content-card types, and whatever is left becomes a merchant row.
    if (titleResId == R.string.home_foodollars) {

      bindVoucher(holder);
    } else if (titleResId == R.string.home_feedback) {

      bindFeedback(holder);
    } else if (titleResId == R.string.home_refer_5) {

      bindRefer(section, holder);
    } else if (titleResId == R.string.home_suggest_merchant_9) {

      bindSuggestion(section, holder);
    } else if (titleResId == R.string.home_nearby_4) {

      bindNearby(holder, section);
    } else if (titleResId == R.string.home_cuisine_2) {

      bindCuisineSection(holder, section);
    } else if (ContentCardUtils.Companion.isKnownType(context.getString(titleResId), null)) {

      bindHorizontalList(holder, section);
    } else {

      bindMerchantSection(holder, section);
    }
  }

  private void bindHorizontalList(HomeViewHolder holder, Section section) {
    bindSectionHeader(holder, section, true);

    // An empty content section gets no new child adapter. bindSectionHeader has already hidden the
    // list in that case.
    if (!section.isEmpty()) {

      ContentCardsAdapter contentCardsAdapter = new ContentCardsAdapter(context);
      // The section's sortWeight is reused here as the card ratio.
      contentCardsAdapter.setRatio(section.sortWeight);
      contentCardsAdapter.replaceItems(section.items);

      holder.listView.setAdapter(contentCardsAdapter);
      // A new snap helper is created on every bind, aligned to the start with panelMargin.
      new GravityPagerSnapHelper(this.panelMargin, Gravity.START).attachToRecyclerView(
          holder.listView);
    }
  }

  private void bindCuisineSection(HomeViewHolder holder, Section section) {
    bindSectionHeader(holder, section, false);

    // Created even when the section is empty, and stored so bindCuisines can update this same row
    // later.
    cuisineAdapter = new CuisineAdapter(context, false);
    cuisineAdapter.replaceItems(section.items);
    holder.listView.setAdapter(cuisineAdapter);
    new GravityPagerSnapHelper(this.panelMargin, Gravity.START).attachToRecyclerView(holder.listView);
  }

  private void bindFeedback(HomeViewHolder holder) {
    // Tags the whole view with the feedback title id so the listener can recognise it. The rating
    // is stored separately, under that same id used as a key.
    holder.itemView.setTag(R.string.home_feedback);

    SelrenorRatingBar ratingBar = holder.itemView.findViewById(R.id.feedback_rating);
    // A rating change is turned into a click, so the listener receives the view with its keyed
    // rating tag set.
    ratingBar.setOnRatingChangeListener(rating -> {
      holder.itemView.setTag(R.string.home_feedback, rating);
      holder.itemView.performClick();
    });
    holder.itemView.setOnClickListener(this);
  }

  private void bindVoucher(HomeViewHolder holder) {
    // The text, colours, images and background all come from HomeBannerConfig.
    HomeBannerConfig.Companion config = HomeBannerConfig.Companion;

    int textColor = config.getTextColor();
    ((TextView) holder.itemView.findViewById(R.id.voucher_entry_title)).setTextColor(textColor);
    ((TextView) holder.itemView.findViewById(R.id.voucher_entry_content)).setTextColor(textColor);
    ((TextView) holder.itemView.findViewById(R.id.voucher_entry_title)).setText(config.getTitle());
    ((TextView) holder.itemView.findViewById(R.id.voucher_entry_content)).setText(
        config.getDescription());

    int buttonTextColor = config.getButtonTextColor();
    ((TextView) holder.itemView.findViewById(R.id.btn_action)).setTextColor(buttonTextColor);
    ((TextView) holder.itemView.findViewById(R.id.btn_action)).setText(config.getButtonText());
    int buttonColor = config.getButtonColor();
    holder.itemView.findViewById(R.id.btn_action)
        .setBackgroundTintList(ColorStateList.valueOf(buttonColor));

    String iconUrl = config.getImageUrl();
    ((NetworkImageView)holder.itemView.findViewById(R.id.voucher_entry_icon)).setImageUrlWithDefault(iconUrl, R.drawable.ic_package_noodle);
    // The icon is hidden only when its URL is empty and the compact layout is active. For example,
    // an empty URL with compactLayout false still shows the ic_package_noodle default.
    holder.itemView.findViewById(R.id.voucher_entry_icon).setVisibility(TextUtils.isEmpty(iconUrl) &&compactLayout ? View.GONE : View.VISIBLE);
    String middleIconUrl = config.getMiddleImageUrl();
    ((NetworkImageView)holder.itemView.findViewById(R.id.foodollars_middle_icon)).setImageUrlWithDefault(middleIconUrl, 0);
    // The middle icon has no default drawable and is shown only when a URL is present.
    holder.itemView.findViewById(R.id.foodollars_middle_icon).setVisibility(!TextUtils.isEmpty(middleIconUrl) ? View.VISIBLE : View.GONE);

    String backgroundUrl = config.getBackgroundUrl();
    // With no background URL the panel gets a solid colour. Otherwise the panel becomes
    // transparent, and Glide loads the image into banner_bg behind it, showing list_banner_cover
    // while loading and on error.
    if (TextUtils.isEmpty(backgroundUrl)) {

      holder.itemView.findViewById(R.id.panel_entry).setBackgroundColor(config.getBackgroundColor());
    } else {

      holder.itemView.findViewById(R.id.panel_entry).setBackgroundColor(Color.TRANSPARENT);
      ImageView bannerView = holder.itemView.findViewById(R.id.banner_bg);
      GlideProvider.getRequestManager(context)
          .load(backgroundUrl)
          .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
          .placeholder(R.drawable.list_banner_cover)
          .error(R.drawable.list_banner_cover)
          .into(bannerView);
    }

    holder.itemView.setTag(R.string.home_foodollars);
    holder.itemView.setOnClickListener(this);
  }

  private void bindMerchantSection(HomeViewHolder holder, Section section) {
    bindSectionHeader(holder, section, false);

    final int titleResId = section.titleResId;
    // Collections are shown in their given order. Every other merchant row is sorted by the
    // section's own comparator.
    if (titleResId == R.string.home_collection) {

      collectionAdapter = new CollectionAdapter(context);
      collectionAdapter.replaceItems(section.items);
      holder.listView.setAdapter(collectionAdapter);
    } else if (titleResId == R.string.home_new_7) {

      newMerchantAdapter = new HomeMerchantAdapter(context);
      newMerchantAdapter.replaceItems(section.items);
      newMerchantAdapter.sortMerchants(section.comparator);
      holder.listView.setAdapter(newMerchantAdapter);
    } else if (titleResId == R.string.home_pledge_partners_10) {
      pledgeAdapter = new HomeMerchantAdapter(context);
      pledgeAdapter.replaceItems(section.items);
      pledgeAdapter.sortMerchants(section.comparator);
      holder.listView.setAdapter(pledgeAdapter);
    } else {

      defaultMerchantAdapter = new HomeMerchantAdapter(context);
      defaultMerchantAdapter.replaceItems(section.items);
      defaultMerchantAdapter.sortMerchants(section.comparator);
      holder.listView.setAdapter(defaultMerchantAdapter);
    }

    // Every merchant row variant snaps the same way, so this is attached after whichever adapter
    // was chosen.
    new GravityPagerSnapHelper(this.panelMargin, Gravity.START).attachToRecyclerView(
        holder.listView);
  }

  private void bindNearby(HomeViewHolder holder, Section section) {

    // The title is set here directly, because the no-location branch skips bindSectionHeader.
    holder.titleView.setText(section.getTitleKey());
    // The cast is valid because the nearby view type always inflates a LocationViewHolder. This
    // branch also needs context to be a BaseActivity.
    if (this.location == null) {

      LocationViewHolder locationViewHolder = (LocationViewHolder) holder;
      locationViewHolder.locationPanel.setVisibility(View.VISIBLE);

      final boolean enabled = ((BaseActivity) context).isLocationPermissionGranted();
      // With permission granted and GPS on, the panel becomes INVISIBLE rather than GONE, so it
      // keeps its space while waiting for a fix.
      if (enabled
          && locationManager != null
          && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

        locationViewHolder.locationPanel.setVisibility(View.INVISIBLE);
      }

      locationViewHolder.locationSettings.setOnClickListener(new View.OnClickListener() {

        @Override public void onClick(View v) {
          // Reports the permission state captured at bind time, not the state at click time.
          listener.onLocationSettingsClick(enabled);
        }
      });
    } else {

      ((LocationViewHolder) holder).locationPanel.setVisibility(View.GONE);
      bindSectionHeader(holder, section, false);
      nearbyAdapter = new HomeMerchantAdapter(context);
      nearbyAdapter.replaceItems(section.items);
      nearbyAdapter.markAwaitingLocation();
      // Rows are ordered by distance from the adapter's current location, which setLocation can
      // update.
      nearbyAdapter.sortMerchants(new DistanceComparator(this.location));
      holder.listView.setAdapter(nearbyAdapter);

      new GravityPagerSnapHelper(this.panelMargin, Gravity.START).attachToRecyclerView(
          holder.listView);
    }
  }

  private void bindRefer(Section section, HomeViewHolder holder) {
    ReferralBannerConfig.Companion config = ReferralBannerConfig.Companion;
    ((TextView) holder.itemView.findViewById(R.id.home_refer_title)).setTextColor(config.getTextColor());
    ((TextView) holder.itemView.findViewById(R.id.home_refer_subtitle)).setTextColor(config.getTextColor());

    // In compact mode the text comes from remote config. Otherwise the string resources are
    // formatted with the referrer credit text.
    if(compactLayout) {
      ((TextView) holder.itemView.findViewById(R.id.home_refer_title)).setText(config.getTitle());
      ((TextView) holder.itemView.findViewById(R.id.home_refer_subtitle)).setText(config.getDescription());
    } else {
      ((TextView) holder.itemView.findViewById(R.id.home_refer_title))
              .setText(context.getString(R.string.home_refer_title, ImageSize.current()
                      .getReferrerCreditText()));
      ((TextView) holder.itemView.findViewById(R.id.home_refer_subtitle))
              .setText(context.getString(R.string.home_refer_content, ImageSize.current()
                      .getReferrerCreditText()));
    }

    ((TextView) holder.itemView.findViewById(R.id.btn_action)).setTextColor(config.getButtonTextColor());
    ((TextView) holder.itemView.findViewById(R.id.btn_action)).setText(config.getButtonText());
    holder.itemView.findViewById(R.id.btn_action)
            .setBackgroundTintList(ColorStateList.valueOf(config.getButtonColor()));

    ((NetworkImageView)holder.itemView.findViewById(R.id.iv_bottom)).setImageUrlWithDefault(config.getBottomImageUrl(), R.drawable.ic_pizza);
    // The same rule as the voucher icons: an image hides only when its URL is empty and
    // compactLayout is on, and otherwise it falls back to its drawable.
    holder.itemView.findViewById(R.id.iv_bottom).setVisibility(TextUtils.isEmpty(config.getBottomImageUrl()) && compactLayout ? View.GONE : View.VISIBLE);
    ((NetworkImageView)holder.itemView.findViewById(R.id.iv_middle)).setImageUrlWithDefault(config.getMiddleImageUrl(), R.drawable.ic_taco);
    holder.itemView.findViewById(R.id.iv_middle).setVisibility(TextUtils.isEmpty(config.getMiddleImageUrl()) && compactLayout ? View.GONE : View.VISIBLE);
    ((NetworkImageView)holder.itemView.findViewById(R.id.iv_right)).setImageUrlWithDefault(config.getTopImageUrl(), R.drawable.ic_ice_cream);
    holder.itemView.findViewById(R.id.iv_right).setVisibility(TextUtils.isEmpty(config.getTopImageUrl()) && compactLayout ? View.GONE : View.VISIBLE);

    String backgroundUrl = config.getBackgroundUrl();
    if (TextUtils.isEmpty(backgroundUrl)) {

      holder.itemView.findViewById(R.id.panel_refer).setBackgroundColor(config.getBackgroundColor());
    } else {

      holder.itemView.findViewById(R.id.panel_refer).setBackgroundColor(Color.TRANSPARENT);
      ImageView bannerView = holder.itemView.findViewById(R.id.banner_bg);
      GlideProvider.getRequestManager(context)
          .load(backgroundUrl)
          .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
          .placeholder(R.drawable.list_banner_cover)
          .error(R.drawable.list_banner_cover)
          .into(bannerView);
    }

    // The tag is the section's own title id, which the listener uses to tell which banner was
    // clicked.
    holder.itemView.setTag(section.titleResId);
    holder.itemView.setOnClickListener(this);
  }

  private void bindSuggestion(Section section, HomeViewHolder holder) {

    holder.itemView.setTag(section.titleResId);
    holder.itemView.setOnClickListener(this);
  }

  private void bindSectionHeader(HomeViewHolder holder, Section section, boolean hideAllButton) {

    holder.allButton.setTag(section.titleResId);
    holder.allButton.setOnClickListener(this);

    // Each bind installs a fresh horizontal layout manager. Nested scrolling is turned off so the
    // child row does not join in the vertical feed's nested scrolling.
    holder.listView.setLayoutManager(new HomeLinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false));
    holder.listView.setNestedScrollingEnabled(false);

    // A non-empty label overrides the title resource. This is what a custom section uses.
    boolean customSectionFeature = !TextUtils.isEmpty(section.label);
    if (customSectionFeature) {

      holder.titleView.setText(section.label);
    } else {

      holder.titleView.setText(section.getTitleKey());
    }
    // Without the "all" button the title is only shown when the section has its own label
    holder.titleView.setVisibility(section.isEmpty() || (hideAllButton && !customSectionFeature) ? View.GONE : View.VISIBLE);

    // An empty section collapses its title, list and "all" button all at once.
    holder.listView.setVisibility(section.isEmpty() ? View.GONE : View.VISIBLE);
    holder.allButton.setVisibility(section.isEmpty() || hideAllButton ? View.GONE : View.VISIBLE);
  }

  @Override public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    View itemView;

    // This must mirror the dispatch in onBindViewHolder. Cuisine, content-card and merchant rows
    // all share the normal layout.
    if (viewType == R.string.home_foodollars) {

      itemView = LayoutInflater.from(context).inflate(R.layout.home_banner_voucher, parent, false);
    } else if (viewType == R.string.home_feedback) {

      itemView = LayoutInflater.from(context).inflate(R.layout.home_feedback, parent, false);
    } else if (viewType == R.string.home_refer_5) {

      itemView = LayoutInflater.from(context).inflate(R.layout.home_banner_refer, parent, false);
    } else if (viewType == R.string.home_suggest_merchant_9) {

      itemView = LayoutInflater.from(context).inflate(R.layout.home_banner_suggestion, parent, false);
    } else if (viewType == R.string.home_nearby_4) {

      itemView = LayoutInflater.from(context).inflate(R.layout.home_collection_item_nearby, parent, false);
      // Returns early so the nearby row gets the subclass that bindNearby casts to.
      return new LocationViewHolder(itemView);
    } else {

      itemView = LayoutInflater.from(context).inflate(R.layout.home_collection_item_normal, parent, false);
    }

    return new HomeViewHolder(itemView);
  }

  /**
   * Ignores the click when no listener has been set.
   */
  @Override public void onClick(View v) {

    if (listener != null) {

      listener.onItemClick(v);
    }
  }

  public void setListener(HomeActionListener listener) {
    this.listener = listener;
  }

  /**
   * The banner layouts use only itemView. These fields matter for the row layouts that contain
   * those ids.
   */
  class HomeViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;
    TextView allButton;
    RecyclerView listView;

    HomeViewHolder(View itemView) {
      super(itemView);

      titleView = itemView.findViewById(R.id.home_collection_title);
      allButton = itemView.findViewById(R.id.home_collection_all);
      listView = itemView.findViewById(R.id.home_collection_list);
    }
  }

  class LocationViewHolder extends HomeViewHolder {
    TextView locationSettings;
    View locationPanel;

    LocationViewHolder(View view) {
      super(view);
      this.locationSettings = view.findViewById(R.id.home_merchant_location_settings);
      this.locationPanel = view.findViewById(R.id.panel_location);
    }
  }

  public interface HomeActionListener {

    void onItemClick(View view);

    void onLocationSettingsClick(boolean locationEnabled);
  }

  /**
   * Creates the adapter if the row has not been bound yet. The list is replaced before the
   * precomputed diff is dispatched, so diffResult must describe the change from the old list to
   * collectionList.
   */
  public void bindCollections(DiffUtil.DiffResult diffResult,
      ArrayList<EditorialList> collectionList) {

    if (collectionAdapter == null) {

      collectionAdapter = new CollectionAdapter(context);
    }
    collectionAdapter.replaceItems(collectionList);
    diffResult.dispatchUpdatesTo(collectionAdapter);
  }

  public void bindCuisines(DiffUtil.DiffResult diffResult, ArrayList<Cuisine> cuisineList) {

    if (cuisineAdapter == null) {

      cuisineAdapter = new CuisineAdapter(context, false);
    }
    cuisineAdapter.replaceItems(cuisineList);
    diffResult.dispatchUpdatesTo(cuisineAdapter);
  }

  /**
   * Stores the radius, then reloads each merchant adapter that exists. Collection and cuisine rows
   * are left unchanged.
   */
  public void setSearchRadius(double radius) {
    this.searchRadius = radius;

    if (defaultMerchantAdapter != null) {

      defaultMerchantAdapter.reload(radius);
    }
    if (pledgeAdapter != null) {

      pledgeAdapter.reload(radius);
    }
    if (nearbyAdapter != null) {
      nearbyAdapter.reload(radius);
    }
    if (newMerchantAdapter != null) {
      newMerchantAdapter.reload(radius);
    }
  }

  /**
   * index should be the nearby row's position. Rebinding that row runs bindNearby again and
   * switches it from the location panel to the list once location is non-null.
   */
  public void setLocation(Location location, int index) {
    this.location = location;
    notifyItemChanged(index);
  }

  public void bindNearbyMerchants(DiffUtil.DiffResult diffResult,
      ArrayList<Merchant> nearbyMerchantList) {

    if (nearbyAdapter == null) {
      nearbyAdapter = new HomeMerchantAdapter(context);
    }
    nearbyAdapter.replaceItems(nearbyMerchantList);
    // Nearby and pledge merchants are re-sorted by distance from the current location, new
    // merchants by date and default merchants by score. The list is re-sorted after replaceItems
    // and before the diff is dispatched.
    nearbyAdapter.sortMerchants(new DistanceComparator(this.location));
    diffResult.dispatchUpdatesTo(nearbyAdapter);
  }

  public void bindNewMerchants(DiffUtil.DiffResult diffResult,
      ArrayList<Merchant> newMerchantList) {

    if (newMerchantAdapter == null) {
      newMerchantAdapter = new HomeMerchantAdapter(context);
    }
    newMerchantAdapter.replaceItems(newMerchantList);
    newMerchantAdapter.sortMerchants(new MerchantDateComparator());
    diffResult.dispatchUpdatesTo(newMerchantAdapter);
  }

  public void bindPledgeMerchants(DiffUtil.DiffResult diffResult,
      ArrayList<Merchant> pledgeMerchantList) {

    if (pledgeAdapter == null) {
      pledgeAdapter = new HomeMerchantAdapter(context);
    }
    pledgeAdapter.replaceItems(pledgeMerchantList);
    pledgeAdapter.sortMerchants(new DistanceComparator(this.location));
    diffResult.dispatchUpdatesTo(pledgeAdapter);
  }

  public void bindDefaultMerchants(DiffUtil.DiffResult diffResult,
      ArrayList<Merchant> defaultMerchantList) {

    if (defaultMerchantAdapter == null) {
      defaultMerchantAdapter = new HomeMerchantAdapter(context);
    }
    defaultMerchantAdapter.replaceItems(defaultMerchantList);
    defaultMerchantAdapter.sortMerchants(new ScoreComparator());
    diffResult.dispatchUpdatesTo(defaultMerchantAdapter);
  }
}
