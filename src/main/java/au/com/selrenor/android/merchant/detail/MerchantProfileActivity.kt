/*
 * Shows one merchant's profile screen and lets the user pay a bill there. onCreate reads the
 * merchant id and branch id from the launching intent and asks MerchantPaymentPresenter to load
 * the merchant. showData then builds a Merchant, resolves a branch and fills the photos, about
 * text, branch details, trading hours and map. The presenter reports back through the
 * MerchantDetailView overrides (showVoucher, showPromo, showPaymentSelection, refresh), which keep
 * the voucher, promo and card fields in step with the shared MerchantSearchState and rebind the
 * payment panel. Flags set by callbacks (paymentPending, supportPending, requestBillPending) are
 * each acted on once in onPostResume.
 */
package au.com.selrenor.android.merchant.detail

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Paint
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import android.text.TextUtils
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import au.com.selrenor.android.R
import au.com.selrenor.android.api.VoucherUrls
import au.com.selrenor.android.data.AccountManager as Account
import au.com.selrenor.android.data.CreditCardManager
import au.com.selrenor.android.data.AppSettings
import au.com.selrenor.android.merchant.detail.analytics.MapReadyListener
import au.com.selrenor.android.merchant.detail.analytics.MerchantAnalytics
import au.com.selrenor.android.merchant.detail.branch.PhotoPagerAdapter
import au.com.selrenor.android.merchant.detail.branch.TradingHourAdapter
import au.com.selrenor.android.merchant.detail.model.HoursEntry
import au.com.selrenor.android.merchant.detail.model.Merchant
import au.com.selrenor.android.merchant.detail.model.MerchantSearchState
import au.com.selrenor.android.merchant.detail.payment.MerchantDetailView
import au.com.selrenor.android.merchant.detail.payment.MerchantPaymentPresenter
import au.com.selrenor.android.merchant.detail.payment.MerchantPaymentView
import au.com.selrenor.android.model.MerchantBranch
import au.com.selrenor.android.model.PaymentCard
import au.com.selrenor.android.model.PromoCredit
import au.com.selrenor.android.model.Slide
import au.com.selrenor.android.model.Voucher
import au.com.selrenor.android.payment.PaymentMethodsActivity
import au.com.selrenor.android.payment.WaitBillPaymentActivity
import au.com.selrenor.android.promo.PromoCodeActivity
import au.com.selrenor.android.receiver.FinishActivityReceiver
import au.com.selrenor.android.dialog.SupportInvolvedDialog
import au.com.selrenor.android.util.KeyboardUtils
import au.com.selrenor.android.util.NetworkUtils
import au.com.selrenor.android.util.NumberFormatter
import au.com.selrenor.android.util.ScreenUtils
import au.com.selrenor.android.net.model.MerchantHolder
import au.com.selrenor.android.net.model.SessionHolder
import au.com.selrenor.android.voucher.ConfirmBranchActivity
import au.com.selrenor.android.voucher.VoucherListActivity
import au.com.selrenor.android.widget.ExpandableTextView

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.snackbar.Snackbar
import com.newrelic.agent.android.instrumentation.Instrumented
import com.squareup.otto.Subscribe

import org.json.JSONObject

/**
 * The activity is the view for MerchantPaymentPresenter and the callback for MapReadyListener. Its
 * UI state lives in the fields below, which the presenter callbacks update and then push into
 * views.
 */
@Instrumented
class MerchantProfileActivity : WaitBillPaymentActivity(), MerchantDetailView, MapReadyListener.MapReadyCallback {
    override fun getScreenNameRes(): Int {
        return R.string.screen_merchant
    }

    override fun hasMerchantExtra(): Boolean {
        return false
    }

    /**
     * Merchant loaded
     */
    private var merchantLoaded: Boolean = false

    /**
     * Support callback
     */
    private var supportPending: Boolean = false

    /**
     * Set through setPaymentPending and cleared in onPostResume, which then calls
     * submitBill(20207). It takes precedence over supportPending when both are set.
     */
    private var paymentPending: Boolean = false

    /**
     * Branch id taken from the data given to prepareSupportSheet. showSupportSheet looks the
     * branch up by this id, not by the branch on screen.
     */
    private var intentBranchId: Long = 0

    /**
     * Voucher currently applied. A null value means none, which brings back the slogan instead of
     * the promo line.
     */
    private var voucher: Voucher? = null

    /**
     * Receiver registered by registerFinishReceiver and unregistered in onDestroy. Holding it here
     * lets a new registration drop the previous one first.
     */
    private var finishReceiver: FinishActivityReceiver? = null

    /**
     * Payment information
     */
    private var creditCard: PaymentCard? = null

    /**
     * Promo credit from the presenter. It is cleared for guests when the merchant loads, and
     * mirrored into paymentSelection.
     */
    private var promo: PromoCredit? = null

    /**
     * Branch being displayed. It is null until the merchant loads and a branch resolves, and every
     * branch view update returns early while it is null.
     */
    private var branch: MerchantBranch? = null
    /**
     * Created in onCreate before initViews and loadMerchant run. Any presenter call before that
     * would throw, because the property is lateinit.
     */
    private lateinit var merchantPresenter: MerchantPaymentPresenter

    /**
     * Payment state shared with MerchantPaymentView and PaymentMethodsActivity. It is created in
     * initViews and replaced wholesale by showPaymentSelection.
     */
    private var paymentSelection: MerchantSearchState? = null
    /**
     * Null until onMapReady. updateMapMarker needs both this and branch, so the marker is placed
     * by whichever of the two arrives second.
     */
    private var map: GoogleMap? = null
    private var photoCount: Int = 0

    /**
     * pendingId and pendingName hold the branch chosen in payAtBranch until the Google Pay token
     * comes back in onGooglePayToken.
     */
    private var pendingId: Long = 0
    private var pendingName: String? = null
    /**
     * Set by setRequestBillPending. onPostResume clears it and replays onRequestBill.
     */
    private var requestBillPending: Boolean = false
    /**
     * Comes from the intent extra "ID". A value of zero or less ends the screen in loadMerchant,
     * and a loaded merchant is only accepted when its branchId equals this value.
     */
    private var merchantId: Long = 0
    private var selectedBranchId: Long = 0
    /**
     * Raw JSON of the loaded merchant, kept so submitPayment can send it along unchanged.
     */
    private var merchantJson: String? = null

    /**
     * Set in prepareSupportSheet and passed to the support dialog. It stays empty when no reason
     * was given.
     */
    private var cancelReason: String = ""

    /**
     * Does nothing when no merchant is set or the merchant has no photo list. That leaves the
     * pager and dots as they were.
     */
    private fun setupPhotos() {
        getMerchant()?.let { merchant ->
            merchant.photos?.let { photos ->
                photoCount = photos.size
                findViewById<ViewPager>(R.id.merchant_photos).apply {
                    // Keeps about half the pages alive on each side. For example, 5 photos give 5
                    // / 2 + 1 = 3.
                    offscreenPageLimit = photoCount / 2 + 1
                }
                setupPhotoDots()
                // The first banner is used only as a fallback page when the photo list is empty,
                // as decided in setupPhotoPager.
                val mainPhoto = if (merchant.banners.isNullOrEmpty()) "" else merchant.banners?.get(0)
                setupPhotoPager(photos, mainPhoto)
            }
        }
    }

    /**
     * An empty hours list hides both the heading and the list. A null hours list does not match
     * this check, so it falls through to the normal path.
     */
    private fun updateTradingHours() {
        if (branch?.openingHours?.isEmpty() == true) {
            findViewById<TextView>(R.id.opening_hours).visibility = View.GONE
            findViewById<RecyclerView>(R.id.trading_rv).visibility = View.GONE
            return
        }
        // With no branch the views are left untouched.
        val mBranch = branch ?: return
        findViewById<TextView>(R.id.opening_hours).visibility = View.VISIBLE
        val hours = HoursEntry.buildHours(this, mBranch)
        val scheduleList = findViewById<RecyclerView>(R.id.trading_rv)
        scheduleList.adapter = TradingHourAdapter(this, hours)
        // The list hides itself when buildHours returns nothing, but the heading stays visible in
        // that case.
        scheduleList.visibility = if (hours.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * With a voucher, this shows the "voucher applied" snackbar, shows the promo line and hides
     * the slogan. Without one, it shows the slogan and hides the promo line. Either way the
     * payment panel is rebound.
     */
    private fun updateRewardsState() {
        val mSlogan = findViewById<AppCompatTextView>(R.id.slogan_foodollars)
        if (voucher != null) {
            if (getMerchant() == null) {
                showSnackbar(
                    Snackbar.make(
                        findViewById<CoordinatorLayout>(R.id.parent_view),
                        R.string.voucher_merchant_applied,
                        Snackbar.LENGTH_LONG
                    )
                )
            } else {
                // The key is built from the merchant's branchId, for example "merchant_id_42". The
                // snackbar appears only when checkAndMarkSeen returns false for that key. With no
                // merchant loaded, it is shown every time.
                val hasSeen = AppSettings.getInstance()
                    .checkAndMarkSeen("merchant_id_" + getMerchant()?.branchId)
                if (!hasSeen) {
                    showSnackbar(
                        Snackbar.make(
                            findViewById<CoordinatorLayout>(R.id.parent_view),
                            R.string.voucher_merchant_applied,
                            Snackbar.LENGTH_LONG
                        )
                    )
                }
            }
            updatePromoCode()
            mSlogan.visibility = View.GONE
        } else {
            mSlogan.visibility = View.VISIBLE
            findViewById<View>(R.id.merchant_promo_code).visibility = View.GONE
        }
        showMerchantPanel()
    }

    /**
     * Hands the map fragment to MapReadyListener with this activity as its callback. The GoogleMap
     * then arrives later in onMapReady.
     */
    private fun setupMap() {
        MapReadyListener(supportFragmentManager.findFragmentById(R.id.branch_location) as SupportMapFragment,
                this)
    }

    /**
     * True when the merchant offers vouchers or a voucher is already applied. An applied voucher
     * counts even when no merchant is loaded.
     */
    private fun canShowRewards(): Boolean {
        return getMerchant()?.hasVoucher == true || voucher != null
    }

    private fun updateBranch() {
        // selectedBranchId is updated to the branch actually resolved, so loadBranchVouchers and
        // openCoupons use the shown branch. If nothing resolves, the previous id is kept.
        branch = getMerchant()?.findBranchOrNearest(selectedBranchId)

        branch?.let {
            selectedBranchId = it.id
        }

        updateBranchViews()
    }

    /**
     * show payment panel
     */
    private fun refreshAccountState() {
        // Guests have their card cleared through refresh and the current voucher redisplayed.
        // Signed-in users load cards and promo credits, and those results come back later through
        // the view callbacks.
        if (Account.getInstance().isGuest) {
            refresh()
            showVoucher(voucher)
        } else {
            merchantPresenter.loadCards()
            merchantPresenter.loadPromoCredits()
        }
    }

    /**
     * A missing id (the extra defaults to 0) closes the screen instead of loading anything.
     */
    private fun loadMerchant() {
        if (merchantId <= 0) {
            finish()
        } else {
            merchantPresenter.loadMerchant(merchantId)
        }
    }

    private fun loadBranchVouchers() {
        // Guests, or no selected branch (id 0), skip the voucher lookup and just redisplay the
        // current voucher.
        if (Account.getInstance().isGuest || selectedBranchId == 0L) {
            showVoucher(voucher)
        } else {
            // Builds the purchase-history URL for the selected branch. The presenter then answers
            // through showVoucher.
            val branchUrl = VoucherUrls.PurchaseHistoryUrls.purchaseHistoryBranchUrl(
                    selectedBranchId)
            merchantPresenter.loadVouchers(branchUrl)
        }
    }

    /**
     * Merchant loaded
     */
    private fun onMerchantLoaded(event: MerchantHolder) {
        // The merchant is accepted only when its branchId matches the requested id. For example, a
        // request for 42 that returns branchId 43, or no merchant at all, closes the screen.
        val merchant = event.merchant
        if (merchant != null && merchantId == merchant.branchId) {
            setMerchant(merchant)
            updateMerchantViews()

            // Guests never hold promo credit, so it is cleared before the voucher is redisplayed.
            // Signed-in users reload credits, and the result arrives through showPromo.
            if (Account.getInstance().isGuest) {
                promo = null
                showVoucher(voucher)
            } else {
                merchantPresenter.loadPromoCredits()
            }
        } else {
            finish()
        }

    }

    /**
     * Open google map for navigating to merchant branch location
     */
    private fun launchMapsIntent() {
        // Builds a directions query from the branch address, suburb and postcode joined by commas,
        // with the zoom from resources. Any exception from parsing or starting the view intent is
        // caught and the screen stays as it is.
        try {
            val uri = Uri.parse("http://maps.google.com/maps?f=d&daddr=" + branch?.address +
                    "," + branch?.suburb + "," + branch?.postcode + "&z=" + resources.getInteger(
                    R.integer.map_default_zoom))
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: Exception) {

        }

    }

    /**
     * Fills the header from intent extras so names show before the merchant loads.
     * updateMerchantViews overwrites them later. An empty branch name leaves the layout's text as
     * it is.
     */
    private fun bindIntentExtras(data: Intent) {
        findViewById<TextView>(R.id.merchant_name).text = data.getStringExtra("merchantName")
                ?: ""
        findViewById<TextView>(R.id.bar_merchant_name).text = data.getStringExtra(
                "merchantName") ?: ""
        val branchName = data.getStringExtra("branchName")
        if (!TextUtils.isEmpty(branchName)) {
            findViewById<AppCompatTextView>(R.id.branch_name).text = branchName
        }

        MerchantAnalytics.trackMerchantLoad(data.getLongExtra("ID", 0))
    }

    /**
     * Adds one radio dot per photo, with the dot id equal to its index, so check(position) selects
     * the dot for a page. With zero photos the group stays empty and check(0) selects nothing.
     */
    private fun setupPhotoDots() {
        findViewById<RadioGroup>(R.id.indicator_group).removeAllViews()
        for (i in 0 until photoCount) {
            val dotView = RadioButton(this)
            val params = RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT)
            params.setMargins(8, 0, 8, 0)
            dotView.layoutParams = params
            dotView.id = i
            dotView.setButtonDrawable(R.drawable.merchant_photo_dot)
            findViewById<RadioGroup>(R.id.indicator_group).addView(dotView)
        }
        findViewById<RadioGroup>(R.id.indicator_group).check(0)
    }

    /**
     * The pages come from the first photoCount slides, which is the whole list because setupPhotos
     * sets photoCount from its size. Only when there are no photos and the banner is not blank
     * does a single banner page take their place.
     */
    private fun setupPhotoPager(photos: ArrayList<Slide>, mainPhoto: String?) {
        val photoList = Array(photoCount) { i -> photos[i].url }
        val photoPages = if (photoCount == 0 && !mainPhoto.isNullOrBlank()) arrayOf(
                mainPhoto) else photoList
        val photoView = findViewById<ViewPager>(R.id.merchant_photos)
        photoView.adapter = PhotoPagerAdapter(
                supportFragmentManager, photoPages, ImageView.ScaleType.CENTER_CROP)
        photoView.setCurrentItem(0, false)
        // ViewPager never reports clicks, so a tap (not a swipe) on a photo is caught here.
        val tapDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean = true
        })
        photoView.setOnTouchListener { v, event ->
            if (tapDetector.onTouchEvent(event)) onPhotoClick(v)
            // Returning false lets the pager still handle swipes. The detector only picks out
            // single taps.
            false
        }
        photoView.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {}
            override fun onPageScrollStateChanged(p0: Int) {}
            // Keeps the selected dot matching the visible page, which works because dot ids equal
            // page indexes.
            override fun onPageSelected(position: Int) {
                findViewById<RadioGroup>(R.id.indicator_group).check(position)
            }
        })
    }

    /**
     * Needs both the map and a branch, so it runs from onMapReady and from updateBranchViews. The
     * camera moves to the branch at zoom 15. clear then removes the previous marker, so only the
     * current branch is marked.
     */
    private fun updateMapMarker() {
        val mMap = map ?: return
        val mBranch = branch ?: return
        val location = LatLng(mBranch.latitude, mBranch.longitude)
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15f))
        mMap.clear()
        // The marker title is the address text, which updateBranchViews sets before calling this.
        mMap.addMarker(MarkerOptions()
                .position(location)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_merchant_map_marker))
                .title(findViewById<TextView>(R.id.branch_address)?.text?.toString() ?: ""))
    }

    /**
     * Always hides the slogan. A visible promo sets the credit text, formatted to two decimals
     * after the keyboard dollar sign, and is copied into paymentSelection. A hidden or missing
     * promo leaves the state untouched.
     */
    private fun updatePromoCode() {
        findViewById<View>(R.id.slogan_foodollars).visibility = View.GONE
        promo?.let {
            if (it.isVisible) {
                findViewById<AppCompatTextView>(R.id.merchant_promo_code).text =
                        Html.fromHtml(getString(R.string.merchant_promo_code,
                                KeyboardUtils.keyboardDollarSign + NumberFormatter.formatTwoDecimals(promo?.credit ?: 0.0)))
                paymentSelection?.promo = promo
            }
        }
        findViewById<AppCompatTextView>(R.id.merchant_promo_code).visibility =
                if (promo == null || !promo!!.isVisible) View.GONE else View.VISIBLE
    }

    /**
     * Show support call sheet
     */
    private fun showSupportSheet() {
        // Passes the merchant name, the branch found by intentBranchId and cancelReason as dialog
        // arguments.
        val supportInvolvedDialog = SupportInvolvedDialog()
        val bundle = Bundle()
        bundle.putString(SupportInvolvedDialog.merchantKey, getMerchant()?.name)
        bundle.putSerializable(SupportInvolvedDialog.branchKey, getMerchant()?.findBranchById(intentBranchId))
        bundle.putString(SupportInvolvedDialog.cancelReasonKey, cancelReason)
        supportInvolvedDialog.arguments = bundle
        val fragmentManager = supportFragmentManager
        supportInvolvedDialog.show(fragmentManager, "Support coming")
    }


    /**
     * Only ever shows the slogan, and only when no voucher is applied. It never hides it.
     */
    private fun showFoodollarsSlogan() {
        if (voucher == null) {
            findViewById<View>(R.id.slogan_foodollars).visibility = View.VISIBLE
        }
    }

    /**
     * Load Branches response
     */
    override fun offerBranchChoice(branch: MerchantBranch,
                                closest: MerchantBranch,
                                gpsPosition: Location?) {
        // When the branch is within range of the GPS position, the dialog offers two buttons, one
        // for the closest branch and one for this branch. Otherwise only the closest branch is
        // offered. Both paths end in payAtBranch with that branch's id and name.
        if (branch.isWithinRange(gpsPosition)) {
            showChoiceDialog(true,
                    null,
                    closest.displayName,
                    DialogInterface.OnClickListener { _, _ ->
                        payAtBranch(
                                closest.id,
                                closest.displayName)
                    },
                    branch.displayName,
                    DialogInterface.OnClickListener { _, _ ->
                        payAtBranch(
                                branch.id,
                                branch.displayName)
                    },
                    getString(R.string.request_bill_two_branch_nearby,
                            closest.displayName,
                            branch.displayName))
        } else {
            showChoiceDialog(true,
                    null,
                    getString(R.string.request_bill_for, closest.displayName),
                    DialogInterface.OnClickListener { _, _ ->
                        payAtBranch(
                                closest.id,
                                closest.displayName)
                    },
                    null,
                    null,
                    getString(R.string.request_bill_another_branch_nearby,
                            closest.displayName,
                            branch.displayName))
        }
    }

    /**
     * Compares the window y of the reward-rate text with the bar height. For example, with a bar
     * 150 high, y = 300 gives a transparent bar and a hidden name, and y = 100 gives a white bar
     * and a shown name. At y = 150 exactly the bar turns white while the name stays hidden.
     */
    private fun updateActionBarColor() {
        val location = IntArray(2)
        findViewById<AppCompatTextView>(R.id.merchant_reward_rate)
                .getLocationInWindow(location)
        val panel = findViewById<FrameLayout>(R.id.panel_actionbar)
        panel.setBackgroundColor(
                if (location[1] > panel.height) Color.TRANSPARENT else ContextCompat.getColor(this, R.color.white))
        findViewById<TextView>(R.id.bar_merchant_name).visibility =
                if (location[1] >= findViewById<FrameLayout>(R.id.panel_actionbar).height)
                    View.INVISIBLE
                else
                    View.VISIBLE
    }

    /**
     * Active Coupon code
     */
    private fun updateRewardsText() {
        // The coupon title is used only when no voucher is set and the coupon text is not blank.
        if (voucher == null && getMerchant()?.couponText?.isNotBlank() == true) {
            findViewById<AppCompatTextView>(R.id.merchant_reward_rate).text =
                    getString(R.string.merchant_rewards_title_rate, getMerchant()?.findLatestCoupon()?.name ?: "")
        } else findViewById<AppCompatTextView>(R.id.merchant_reward_rate).setText(
                R.string.merchant_rewards_title)
    }

    /**
     * paymentSelection is created first, then the favourite icon, the scroll listener and the map
     * are set up.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initViews() {
        // Created before anything else reads paymentSelection, so later promo and voucher writes
        // have a target.
        paymentSelection =
                MerchantSearchState(AppSettings.getInstance().checkPayWithLvn())

        updateFavouriteIcon()

        // Runs on every scroll change. It recolours the bar and may hide or show the request-bill
        // controls.
        findViewById<NestedScrollView>(R.id.scroll_view).setOnScrollChangeListener(View.OnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
            updateActionBarColor()

            //toggle bottom bar depend on scrolling
            updateRequestBillButton(scrollY, oldScrollY)
        })

        setupMap()
    }

    /**
     * A null branch leaves every branch view as it was. Otherwise the views are filled, then the
     * status tags, hours, info, map marker and vouchers follow.
     */
    private fun updateBranchViews() {
        val mBranch = branch
        if (mBranch != null) {
            findViewById<AppCompatTextView>(R.id.branch_name).text = mBranch.displayName

            val callLink = findViewById<AppCompatTextView>(R.id.merchant_call)
            // The phone is stored as a view tag so onCall can read it. The link is disabled when
            // the phone is blank.
            callLink.setTag(R.id.merchant_location_phone, branch?.phone)
            callLink.isEnabled = branch?.phone.isNullOrBlank() == false

            findViewById<TextView>(R.id.branch_address).text =
                    Html.fromHtml(getString(R.string.merchant_address_2,
                            branch?.displayName,
                            branch?.displayAddress,
                            branch?.suburb))
            findViewById<TextView>(R.id.branch_address).setOnClickListener { launchMapsIntent() }

            // This runs after the address text is set, so updateMapMarker uses the new address as
            // the marker title.
            updateStatusTags(mBranch)
            updateTradingHours()
            updateBranchInfo()
            updateMapMarker()
            // Load the branch's vouchers to update voucher purchase
            loadBranchVouchers()
        }
    }

    private fun setLightStatusBar() {
        // Lay the content out behind the status bar, with a light navigation bar above API 26
        val newUiOptions = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        window.decorView.systemUiVisibility = newUiOptions
    }

    /**
     * branchIndex is a position in BranchesDialog, whose list chooseBranch builds in the same
     * order as merchant.branches.
     */
    private fun selectBranch(branchIndex: Int) {
        getMerchant()?.let {
            branch = it.branches?.get(branchIndex)
            // An id of 0 means no branch, which loadBranchVouchers skips.
            selectedBranchId = branch?.id ?: 0
            updateBranchViews()
        }
    }

    /**
     * Builds the cuisine line only when the merchant has cuisines, and clears it otherwise. A
     * Paint with the view's text size and a width based on 16dp let buildCuisineText measure the
     * text.
     */
    private fun updateStatusTags(mBranch: MerchantBranch) {
        val merchant = getMerchant()
        if (merchant?.cuisines != null) {
            val paint = Paint()
            paint.textSize = findViewById<TextView>(R.id.merchant_status_tags).textSize

            // Open now gives the open label. Otherwise the closed label is used, but only when
            // hours are listed. A branch with no hours gets an empty string.
            val openStatus = when {
                mBranch.isOpenNow -> getString(R.string.merchant_cuisine_open)
                mBranch.openingHours?.isNotEmpty() == true -> getString(R.string.merchant_cuisine_close)
                else -> ""
            }
            val displayWidth = ScreenUtils.getScaledWidth(ScreenUtils.dpToPx(16f).toFloat(), 1.0)
            findViewById<TextView>(R.id.merchant_status_tags).text = merchant.buildCuisineText(this,
                    mBranch,
                    openStatus,
                    paint,
                    displayWidth)
        } else {
            findViewById<TextView>(R.id.merchant_status_tags).text = ""
        }
    }

    /**
     * Sets the names, marks the merchant as loaded and fills photos and the about section. It then
     * resolves the branch and refreshes the account state, and returns early when no merchant is
     * set.
     */
    private fun updateMerchantViews() {
        val merchant = getMerchant() ?: return

        findViewById<TextView>(R.id.merchant_name).text = merchant.name ?: ""
        findViewById<TextView>(R.id.bar_merchant_name).text = merchant.name ?: ""
        merchantLoaded = true
        setupPhotos()

        updateAboutSection()
        // Runs before updateBranch, so on first load branch is still null and the rating falls
        // back to the merchant's. updateBranchViews runs it again once a branch resolves.
        updateBranchInfo()

        updateBranch()

        refreshAccountState()
    }

    /**
     * Sets the about title and introduction, and tracks expansion with the current branch id.
     */
    private fun updateAboutSection() {
        findViewById<TextView>(R.id.merchant_about).text =
                getString(R.string.merchant_about, getMerchant()?.name ?: "")

        findViewById<ExpandableTextView>(R.id.merchant_info).setText(getMerchant()?.introduction ?: "")

        findViewById<ExpandableTextView>(R.id.merchant_info)
                .expandListener = object : ExpandableTextView.ExpandListener {
                    override fun onExpandChanged(expanded: Boolean) {
                        if (expanded)
                            MerchantAnalytics.trackInfoExpanded(branch?.id)
                    }
                }

        // The arrow shows, and the chooser row is clickable, only with more than one branch. For
        // example, 2 branches give a visible arrow and 1 gives none.
        findViewById<ImageView>(R.id.more_branch_down).visibility =
                if ((getMerchant()?.branches?.size ?: 0) > 1) View.VISIBLE else View.GONE

        findViewById<LinearLayout>(R.id.panel_choose_branch).isClickable =
                (getMerchant()?.branches?.size ?: 0) > 1
    }

    /**
     * Distance, rating and price each hide their view when the text comes out blank.
     */
    private fun updateBranchInfo() {
        findViewById<TextView>(R.id.branch_distance).text =
                branch?.formatDistanceFrom(getLastLocation(), Location("gps"))
        findViewById<TextView>(R.id.branch_distance).visibility =
                if (findViewById<TextView>(R.id.branch_distance).text.isBlank()) View.GONE
                else View.VISIBLE

        findViewById<AppCompatTextView>(R.id.branch_rating).text =
                branch?.rating?.toString() ?: getMerchant()?.rating.toString()
        findViewById<AppCompatTextView>(R.id.branch_rating).visibility =
                if (findViewById<AppCompatTextView>(R.id.branch_rating).text.isNullOrBlank())
                    View.GONE
                else
                    View.VISIBLE

        findViewById<TextView>(R.id.merchant_price).text = getMerchant()?.pricing
        findViewById<TextView>(R.id.merchant_price).visibility =
                if (getMerchant()?.pricing.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    /**
     * Replaces the shared state and rebinds the panel with it.
     */
    private fun setPaymentSelection(paymentSelection: MerchantSearchState?) {
        this.paymentSelection = paymentSelection

        showMerchantPanel()
    }

    /**
     * Shows the loading shimmer. showMerchantInfo stops and hides it.
     */
    override fun showProgress() {
        findViewById<ShimmerFrameLayout>(R.id.loading_shimmer).apply {
            startShimmer()
            visibility = View.VISIBLE
        }
    }

    /**
     * Set single success promotion
     */
    override fun showPromo(promoCredit: PromoCredit?) {
        promo = promoCredit
        // Keeps the state's promo in step with the field.
        paymentSelection?.promo = promoCredit
        showVoucher(voucher)
    }

    /**
     * Only records the flag. onPostResume acts on it.
     */
    override fun setPaymentPending(pending: Boolean) {
        this.paymentPending = pending
    }

    /**
     * A null data leaves all fields as they were. Otherwise the branch id and reason are stored,
     * and the sheet is shown in onPostResume as long as paymentPending is not set.
     */
    override fun prepareSupportSheet(data: Intent?) {
        if (data != null) {
            intentBranchId = data.getLongExtra("branch_ID", 0)
            cancelReason = data.getStringExtra("cancelReason") ?: ""
            supportPending = true
        }
    }

    /**
     * Payment card callback
     */
    override fun onGooglePayToken(googlePayToken: String) {
        // The branch id and name come from payAtBranch, because the token arrives later
        // through a callback. A null name is sent as an empty string.
        merchantPresenter.submitPayment(pendingId,
                pendingName ?: "",
                creditCard,
                merchantJson,
                googlePayToken)
    }

    /**
     * Stores the branch first, because the Google Pay path finishes later in onGooglePayToken.
     */
    override fun payAtBranch(branchId: Long, branchName: String?) {
        pendingId = branchId
        pendingName = branchName
        // When the default card's fingerprint equals this string resource, payment goes through
        // Google Pay. Any other card is submitted immediately without a token.
        val googlePayToken = getString(R.string.google_pay_fingerprint)
        //listen for google payment result
        if (googlePayToken == creditCard?.fingerprint)
            requestGooglePay(getMerchant()?.name ?: "",
                    "")
        else
            merchantPresenter.submitPayment(branchId, branchName, creditCard, merchantJson)

    }

    /**
     * Unregisters any earlier receiver before registering a new one, so repeated voucher openings
     * keep only one registered. The filter listens for the action named in resources.
     */
    fun registerFinishReceiver() {
        finishReceiver?.let { unregisterReceiver(it) }
        finishReceiver = FinishActivityReceiver()
        val filter = IntentFilter().apply {
            addAction(getString(R.string.action_finish_activity))
        }
        registerReceiver(finishReceiver,
                filter)
    }

    fun setRequestBillPending(billPending: Boolean) {
        this.requestBillPending = billPending
    }

    /**
     * Guests always end with no card. Signed-in users get the default card from CreditCardManager,
     * which is written into the state before the panel is rebound.
     */
    override fun refresh() {
        creditCard = null
        if (!Account.getInstance().isGuest) {
            creditCard = CreditCardManager.getInstance().getDefaultCard()
        }
        paymentSelection?.card = creditCard

        showMerchantPanel()
    }

    /**
     * The presenter gets the request code together with the current branch and card.
     */
    override fun submitBill(requestCode: Int) {
        merchantPresenter.submitBill(requestCode, branch, creditCard)
    }

    /**
     * Lists branch display names in merchant order and opens them in a full-screen BranchesDialog.
     * The selected position comes back to selectBranch. Nothing opens without a merchant or a
     * branch list.
     */
    fun chooseBranch(v: View?) {
        getMerchant()?.let { merchant ->
            merchant.branches?.map { branch -> branch.displayName }?.toTypedArray()?.let {
                val bundle = Bundle()
                bundle.putStringArray("branches", it)
                bundle.putBoolean("isFullScreen", true)
                val branchListDialog = BranchesDialog()
                branchListDialog.arguments = bundle
                branchListDialog.listener = object : BranchesDialog.BranchSelectListener {
                    override fun onBranchSelected(position: Int) {
                        selectBranch(position)
                    }
                }
                branchListDialog.show(supportFragmentManager, "Branches")
            }
        }
    }

    override fun postRefresh(message: Int) {
        // message is not used. Message 1 makes the main-looper handler call refresh.
        handler.sendEmptyMessage(1)
    }

    /**
     * Reloads cards, promo credits and branch vouchers. Each result arrives through its own
     * callback.
     */
    override fun showPaymentSheet() {
        merchantPresenter.loadCards()
        merchantPresenter.loadPromoCredits()
        loadBranchVouchers()
    }

    /**
     * Rereads the id from the launching intent, so the same merchant is loaded again.
     */
    override fun reloadMerchant() {
        merchantId = intent.getLongExtra("ID", 0)
        loadMerchant()
    }

    /**
     * Receive any promotion from search merchant UI state
     */
    override fun showPaymentSelection(data: MerchantSearchState?) {

        // refresh, showVoucher and showPromo write these fields back to the state.
        creditCard = data?.card
        voucher = data?.voucher
        promo = data?.promo

        // showVoucher writes the voucher into the current state before setPaymentSelection
        // replaces it with data, which already holds that voucher.
        showVoucher(voucher)

        setPaymentSelection(data)
    }

    /**
     * Load merchant success
     */
    override fun showData(merchantObject: JSONObject) {
        // The JSON string is kept for later payment submission before it is parsed into a
        // Merchant.
        merchantJson = merchantObject.toString()
        onMerchantLoaded(MerchantHolder(Merchant(merchantObject)))
    }

    /**
     * The error code is reused as the request code. Without location permission the code goes to
     * the permission request instead.
     */
    override fun showError(errorCode: Int) {
        if (isLocationPermissionGranted()) {
            submitBill(errorCode)
        } else requestLocationPermission(errorCode)
    }

    /**
     * Stores the voucher and copies it into the state. With a merchant loaded, this either updates
     * the rewards state or shows only the promo line. The rewards title is refreshed in all cases.
     */
    override fun showVoucher(voucher: Voucher?) {
        this.voucher = voucher
        paymentSelection?.voucher = this.voucher
        if (getMerchant() != null)
            when {
                canShowRewards() -> updateRewardsState()
                getMerchant()?.hasVoucher == true -> showFoodollarsSlogan()
                else -> updatePromoCode()
            }
        updateRewardsText()
    }

    /**
     * Check merchant favourite status
     */
    override fun updateFavouriteIcon() {
        // Reads the stash state by merchantId. toggleStash writes by the merchant's branchId, and
        // onMerchantLoaded only accepts a merchant whose branchId equals merchantId.
        val isStash = Account.getInstance().isMerchantStashed(merchantId)
        val imageResource = when {
            isStash -> R.drawable.ic_merchant_saved
            else -> R.drawable.ic_merchant_unsaved
        }
        findViewById<ImageButton>(R.id.image_favourite).apply {
            setImageResource(imageResource)
        }
    }

    /**
     * Stops the shimmer and reveals the bar, the payment area and the content.
     */
    override fun showMerchantInfo() {
        findViewById<ShimmerFrameLayout>(R.id.loading_shimmer).apply {
            stopShimmer()
            visibility = View.GONE
        }

        findViewById<FrameLayout>(R.id.panel_actionbar).visibility = View.VISIBLE
        findViewById<View>(R.id.in_merchant_payment).visibility = View.VISIBLE
        findViewById<NestedScrollView>(R.id.scroll_view).visibility = View.VISIBLE
    }

    /**
     * Refreshes the payment card on the main thread
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Message 1, sent only by postRefresh, is the one message handled. Any other value is
            // ignored.
            if (msg.what == 1) {
                refresh()
            }
        }
    }

    /**
     * Binds the payment panel to the current merchant and payment state
     */
    private fun showMerchantPanel() {
        // Builds a new MerchantPaymentView over root_view from the current merchant and state on
        // each call. No reference to it is kept.
        findViewById<FrameLayout>(R.id.root_view).let {
            MerchantPaymentView(
                    it,
                    getMerchant(),
                    paymentSelection)
        }
    }

    /**
     * Hides the payment bar when scrolling down and shows it again when scrolling up
     */
    private fun updateRequestBillButton(scrollY: Int, oldScrollY: Int) {
        // Hides the bar only on a downward move of more than 15 while it is shown. For example,
        // 120 to 140 is a move of 20 and hides it, while 120 to 130 does not. Any upward move
        // shows it again.
        when {
            scrollY - oldScrollY > 15 &&
                    findViewById<Button>(R.id.merchant_request_bill).visibility == View.VISIBLE -> {
                findViewById<CardView>(R.id.layout_methods).visibility = View.GONE
                findViewById<Button>(R.id.merchant_request_bill).visibility = View.GONE
            }
            scrollY < oldScrollY &&
                    findViewById<Button>(R.id.merchant_request_bill).visibility != View.VISIBLE -> {
                findViewById<CardView>(R.id.layout_methods).visibility = View.VISIBLE
                findViewById<Button>(R.id.merchant_request_bill).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Click listeners, and intents
     */

    fun onBack(view: View) {
        finish()
    }

    /**
     * Phone call
     */
    fun onCall(v: View) {
        // Uses the phone tag set in updateBranchViews. ACTION_DIAL opens the dialler with the
        // number filled in.
        val intentString = "tel:" + v.getTag(R.id.merchant_location_phone)
        val intent = Intent(Intent.ACTION_DIAL)
        startActivity(intent.setData(Uri.parse(intentString.trim().toString())))
    }

    /**
     * Voucher slogan
     */
    fun openVoucherSaleList(v: View) {

        // Only merchants with vouchers open anything. Merchant-level vouchers go to the voucher
        // list, and others go to branch confirmation with the shown branch's id and name.
        if (getMerchant()?.hasVoucher != true) {
            return
        }

        val intent = Intent()
        if (getMerchant()!!.isMerchantLevelVoucher) {
            intent.setClass(this, VoucherListActivity::class.java)
        } else {
            intent.setClass(this, ConfirmBranchActivity::class.java)
            intent.putExtra("branchID", branch?.id)
            intent.putExtra("branchName", branch?.name)
        }
        // The receiver is registered before the voucher screen starts.
        registerFinishReceiver()
        intent.putExtra("merchantName", getMerchant()!!.name)
        intent.putExtra("restaurantID", getMerchant()!!.branchId)
        intent.putExtra("merchantZone", getMerchant()!!.zoneId)
        intent.putExtra("sourceScreen", getString(R.string.seg_screen_merchant_page))
        startActivityForResult(intent, 31517)
        MerchantAnalytics.trackVoucherOfferClick(getMerchant()!!)
    }

    /**
     * Passes selectedBranchId, which tracks the branch on screen.
     */
    fun openCoupons(view: View) {
        getMerchant() ?: return
        Intent(this,
                MerchantCouponActivity::class.java).apply {
            putExtra("merchant", getMerchant())
            putExtra("branch_ID", selectedBranchId)
        }.let { startActivity(it) }
    }

    fun openPromoList(v: View) {
        startActivityForResult(Intent(this, PromoCodeActivity::class.java),
                31514)
    }

    /**
     * Open payment methods
     */
    override fun openPaymentMethods(v: View?) {
        // Signed-in users get the payment methods screen with the branch, merchant and current
        // state. Guests get a login prompt instead.
        if (!Account.getInstance().isGuest) {
            startActivityForResult(Intent(this, PaymentMethodsActivity::class.java)
                    .putExtra("openFromMerchant", true)
                    .putExtra("branch", branch)
                    .putExtra("merchant", getMerchant())
                    .putExtra("selectedPaymentMethod", paymentSelection), 31512)
        } else {
            showLoginRequired(R.string.use_coupon_require_login)
        }
    }

    fun onDirection(v: View) {
        launchMapsIntent()
    }

    /**
     * A guest, or a visible methods card, goes straight to requesting a payment method. When
     * scrolling has hidden the card, the first tap only reveals it again.
     */
    fun onRequestBill(v: View?) {
        val visibility = findViewById<CardView>(R.id.layout_methods).visibility
        if (Account.getInstance().isGuest || visibility != View.GONE) {
            merchantPresenter.requestPaymentMethod()
        } else {
            findViewById<CardView>(R.id.layout_methods).visibility = View.VISIBLE
            findViewById<Button>(R.id.merchant_request_bill).visibility = View.VISIBLE
        }
    }

    /**
     * An offline device gets a message and nothing changes. Guests are asked to log in.
     */
    fun toggleStash(v: View?) {
        if (!NetworkUtils.isNetworkConnected()) {
            showMessage(R.string.error_require_internet_connection)
            return
        }
        if (Account.getInstance().isGuest) {
            showLoginRequired(R.string.merchant_add_stash_require_login)
        } else {
            // Toggles by the merchant's branchId, or by 0 when no merchant is loaded, then redraws
            // the icon.
            Account.getInstance().toggleMerchantStash(getMerchant()?.branchId ?: 0)
            updateFavouriteIcon()
        }
    }

    /**
     * The content view is set before any findViewById. The presenter is created before initViews,
     * bindIntentExtras and loadMerchant use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merchant_profile)

        setLightStatusBar()

        // With no network the user sees a toast and finish is called.
        if (!NetworkUtils.isNetworkConnected()) {
            showToast(R.string.error_require_internet_connection)
            finish()
        }
        merchantPresenter = MerchantPaymentPresenter(this, this)

        merchantId = intent.getLongExtra("ID", 0)
        selectedBranchId = intent.getLongExtra("branch_ID", 0)
        initViews()
        bindIntentExtras(intent)
        loadMerchant()
        // Lets the presenter pick up any bill wait carried in the launching intent.
        merchantPresenter.resumeWaitBill(intent)
    }

    /**
     * A pending payment wins over a pending support sheet, and only one of them runs per resume. A
     * pending bill request is replayed independently of both.
     */
    override fun onPostResume() {
        super.onPostResume()
        if (paymentPending) {
            this.paymentPending = false
            submitBill(20207)
        } else if (supportPending) {
            supportPending = false
            showSupportSheet()
        }

        if (requestBillPending) {
            requestBillPending = false
            onRequestBill(null)
        }
    }

    /**
     * Forwards every activity result to the presenter.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        merchantPresenter.onActivityResult(resultCode, requestCode, data)
    }

    /**
     * Unregisters the finish receiver, if any, and lets the presenter clean up.
     */
    override fun onDestroy() {
        super.onDestroy()
        finishReceiver?.let { unregisterReceiver(it) }
        merchantPresenter.onDestroy()
    }

    /**
     * Receives SessionHolder events through the Otto bus.
     */
    @Subscribe
    fun onChangeAccount(event: SessionHolder) {
        // Guests skip the promo credits, but the panel is rebound in both cases.
        if (!event.session.isGuest) {
            merchantPresenter.loadPromoCredits()
        }

        showMerchantPanel()
    }

    /**
     * Opens the photo viewer at the pager's current page and tracks the tap with the branch id.
     */
    fun onPhotoClick(v: View?) {
        MerchantAnalytics.trackGalleryTap(branch?.id)
        startActivity(Intent(this, MerchantPhotoActivity::class.java)
                .putExtra("merchant", getMerchant())
                .putExtra("merchantName", getMerchant()?.name)
                .putExtra("photo_index", findViewById<ViewPager>(R.id.merchant_photos).currentItem))
    }

    /**
     * A null map is ignored. Otherwise the map is stored, its toolbar disabled and the marker
     * placed. Tapping the map then opens directions and tracks the click.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        if (googleMap != null) {
            map = googleMap
            googleMap.uiSettings?.isMapToolbarEnabled = false
            updateMapMarker()
            map?.setOnMapClickListener {
                launchMapsIntent()
                MerchantAnalytics.trackMapClick(branch?.id)
            }
        }
    }
}
