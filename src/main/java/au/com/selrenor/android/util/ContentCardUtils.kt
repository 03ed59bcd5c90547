/*
 * Helpers that read lists of CardItem wrappers around appboy content cards without changing them.
 * One finds the largest image aspect ratio among the cards. One picks a merchant whose branch no
 * card already shows. Two answer yes/no checks on card titles and types. All are stateless
 * companion functions.
 */
package au.com.selrenor.android.util

import android.text.TextUtils
import au.com.selrenor.android.merchant.detail.model.Merchant
import au.com.selrenor.android.model.CardItem
import com.appboy.models.cards.BannerImageCard
import com.appboy.models.cards.CaptionedImageCard
import com.appboy.models.cards.Card
import java.util.ArrayList

class ContentCardUtils {

    companion object {

        /**
         * Starts at 1, so the result is never below 1, and an empty list gives 1. Only banner and
         * captioned image cards supply their own ratio; any other card, or a null one, counts as
         * 1. Example: ratios 0.8 and 1.5 give 1.5, while a single 0.5 gives 1.
         */
        fun getMaxAspectRatio(contentCards: ArrayList<CardItem>): Float {
            var result = 1f
            for (item: CardItem in contentCards) {
                val card: Card? = item.mCard
                val currentImageAspect: Float =
                    if (card is BannerImageCard) card.aspectRatio else if (card is CaptionedImageCard) card.aspectRatio else 1f

                if (currentImageAspect > result) {
                    result = currentImageAspect
                }
            }
            return result
        }

        /**
         * Parses merchantBranchId as a Long and returns the first merchant with that branchId,
         * unless a card in list already carries a merchant with the same branch id, in which case
         * it returns null. A null id, null merchants or no matching branch also give null. A
         * non-numeric id makes toLong throw, and the exception is logged and null returned.
         */
        fun findMatchingMerchant(
            list: ArrayList<CardItem>,
            merchantBranchId: String?,
            merchants: ArrayList<Merchant>?
        ): Merchant? {
            try {
                val seekBranchId =
                    if (merchantBranchId != null) merchantBranchId.toLong() else null
                if (merchants != null) {
                    for (merchant: Merchant in merchants) {

                        if (seekBranchId != null && seekBranchId == merchant.branchId) {
                            for (item: CardItem in list) {
                                if (item.merchant != null) {
                                    val itemMerchant = item.merchant

                                    if (itemMerchant != null && itemMerchant.branchId == merchant
                                            .branchId
                                    ) {
                                        // there's a card with same branch id, no match here
                                        return null
                                    }
                                }
                            }
                            // The first merchant whose branch id matches decides the outcome;
                            // later merchants are never examined.
                            return merchant
                        }
                    }
                }
                // fall through for no match
            } catch (e: Exception) {
                ErrorLogger.logException(e)
            }
            return null
        }

        // true if any card has a non-empty title that differs from the experiment id
        fun hasMismatchedCard(list: ArrayList<CardItem>, experimentId: String?): Boolean {
            for (item: CardItem in list) {
                if (!TextUtils.isEmpty(item.title) && !item.title
                        .equals(experimentId, ignoreCase = true)
                ) {
                    return true
                }
            }
            return false
        }

        // true if the type matches one of the known card types
        fun isKnownType(type: String?, experimentId: String?): Boolean {
            if (type != null) {
                for (known in KnownType.values()) {
                    if (known.value == type) {
                        return true
                    }
                }
            }
            return false
        }
    }
}
