/*
 * Declares an empty class that has no members.
 */
package au.com.selrenor.android.payment.placeholder;

public class PaymentPlaceholder {
}
