/*
 * Shows one promo credit passed in the launching intent. onCreate reads the serialized
 * PromoCredit, setupViews fills the text fields and creates the adapter, then setupMerchantList
 * builds the merchant rows and routes taps on them. The order matters because setupMerchantList
 * reaches the adapter only through the field that setupViews assigns; if the two were swapped, the
 * safe calls would silently skip the list.
 */
package au.com.selrenor.android.promo

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import au.com.selrenor.android.BaseActivity
import au.com.selrenor.android.MerchantListActivity
import au.com.selrenor.android.MerchantListAllActivity
import au.com.selrenor.android.R
import au.com.selrenor.android.data.DeepLinkStore
import au.com.selrenor.android.model.PromoCredit
import au.com.selrenor.android.merchant.detail.model.Merchant
import au.com.selrenor.android.promo.merchant.PromoMerchant
import au.com.selrenor.android.promo.merchant.PromoMerchantAdapter
import au.com.selrenor.android.util.DateUtils
import au.com.selrenor.android.util.KeyboardUtils
import au.com.selrenor.android.util.NumberFormatter

class PromoCodeDetailActivity : BaseActivity() {

    private var promoCredit: PromoCredit? = null
    private var merchantAdapter: PromoMerchantAdapter? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_promo_detail
    }

    fun onBack(view: View) {
        finish()
    }

    override fun getTitleResId(): Int {
        return R.string.title_activity_promo_code_detail
    }

    private fun setupViews() {
        window.statusBarColor = ContextCompat.getColor(this, R.color.brand_yellow)

        // The position extra defaults to 0 when the launcher did not supply one.
        var displayText = promoCredit?.buildDisplayText(intent.getIntExtra("position", 0))


        findViewById<TextView>(R.id.promo_code_title).text = displayText?.title
        findViewById<TextView>(R.id.promo_code_subtitle).text = displayText?.subtitle
        findViewById<TextView>(R.id.promo_code_intro).text = displayText?.content

        val dateString = DateUtils.formatSlashDate(promoCredit?.useDeadline)
        // The expiry resource is rendered as HTML around the formatted date.
        findViewById<TextView>(R.id.expiry_date).text = Html.fromHtml(getString(R.string.promo_code_credit_expiry, dateString))

        findViewById<TextView>(R.id.promo_code).text = promoCredit?.code
        // An empty or missing code uses INVISIBLE, which keeps its space, while the credit view
        // below uses GONE and collapses.
        findViewById<TextView>(R.id.promo_code).visibility = if (TextUtils.isEmpty(promoCredit?.code)) View.INVISIBLE else View.VISIBLE

        findViewById<TextView>(R.id.promo_code_credit).text = "${KeyboardUtils.getDollarSign()}${NumberFormatter.formatTwoDecimals(promoCredit?.credit ?: 0.0)}"
        // Only a positive credit is shown, and a null credit counts as 0.0.
        findViewById<TextView>(R.id.promo_code_credit).visibility = if ((promoCredit?.credit ?: 0.0) > 0) View.VISIBLE else View.GONE

        merchantAdapter = PromoMerchantAdapter(this)
        findViewById<RecyclerView>(R.id.location_lv).adapter = merchantAdapter
    }

    private fun setupMerchantList() {
        val credit = promoCredit
        if (credit != null) {
            val merchants: MutableList<PromoMerchant> = ArrayList()
            val max = credit.merchantIds.size
            // merchantIds and applicablePlaces are paired by index. applicablePlaces must be at
            // least as long as merchantIds or this loop throws.
            for (i in 0 until max) {
                val id = credit.merchantIds[i]
                val name = credit.applicablePlaces[i]
                merchants.add(PromoMerchant(id, name))
            }

            // Without specific merchants, show a single entry that links to a merchant list
            if (merchants.isEmpty()) {
                // Type 9 picks the choose-restaurant label, and the click handler matches that
                // same text, so both lookups must use one resource.
                val name =
                    if (promoCredit != null && promoCredit!!.type == 9) {
                        getString(R.string.to_choose_restaurant)
                    } else {
                        getString(R.string.to_merchant_list)
                    }

                // With id -1 the row fails the merchantID > 0 test and is routed by name, so empty
                // merchantIds with type 9 gives one row that opens MerchantListActivity.
                merchants.add(PromoMerchant(-1, name))
            }

            merchantAdapter?.updateMerchants(merchants)
        }

        // The listener is attached after updateMerchants, yet clicks still arrive because the view
        // holder reads the listener only when a row is tapped.
        merchantAdapter?.listener = object : PromoMerchantAdapter.OnMerchantClickListener {
            override fun onMerchantClick(merchant: PromoMerchant) {
                // Ids above zero open a merchant profile with the id and name, and any other row
                // is routed by its label.
                if (merchant.merchantID > 0) {
                    val intent = Intent()
                    intent.putExtra("ID", merchant.merchantID)
                    intent.putExtra("merchantName", merchant.name)

                    Merchant.startProfile(this@PromoCodeDetailActivity, intent)
                } else if (merchant.name == getString(R.string.to_choose_restaurant)) {
                    // CLEAR_TOP removes activities above an existing MerchantListActivity in the
                    // task, and the extra selects the foodollar tab.
                    DeepLinkStore.instance.setScreen("foodollars")
                    val intent = Intent(this@PromoCodeDetailActivity, MerchantListActivity::class.java)
                    intent.putExtra("selectedTab", R.id.home_foodollar)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

                    startActivity(intent)
                } else {
                    startActivity(Intent(this@PromoCodeDetailActivity, MerchantListAllActivity::class.java))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        promoCredit = intent.getSerializableExtra("promoCodeModel") as PromoCredit?
        if (promoCredit == null) {
            return
        }

        setupViews()
        setupMerchantList()
    }
}
