/*
 * Declares an empty class with no fields or behaviour.
 */
package au.com.selrenor.android.promo.merchant;

public class PromoPlaceholder {
}
