/*
 * Pairs a Transaction with an int quantity. The constructor stores both exactly as given, and both
 * fields stay public and reassignable.
 */
package au.com.selrenor.android.net.model;

import au.com.selrenor.android.model.Transaction;

public class ProductSelection {
    public Transaction product;
    public int quantity;

    public ProductSelection(Transaction product, int quantity) {
        this.product = product;
        this.quantity = quantity;
    }
}
