package au.com.selrenor.android.merchant.detail.model

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.location.Location
import android.text.Html
import android.text.Spanned
import au.com.selrenor.android.App
import au.com.selrenor.android.R
import au.com.selrenor.android.api.Category
import au.com.selrenor.android.data.AccountManager
import au.com.selrenor.android.data.AppSettings
import au.com.selrenor.android.merchant.detail.MerchantProfileActivity
import au.com.selrenor.android.model.BranchItem
import au.com.selrenor.android.model.InfoBlock
import au.com.selrenor.android.model.MerchantBranch
import au.com.selrenor.android.model.Promotion
import au.com.selrenor.android.model.SearchTerm
import au.com.selrenor.android.model.Slide
import au.com.selrenor.android.util.DateUtils
import au.com.selrenor.android.util.ErrorLogger
import au.com.selrenor.android.util.TextHelper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.abs

/**
 * Entity for a Merchant
 * Instances of these can be obtained by calling fromJson
 */
class Merchant(json: JSONObject?) : BranchItem(), Comparable<Merchant>, Serializable {
    companion object {
        fun fromJson(json: JSONObject?): Merchant {
            return Merchant(json)
        }

        fun startProfile(context: Context, intent: Intent) {
            context.startActivity(withProfileClass(intent))
        }

        fun withProfileClass(intent: Intent): Intent {
            // Only the target class changes; the caller's action and extras are kept.
            intent.setClass(App.getInstance().appContext, MerchantProfileActivity::class.java)
            return intent
        }
    }

    private val maxDistance = 999999999
    private var introductions: ArrayList<InfoBlock>? = null
    var category: Category? = null
        private set

    var nearbySuggestion: Boolean = false
        private set

    var hasVoucher: Boolean = false
        private set

    var isMerchantLevelVoucher: Boolean = false
        private set

    var banners: ArrayList<String>? = null
        private set


    var photos: ArrayList<Slide>? = null
        private set

    var zoneId: Long = 0
        private set

    var name: String? = null
        private set

    var introduction: String? = null
        private set

    var cuisines: String? = null
        private set

    var pricing: String? = null
        private set

    var suburb: String? = null
        private set

    var logo: String? = null
        private set

    var banner: String? = null
        private set

    var rating: Double = 0.0
        private set

    var joinDate: Date? = null
        private set

    private var cashbackRate: String? = null

    private var newbieCashbackRate: String? = null
    var maxVoucherBonus: Double = 0.0
        private set
    var trendingScore = 0
        private set
    private var website: String? = null
    private var email: String? = null
    private var phone: String? = null

    private var url : String? = null

    var coupons: ArrayList<Promotion>? = null
        private set

    private var instagram: String? = null
    private var twitter: String? = null
    private var facebook: String? = null

    var branches: ArrayList<MerchantBranch>? = null
        private set

    private var tags: Set<Int>? = null

    private var matchScore: Int = 0

    var preferredFundraiser: Int = 0
        private set

    var lockinFundraiser: Boolean = false
        private set

    var selrenorStaffOnly: Boolean = false
        private set

    init {
        populate(json)
    }

    fun startProfileActivity(context: Context) {
        context.startActivity(createProfileIntent(context))
    }

    fun startProfileActivityWithExtras(context: Context, extras: Intent?) {
        val intent = createProfileIntent(context)
        // Extras are added after the defaults, so any ID, merchantName or merchantLogo keys in
        // them replace the merchant's own values.
        extras?.apply { intent.putExtras(extras) }
        context.startActivity(intent)
    }

    fun hasTag(vararg keys: Int): Boolean {
        // With no tag set every filter passes. A positive key requires that tag and a negative key
        // requires its absence; zero is ignored. Example: hasTag(88, -13) is true only when 88 is
        // present and 13 is not.
        tags ?: return true
        // a negative key requires the tag to be absent
        for (tag in keys) {
            if ((tag > 0) && !tags!!.contains(tag))
                return false
            else if ((tag < 0) && tags!!.contains(abs(tag)))
                return false
        }
        return true
    }

    val couponText: String
        get() = findLatestCoupon()?.getPercentLabel() ?: ""

    fun findLatestCoupon(): Promotion? {
        return if (coupons.isNullOrEmpty()) {
            null
        } else {
            // The last coupon wins if it applies now. Otherwise the first coupon within its time
            // slots is used, scanning from the start of the list.
            coupons!![coupons!!.size - 1].let {
                if (it.isApplicableNow()) {
                    return it
                } else {
                    findCouponWithinTimeSlots()
                }
            }
        }
    }

    private fun findCouponWithinTimeSlots(): Promotion? =
        coupons?.firstOrNull { c -> c.isWithinTimeSlots() }

    fun populate(json: JSONObject?) {
        json ?: return
        try {
            // A missing or non-numeric id throws here, which skips every later field. The
            // exception is logged, not rethrown, so the merchant keeps its defaults or earlier
            // values.
            branchId = json.getLong("id")
            val appSettings = AppSettings.getInstance()
            // When the merchant has no zone, the currently selected zone is used.
            zoneId = json.optLong("zone", appSettings.zoneSelected)
            name = TextHelper.getJsonString(json, "name")
            logo = json.optString("logo")
            banner = json.optString("banner")
            introduction = TextHelper.getJsonString(json, "introduction")
            cuisines = TextHelper.getJsonString(json, "cuisines")
            website = json.optString("website")
            email = json.optString("email")
            phone = json.optString("phone")
            url = json.optString("url")
            // Tags must be parsed before category is built below, because Category.fromCategoryId
            // reads them.
            parseTags(json.optJSONArray("tags"))

            parseBanners(json.optJSONArray("banners"))
            parseCoupons(json.optJSONArray("coupons"))
            parsePhotos(json.optJSONArray("photos"))

            // Email and phone are assigned above because each branch is built with them.
            parseBranches(json.optJSONArray("branches"))
            parseIntroductions(json.optJSONArray("introductions"))
            instagram = json.optString("instagram")
            twitter = json.optString("twitter")
            facebook = json.optString("facebook")
            // An absent rating shows as 4.5. An absent maxVoucherBonus becomes -1.0, which real
            // bonuses cannot use.
            rating = json.optDouble("rating", 4.5)
            pricing = TextHelper.getJsonString(json, "pricing")
            suburb = TextHelper.getJsonString(json, "suburb")
            // A missing or unparseable joinDate becomes DateUtils.MIN_DATE rather than null.
            joinDate = DateUtils.parseDateOrDefault(json.optString("joinDate"), DateUtils.MIN_DATE)
            trendingScore = json.optInt("trendingScore")
            cashbackRate = TextHelper.getJsonString(json, "cashbackRate")
            newbieCashbackRate = TextHelper.getJsonString(json, "newbieCashbackRate")
            maxVoucherBonus = json.optDouble("maxVoucherBonus", -1.0)
            preferredFundraiser = json.optInt("preferredFundraiser")
            lockinFundraiser = json.optBoolean("lockinFundraiser")
            selrenorStaffOnly = json.optBoolean("selrenorStaffOnly", false)
            // Pricing is read again here, so a later change to the pricing property does not
            // affect the category.
            category = Category.fromCategoryId(
                json.optInt("category"),
                tags,
                TextHelper.getJsonString(json, "pricing")
            )
            // Without these keys a merchant counts as a nearby suggestion and as having a
            // merchant-level voucher, but not as having a voucher.
            nearbySuggestion = json.optBoolean("nearbySuggestion", true)
            hasVoucher = json.optBoolean("hasVoucher", false)
            isMerchantLevelVoucher = json.optBoolean("isMerchantLevelVoucher", true)
        } catch (e: JSONException) {
            ErrorLogger.logException(e)
        }
    }

    fun matchesSearch(keyword: SearchTerm): Boolean {
        // The score is reset on every call and set to 10 only on a name match. A word pattern
        // takes priority over raw text, and raw text takes priority over dollar signs.
        matchScore = 0
        if (null != keyword.wordPattern) return matchesSecondaryKeyword(keyword)
        if (null != keyword.rawText) {
            return matchesPrimaryKeyword(keyword) // search the terms
        } else if ((null == keyword.dollarSigns) || (keyword.negated != (pricing == keyword.dollarSigns))) {
            return true // no dollar signs or the search states only show merchants that are marked with n dollar signs and this matches
        }
        return false // ignore
    }

    /**
     * This handles matching merchants by the raw string text. The matching rules this has are:
     * - merchant name containing the search term will give score of 10.
     * - All other patterns search for a match within merchant name, cuisine category, branch
     * names or branch suburbs
     * - if the match uses a negated filter this will return true if the text is NOT found in the
     * merchant.
     *
     * @param keywords: The SearchTerm containing the text to search
     * @return boolean
     */
    private fun matchesPrimaryKeyword(keywords: SearchTerm): Boolean {
        // a name match gives a score of 10
        if (nameContains(keywords.rawText)) {
            matchScore = 10
            // nameContains is already true here, so this returns true unless the term is negated.
            // A negated name match fails but still leaves the score at 10.
            return (keywords.rawText == "") || (keywords.negated != nameContains(keywords.rawText))
        } else {
            return (keywords.rawText == "") || (keywords.negated != matchesText(keywords.rawText))
        }
    }

    /**
     * This handles matching rules based on the word pattern of the search term
     *
     * @param keywords: The SearchTerm containing the text to search
     * @return boolean
     */
    private fun matchesSecondaryKeyword(keywords: SearchTerm): Boolean {
        if (nameMatches(keywords.wordPattern)) { // matches merchant name, give a high score
            matchScore = 10
            return (keywords.negated != nameMatches(keywords.wordPattern))
        } else {
            return (keywords.negated != matchesPattern(keywords.wordPattern))
        }
    }

    private fun matchesText(text: String?): Boolean {
         text ?: return false
        // Merchant and branch fields are lowercased, but the text is not, so the caller must pass
        // lowercase text for a match. For example, "Thai" never matches.
        return name?.lowercase(Locale.ENGLISH)?.contains(text) ?: false || cuisines?.lowercase(Locale.ENGLISH)
            ?.contains(text) ?: false || branchNameContains(text) || branchSuburbContains(text)
    }

    private fun matchesPattern(pattern: Pattern?): Boolean {
        pattern ?: return false
        // find() matches anywhere in the value, and the case rules come from the pattern itself
        // since the fields are not lowercased.
        return name?.let { pattern.matcher(it).find() } ?: false
                || cuisines?.let { pattern.matcher(it).find() } ?: false
                || branchSuburbMatches(pattern)
                || branchNameMatches(pattern)
    }

    private fun branchNameContains(text: String): Boolean {
        return branches?.any { it.name.lowercase(Locale.ENGLISH).contains(text)} ?: false

    }

    private fun branchSuburbContains(text: String): Boolean {
        return branches?.any { it.suburb.lowercase(Locale.ENGLISH).contains(text)} ?: false

    }

    private fun branchNameMatches(pattern: Pattern): Boolean {
        return branches?.any { pattern.matcher(it.name).find()} ?: false

    }

    private fun branchSuburbMatches(pattern: Pattern): Boolean {
        return branches?.any { pattern.matcher(it.suburb).find()} ?: false
    }

    private fun nameContains(text: String?): Boolean {
        text ?: return false
        return name?.lowercase(Locale.ENGLISH)?.contains(text) ?: false
    }

    private fun nameMatches(pattern: Pattern?): Boolean {
        name ?: return false
        pattern ?: return false
        return pattern.matcher(name!!).find()
    }

    /**
     * Read the introductions from the json array
     */
    private fun parseIntroductions(jsonIntroductions: JSONArray?) {
        val introductions = ArrayList<InfoBlock>()
        jsonIntroductions?.apply {
            for (i in 0 until length()) {
                val obj = optJSONObject(i)
                InfoBlock.fromJson(obj)?.apply {
                    introductions.add(this)
                }
            }
        }
        // Each parser assigns a fresh list, so after a full populate these lists are never null,
        // only empty.
        this.introductions = introductions
    }

    /**
     * Read the banner entries from the json array
     */
    private fun parseBanners(jsonBanners: JSONArray?) {
        val bannerList = ArrayList<String>()
        jsonBanners?.apply {
            for (i in 0 until length()) {
                val banner = optString(i)
                if (null != banner) {
                    bannerList.add(banner)
                }
            }
        }
        banners = bannerList
    }

    /**
     * Parse the provided json array and add each entry to our branches array
     */
    private fun parseBranches(jsonBranches: JSONArray?) {
        val branchList = ArrayList<MerchantBranch>()
        jsonBranches?.apply {
            for (i in 0 until length()) {
                val branchObj = MerchantBranch.fromJson(optJSONObject(i), email, phone)
                branchObj?.apply {
                    branchList.add(branchObj)
                }
            }
        }
        branches = branchList
    }

    /**
     * Read in the coupons offered by the merchant
     */
    private fun parseCoupons(jsonCoupons: JSONArray?) {
        val couponList = ArrayList<Promotion>()
        jsonCoupons?.apply {
            for (i in 0 until length()) {
                val couponDetails = optJSONObject(i)
                Promotion.fromJson(couponDetails)?.apply {
                    couponList.add(this)
                }
            }
        }
        coupons = couponList
    }

    /**
     * Read in the list of photos the merchant wants to present
     */
    private fun parsePhotos(jsonPhotos: JSONArray?) {
        val photoList = ArrayList<Slide>()
        jsonPhotos?.apply {
            for (i in 0 until length()) {
                val slideObj = Slide.fromJson(optJSONObject(i))
                slideObj?.apply {
                    photoList.add(this)
                }
            }
        }
        photos = photoList
    }

    /**
     * Read the tags associated with this profile, these are used for filtering
     */
    private fun parseTags(jsonAttrs: JSONArray?) {
        val attrs = HashSet<Int>()
        jsonAttrs?.apply {
            for (i in 0 until length()) {
                // Non-integer entries default to -1, and zero or negative values are dropped, so
                // the set holds only positive ids; hasTag relies on this to use negative keys for
                // absence.
                val tag = optInt(i, -1)
                if (tag > 0) {
                    attrs.add(tag)
                }
            }
        }
        tags = attrs
    }

    private fun createProfileIntent(context: Context): Intent {
        return Intent(context, MerchantProfileActivity::class.java).apply {
            putExtra("ID", branchId)
            putExtra("merchantName", name)
            putExtra("merchantLogo", logo)
        }
    }

    fun hasTag95(): Boolean  = hasTag(95)

    fun hasTag13(): Boolean = hasTag(13)

    fun describe(): String {
        return "Merchant{" +
                "name='" + name + '\'' +
                ", cuisines='" + cuisines + '\'' +
                ", pricing='" + pricing + '\'' +
                ", listBanner='" + banner + '\'' +
                ", rating=" + rating +
                ", cashBackRate='" + cashbackRate + '\'' +
                ", id=" + branchId +
                ", branches=" + (branches?.size?: 0) +
                ", isMerchantLiked=" + AccountManager.getInstance().isMerchantStashed(this.branchId) +
                '}'
    }


    /**
     * The comparison ignores case, and a null name on either side makes the two merchants compare
     * equal.
     */
    override fun compareTo(other: Merchant) = other.name?.let {
        name?.compareTo(it, true)
    } ?: 0

    fun hasTag88(): Boolean = hasTag(88)

    fun hasTag86(): Boolean = hasTag(86)

    fun hasTag87(): Boolean = hasTag(87)

    /**
     * Guests and accounts without the newbie offer see the standard rate; all others see the
     * newbie rate.
     */
    fun getCashbackRate(): String? {
        return if (AccountManager.getInstance().isGuest || !AccountManager.getInstance()
                .isShowNewbieOffer
        ) {
            cashbackRate
        } else {
            newbieCashbackRate
        }
    }

    fun getMatchScoreValue(): Int {
        return matchScore
    }

    fun buildCuisineText(
        mContext: Context,
        branch: MerchantBranch,
        prefix: String,
        textPaint: Paint,
        maxWidth: Int
    ): Spanned {
        var cuisinePrefix = prefix
        val sb = StringBuffer()
        val shownCuisine =
            cuisines?.split(",") ?: emptyList()
        var extra = ""
        var numCuisines: Int
        // Measuring happens only for two or more cuisines. One cuisine, or none, is appended as it
        // is.
        if (shownCuisine.size > 1) {
            numCuisines = 0
            // count how many cuisines fit into the available width
            for (cuisine in shownCuisine) {
                numCuisines++
                cuisinePrefix = " $cuisinePrefix$cuisine,"
                // maxWidth is the available width in pixels. Counting stops at the first cuisine
                // that overflows and excludes it. Each step also prepends a space, so the measured
                // string grows slightly faster than the text shown.
                if (maxWidth < textPaint.measureText(cuisinePrefix)) {
                    numCuisines--
                    break
                }
            }

            if (shownCuisine.size > numCuisines)
                // Example: "Thai,Pizza,Cafe" where only two fit gives the text "Thai, Pizza" and
                // extra "+1". When all fit, extra stays empty.
                extra = "+" + (shownCuisine.size - numCuisines)

            for ((index, cuisine) in shownCuisine.withIndex()) {
                if (index >= numCuisines) {
                    break
                }
                sb.append(cuisine)
                if (index != numCuisines - 1) {
                    sb.append(", ")
                }
            }
        } else {
            sb.append(cuisines)
        }

        // A blank prefix always picks the all-closed string, whatever the branch state. Otherwise
        // the branch's open state chooses the string.
        return if (prefix.isBlank()) {
            Html.fromHtml(
                mContext.getString(
                    R.string.merchant_cuisine_all_closed,
                    sb.toString(),
                    extra
                )
            )
        } else {
            if (branch.isOpenNow) {
                Html.fromHtml(mContext.getString(R.string.merchant_cuisine_open_str, sb.toString(), extra))
            } else {
                Html.fromHtml(
                    mContext.getString(
                        R.string.merchant_cuisine_close_str,
                        sb.toString(),
                        extra
                    )
                )
            }
        }
    }

    /**
     * Locate a particular branch by its ID
     */
    fun findBranchById(branchId: Long): MerchantBranch? =
        branches?.firstOrNull { branch -> branch.id == branchId }

    /**
     * The lookup tries an exact id, then the branch nearest the last known location, then the
     * first branch. It returns null only when there are no branches.
     */
    fun findBranchOrNearest(branchId: Long): MerchantBranch? {
        val branch = findBranchById(branchId)
        if (null != branch) {
            return branch
        }
        return if (null != App.getInstance().lastLocation) {
            findNearestBranch(App.getInstance().lastLocation) ?: branches?.firstOrNull()
        } else {
            branches?.firstOrNull()
        }
    }

    fun findCouponById(couponId: Long): Promotion? =
        coupons?.firstOrNull { coupon -> coupon.id == couponId }


    fun findNearestBranch(location: Location?): MerchantBranch? {
        var merchantBranch: MerchantBranch? = null
        location?.let { locationValue ->
            var minDistance = (maxDistance).toFloat()
            branches?.forEach {
                if (it.hasValidCoordinates()) {
                    val branchDistance = FloatArray(2)
                    // Index 0 of the result array receives the distance in metres.
                    Location.distanceBetween(
                        it.latitude, it.longitude, locationValue.latitude,
                        locationValue.longitude, branchDistance
                    )
                    if (branchDistance[0] < minDistance) {
                        minDistance = branchDistance[0]
                        merchantBranch = it
                    }
                }
            }
        }


        return merchantBranch
    }

    override fun toString(): String {
        return name ?: ""
    }

    fun distanceToNearestBranch(location: Location?): Float {
        val branch = findNearestBranch(location)
        if ((null != location) && (null != branch)) {
            val branchDistance = FloatArray(2)
            Location.distanceBetween(
                branch.latitude, branch.longitude, location.latitude,
                location.longitude, branchDistance
            )
            return branchDistance[0]
        } else {
            // The sentinel 999999999 m is far beyond any real distance on Earth, so merchants with
            // no location or no reachable branch compare as the farthest.
            return (maxDistance).toFloat()
        }
    }
}
