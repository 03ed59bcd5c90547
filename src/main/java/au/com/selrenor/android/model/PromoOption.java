/*
 * Parses a purchasable promo option: id, price, worth and the popular flag are all required. It
 * then derives whole-unit price and savings figures and a percentage label from them. Any missing
 * key is logged and gives null.
 */
package au.com.selrenor.android.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import au.com.selrenor.android.util.ErrorLogger;
import au.com.selrenor.android.util.NumberFormatter;

/**
 * A single promo option available for buying.
 */
public class PromoOption implements Serializable {
    
    public int id;
    public double price;
    public double worth;
    public boolean popular;
    // price and savings in units of 50 per dollar
    public int priceUnits;
    public int savingsUnits;
    public String savingsLabel;

    public static PromoOption fromJson(JSONObject obj) {
        if (null == obj)
            return null;
        try {
            PromoOption offer = new PromoOption();
            offer.id = obj.getInt("id");
            offer.price = obj.getDouble("price");
            offer.worth = obj.getDouble("worth");
            offer.popular = obj.getBoolean("popular");
            // The price is rounded up to whole dollars before multiplying by 50. For example, 9.5
            // becomes 10 and then 500.
            offer.priceUnits = 50 * ((int) Math.ceil(offer.price));
            // Savings are truncated toward zero: worth 12 and price 9.5 give 2.5 × 50 = 125. The
            // label is then 100 × 125 / 500 = 25, with no decimal because it divides exactly.
            // Price 15 and worth 20 give 250 / 750, which is not exact, so formatOneDecimal gets
            // 33.33….
            offer.savingsUnits = (int) (50 * (offer.worth - offer.price));
            // the label shows the savings percentage
            offer.savingsLabel = 100 * offer.savingsUnits % offer.priceUnits == 0 ? "" + (100 * offer.savingsUnits / offer.priceUnits) : NumberFormatter.formatOneDecimal(1.0 * 100 * offer.savingsUnits / offer.priceUnits);
            return offer;
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
        return null;
    }
}
