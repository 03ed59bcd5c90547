/*
 * Loads the branch list with a GET request and marks one branch as selected before handing the
 * list to the adapter. setupLocationList must run before loadBranches. The response reaches the
 * adapter through a null-safe call, so without an adapter the branches are parsed and
 * selectedBranch is set, but nothing is shown. selectedBranchId is the input that picks the
 * branch, and selectedBranch holds the pick from the last response.
 */
package au.com.selrenor.android.voucher

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import au.com.selrenor.android.App
import au.com.selrenor.android.BaseActivity
import au.com.selrenor.android.R
import au.com.selrenor.android.home.VoucherBranchAdapter
import au.com.selrenor.android.model.Branch
import au.com.selrenor.android.net.request.ApiErrorListener
import au.com.selrenor.android.net.request.JsonArrayRequest
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import org.json.JSONArray

/**
 * Shows the branches fetched from the subclass's URL and keeps one of them marked as selected.
 * Subclasses only supply the URL.
 */
abstract class BranchListActivity : BaseActivity(),
    VoucherBranchAdapter.OnBranchSelectedListener {

    /**
     * Zero never matches a branch, because the match also requires branchId > 0. A zero id
     * therefore falls back to the first branch.
     */
    var selectedBranchId: Long = 0
    /**
     * Null until setupLocationList runs. Only this class replaces it.
     */
    var adapter: VoucherBranchAdapter? = null
        private set
    var selectedBranch: Branch? = null
    /**
     * Created on first use by findViewCached and keyed by view id.
     */
    private var viewCache: HashMap<Int, View?>? = null

    open fun setupLocationList() {
        // The cast fails if the layout has no R.id.location_lv, because findViewCached then
        // returns null.
        val locationList = findViewCached(R.id.location_lv) as RecyclerView
        locationList.layoutManager = LinearLayoutManager(this)
        adapter = VoucherBranchAdapter(this)
        // The adapter reports selections back to this activity.
        adapter?.selectionListener = this
        locationList.adapter = adapter
    }

    abstract fun getBranchesUrl(): String

    fun loadBranches() {
        // An empty URL sends no request. The adapter keeps whatever branches it already shows.
        if (TextUtils.isEmpty(getBranchesUrl())) return

        JsonArrayRequest(Request.Method.GET, getBranchesUrl(), null,
            Response.Listener<JSONArray> { response ->
                // Marks the previously selected branch, or the first one if none matches
                var isFound = false
                val branches = Branch.parseList(response)
                // For example, with selectedBranchId 42 and branches 10, 42 and 57, branch 42 is
                // marked and selected. With selectedBranchId 99, none matches and branch 10 is
                // marked and selected instead.
                for (branch in branches) {
                    // Every branch with a matching id is marked active. With duplicate ids,
                    // selectedBranch ends up as the last match.
                    if (branch.branchId > 0 && branch.branchId == selectedBranchId) {
                        isFound = true
                        branch.isActive = true
                        selectedBranch = branch
                    }
                }
                // An empty response leaves selectedBranch as it was. The list is still replaced
                // with the empty one.
                if (!isFound && branches.size > 0) {
                    // The first branch is picked only when no id matched, so a stale or zero
                    // selectedBranchId never leaves a non-empty list without a selection.
                    selectedBranch = branches.get(0)
                    selectedBranch!!.isActive = true
                }
                // selectedBranch is updated even when the adapter is null.
                adapter?.branches = branches
            },
            object : ApiErrorListener(this) {
                // Returning false leaves the error to ApiErrorListener's own handling.
                override fun isLocallyHandled(error: VolleyError): Boolean {
                    return false
                }
            }
        ).run {
            // Inside run, this is the request being configured.
            setSendCookies(true)
            setSendDeviceHeaders(true)
            priority = Request.Priority.IMMEDIATE
            // Cookies, device headers and priority are set before the request is queued, since the
            // queue may dispatch it at once.
            App.getInstance().requestQueue.add(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun getLayoutResId(): Int {
        // Every subclass shares this layout, which must contain R.id.location_lv for
        // setupLocationList.
        return R.layout.activity_participating_locations
    }

    // Looks up views by id once and keeps them for later calls
    open fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        // The map lives as long as the activity, so a view that was found stays cached even if the
        // content view is replaced.
        val cached = viewCache!![id]
        // A null result is not served from the cache. A view that was not found is looked up again
        // on every call.
        if (cached == null) {
            val view = findViewById<View>(id)
            viewCache!![id] = view
            return view
        }
        return cached
    }
}
