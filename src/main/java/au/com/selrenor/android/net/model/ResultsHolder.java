/*
 * Holds a list of PaymentCard values in a final field named cards, so only the reference is fixed.
 */
package au.com.selrenor.android.net.model;

import au.com.selrenor.android.model.PaymentCard;

import java.util.ArrayList;

public class ResultsHolder {
    public final ArrayList<PaymentCard> cards;

    public ResultsHolder(ArrayList<PaymentCard> cards) {
        this.cards = cards;
    }
}
