/*
 * Builds a horizontal zone row and a vertical restaurant list in onCreateView, then fetches offers
 * once the activity exists and again on every zone click. loadOffers is the only path to the
 * network: it cancels the previous Volley request, tags the adapter with the zone, shows the
 * loading message and queues a GET whose handle is kept in request. Both response callbacks check
 * that the view still exists before touching it, and onDestroyView cancels the outstanding
 * request. One message view serves the loading, empty and offline states, and resource 0 hides it.
 */
package au.com.selrenor.android.foodollar

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import au.com.selrenor.android.App
import au.com.selrenor.android.BaseActivity
import au.com.selrenor.android.R
import au.com.selrenor.android.api.VoucherUrls
import au.com.selrenor.android.api.ZoneManager
import au.com.selrenor.android.data.AppSettings
import au.com.selrenor.android.foodollar.adapter.ZoneAdapter
import au.com.selrenor.android.home.VoucherRestaurantAdapter
import au.com.selrenor.android.model.Offer
import au.com.selrenor.android.net.request.ApiErrorListener
import au.com.selrenor.android.net.request.JsonArrayRequest
import au.com.selrenor.android.util.NetworkUtils
import au.com.selrenor.android.voucher.ConfirmBranchActivity
import au.com.selrenor.android.voucher.VoucherListActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import org.json.JSONArray

/**
 * The foodollars tab of MerchantListActivity: a row of zones ("All" first, the selected zone
 * highlighted at the start) and the restaurants selling vouchers in the chosen zone
 * (GET VoucherUrls.MerchantVoucherUrls.merchantVoucherZoneUrl). Choosing a zone here only changes
 * this list, not the app's selected zone. A restaurant opens its vouchers like the merchant
 * profile does: merchant-level vouchers go to VoucherListActivity, branch vouchers through
 * ConfirmBranchActivity.
 */
class FoodollarFragment : Fragment(), ZoneAdapter.OnZoneClickListener,
        VoucherRestaurantAdapter.OnRestaurantClickListener {

    /**
     * Set in onCreateView and used only through safe calls, so a callback that arrives before the
     * view exists does nothing.
     */
    private var zoneAdapter: ZoneAdapter? = null
    private var restaurantAdapter: VoucherRestaurantAdapter? = null
    private var messageView: TextView? = null
    /**
     * The one request in flight. loadOffers cancels it before queuing the next one, and
     * onDestroyView cancels and clears it.
     */
    private var request: Request<JSONArray>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_foodollar, container, false)
        messageView = root.findViewById(R.id.foodollar_message)

        val zones = ZoneManager.getInstance().allZones
        val zoneList = ZoneAdapter(requireContext(), zones, this)
        zoneAdapter = zoneList
        root.findViewById<RecyclerView>(R.id.foodollar_zones).apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = zoneList
            // Brings the highlighted zone into view at start, using ZoneManager's index of the
            // adapter's selected id as the row position.
            scrollToPosition(ZoneManager.getInstance().indexOfZone(zoneList.getSelectedZoneId()))
        }

        val restaurants = VoucherRestaurantAdapter(requireContext())
        // Row clicks come back to onRestaurantClick.
        restaurants.listener = this
        restaurantAdapter = restaurants
        root.findViewById<RecyclerView>(R.id.foodollar_restaurants).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = restaurants
        }

        root.findViewById<View>(R.id.foodollar_help).setOnClickListener {
            startActivity(Intent(requireContext(), FoodollarsHelpActivity::class.java))
        }
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first load uses the zone the adapter highlights. The app setting is read only if the
        // adapter is missing.
        loadOffers(zoneAdapter?.getSelectedZoneId() ?: AppSettings.getInstance().zoneSelected)
    }

    override fun onDestroyView() {
        // Cancelling keeps a late response from reaching a fragment without a view. Clearing the
        // field leaves nothing stale for a later loadOffers to cancel.
        request?.cancel()
        request = null
        super.onDestroyView()
    }

    override fun onZoneClick(id: Long, position: Int) {
        // The highlight changes at once. The old rows stay under the loading message until the new
        // response replaces them.
        zoneAdapter?.setSelectedZoneId(id)
        loadOffers(id)
    }

    override fun onRestaurantClick(restaurant: Offer) {
        val intent = Intent()
        if (restaurant.merchantLevelVoucher) {
            intent.setClass(requireContext(), VoucherListActivity::class.java)
        } else {
            intent.setClass(requireContext(), ConfirmBranchActivity::class.java)
        }
        intent.putExtra("merchantName", restaurant.name)
        // restaurantID carries the offer's branchId, for both target screens.
        intent.putExtra("restaurantID", restaurant.branchId)
        intent.putExtra("merchantZone", restaurant.zone)
        intent.putExtra("sourceScreen", getString(R.string.seg_screen_foodollars))
        startActivity(intent)
    }

    /**
     * Replaces the list with the zone's offers; a request still running for another zone is
     * cancelled.
     */
    private fun loadOffers(zoneId: Long) {
        request?.cancel()
        restaurantAdapter?.locationId = zoneId
        // The loading message is shown before the host check. If the check fails, no request is
        // queued and the previous one is already cancelled.
        showMessage(R.string.merchant_list_loading)
        // ApiErrorListener is built with a BaseActivity, so any other host, or none, ends the load
        // here.
        val host = activity as? BaseActivity ?: return
        val newRequest = JsonArrayRequest(Request.Method.GET,
                VoucherUrls.MerchantVoucherUrls.merchantVoucherZoneUrl(zoneId), null,
                Response.Listener<JSONArray> { response ->
                    if (view == null) return@Listener
                    // The parsed list always replaces the rows. An empty array shows
                    // foodollar_none, and any other result hides the message by passing 0.
                    val offers = Offer.parseList(response)
                    restaurantAdapter?.restaurants = offers
                    if (offers.isEmpty()) showMessage(R.string.foodollar_none) else showMessage(0)
                },
                object : ApiErrorListener(host) {
                    // Every error ends here. With a view, an offline device gets the connection
                    // message and any other failure reads as no offers. It returns true whether or
                    // not a view exists.
                    override fun isLocallyHandled(error: VolleyError): Boolean {
                        if (view != null) {
                            showMessage(if (NetworkUtils.isNetworkConnected()) R.string.foodollar_none
                                        else R.string.error_require_internet_connection)
                        }
                        return true
                    }
                })
        // The handle is stored before queuing, so a zone click or onDestroyView can cancel a
        // request that is still running.
        newRequest.setSendCookies(true)
        request = newRequest
        App.getInstance().requestQueue.add(newRequest)
    }

    private fun showMessage(messageRes: Int) {
        // Does nothing before onCreateView. Callers pass either a string resource or 0, which
        // hides the message.
        val message = messageView ?: return
        if (messageRes == 0) {
            message.visibility = View.GONE
        } else {
            message.setText(messageRes)
            message.visibility = View.VISIBLE
        }
    }
}
