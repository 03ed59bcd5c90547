/*
 * Serializable value holding an optional product id, merchant name and bill amount as text.
 */
package au.com.selrenor.android.payment.placeholder

import java.io.Serializable

data class SelrenorPayment(
    private val productID: String? = null,
    val merchantName: String? = null,
    val billAmount: String? = null,
) : Serializable
