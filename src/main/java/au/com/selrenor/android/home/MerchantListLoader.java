/*
 * Supplies BaseListLoader with the payment cards returned by CreditCardManager.getItems(false).
 */
package au.com.selrenor.android.home;

import android.content.Context;

import au.com.selrenor.android.data.CreditCardManager;
import au.com.selrenor.android.model.PaymentCard;

import java.util.ArrayList;

public class MerchantListLoader extends BaseListLoader<PaymentCard> {

	public MerchantListLoader(Context context) {
		super(context);
	}

	@Override
	protected ArrayList<PaymentCard> fetchItems() {
		return CreditCardManager.getInstance().getItems(false);
	}
}
