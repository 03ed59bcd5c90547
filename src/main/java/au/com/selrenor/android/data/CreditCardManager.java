/*
 * Card-list repository built on PaymentMethodList. It supplies the card-specific parts: parsing a
 * PaymentCard, the endpoint and cache file, and matching stored entries by fingerprint. On top of
 * that it keeps the default-card choice in AppSettings and reconciles the Google Pay entry on
 * every getItems call. When AppSettings reports it valid and the list lacks it, the entry is saved
 * and put first; when it is not valid, AccountManager removes it.
 */
package au.com.selrenor.android.data;

import au.com.selrenor.android.App;
import au.com.selrenor.android.R;
import au.com.selrenor.android.api.PaymentUrls;
import au.com.selrenor.android.home.PaymentMethodList;
import au.com.selrenor.android.model.PaymentCard;
import au.com.selrenor.android.net.model.ResultsHolder;
import au.com.selrenor.android.util.ServiceScheduler;

import java.util.ArrayList;

import org.json.JSONObject;

public class CreditCardManager extends PaymentMethodList<PaymentCard, ResultsHolder> {
    private static CreditCardManager instance;

    /**
     * Returns a CreditCardManager instance
     *
     * @return CreditCardManager instance
     */
    public static CreditCardManager getInstance() {
        if (instance == null) {
            instance = new CreditCardManager();
        }
        return instance;
    }

    /**
     * The default is recorded only after saveOrRevert reports success, using the fingerprint
     * parsed from the same JSON.
     */
    public boolean saveCard(JSONObject cardJson, boolean isTemporary, boolean isDefaultCard) {
        boolean success = super.saveOrRevert(cardJson, isTemporary);

        // save the fingerprint to settings as default card
        if (success && isDefaultCard) {
            PaymentCard paymentCard = PaymentCard.fromJson(cardJson);
            AppSettings.getInstance().setDefaultCard(paymentCard.fingerprint);
        }

        return success;
    }

    @Override
    protected ResultsHolder wrapResult(ArrayList<PaymentCard> result) {
        return new ResultsHolder(result);
    }

    /**
     * Returns the card whose fingerprint matches the stored default. With no stored default or no
     * match it returns the first card, and it returns null when the list is null or empty. Reading
     * through getItems(true) also runs the Google Pay reconciliation.
     */
    public PaymentCard getDefaultCard() {
        String defaultCardFingerprint = AppSettings.getInstance().getDefaultCard();

        ArrayList<PaymentCard> cards = getItems(true);
        if (cards != null && cards.size() > 0) {
            if (defaultCardFingerprint.length() > 0) {
                for (PaymentCard cardFromServer : cards) {
                    if (cardFromServer.fingerprint.equals(defaultCardFingerprint)) {
                        return cardFromServer;
                    }
                }
            }
            // otherwise return the first one
            return cards.get(0);
        }
        return null;
    }

    public boolean hasAlipay() {
        ArrayList<PaymentCard> cards = getItems(true);
        if (cards != null) {
            for (PaymentCard card : cards) {
                // The comparison ignores case against the localized resource string.
                if (card.paymentMethod.equalsIgnoreCase(App.getInstance().getString(R.string.alipay))) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasGooglePay(ArrayList<PaymentCard> cards) {
        if (cards != null) {
            for (PaymentCard card : cards) {
                if (card.paymentMethod.equalsIgnoreCase(App.getInstance().getString(R.string.google_payment_method))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected PaymentCard parseItem(JSONObject jsonObject) {
        return PaymentCard.fromJson(jsonObject);
    }

    @Override
    public ArrayList<PaymentCard> getItems(boolean allowRefresh) {
        ArrayList<PaymentCard> cards = super.getItems(allowRefresh);
        // Saved as temporary and not as default, so the stored default card is unchanged. It is
        // inserted at index 0, which makes getDefaultCard's fallback pick it.
        if (cards != null && AppSettings.getInstance().isGooglePayValid() && !hasGooglePay(cards)) {
            saveCard(PaymentCard.getGooglePayJson(), true, false);
            cards.add(0, PaymentCard.getGooglePay());
        } else if (!AppSettings.getInstance().isGooglePayValid()) {
            AccountManager.getInstance().removeGooglePayCard();
        }
        return cards;
    }

    @Override
    protected void requestRefresh() {
        ServiceScheduler.scheduleCardListUpdate(false);
    }

    @Override
    protected String getEndpoint(String fingerprint) {
        return PaymentUrls.cardUrl(fingerprint);
    }

    /**
     * @return true if fingerprint matches
     */
    @Override
    protected boolean matchesByName(JSONObject json, String paymentItem) {
        // optString gives "" for a missing fingerprint, so such an entry matches only an empty
        // payment item.
        return json.optString("fingerprint").equals(paymentItem);
    }

    @Override
    protected String getUrl() {
        return "https://api.service.example/v3/payment/card";
    }

    @Override
    protected String getCacheKey() {
        return "credit-cards.json";
    }

    @Override
    protected int getMaxAge() {
        return 60;
    }

    @Override
    protected int getCacheVersion() {
        return 43200;
    }
}
