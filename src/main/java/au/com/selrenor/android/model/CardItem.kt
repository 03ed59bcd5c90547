/*
 * Pairs a Card with display texts and a merchant that the constructor leaves null.
 */
package au.com.selrenor.android.model

import au.com.selrenor.android.merchant.detail.model.Merchant
import com.appboy.models.cards.Card

class CardItem(val mCard: Card, var title: String?, var description: String?, var subtitle: String?) {

    var merchant: Merchant? = null
}
