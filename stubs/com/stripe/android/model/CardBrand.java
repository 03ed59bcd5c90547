// Stand-in for Stripe's CardBrand (stripe-android is served, but its resources need Stripe 3DS2 and
// ConstraintLayout resources that Debian's aapt can't link): the brands the app names, each with the
// card-number lengths it accepts.
package com.stripe.android.model;

public enum CardBrand {
    AmericanExpress(15),
    Visa(16),
    MasterCard(16),
    UnionPay(16, 17, 18, 19),
    Unknown();

    private final int[] lengths;

    CardBrand(int... lengths) {
        this.lengths = lengths;
    }

    public boolean isValidCardNumberLength(String cardNumber) {
        if (cardNumber == null) {
            return false;
        }
        for (int length : lengths) {
            if (cardNumber.length() == length) {
                return true;
            }
        }
        return false;
    }
}
