/*
 * Shared click listener that opens the Intercom messenger for any view it is attached to.
 */
package au.com.selrenor.android.messenger

import android.view.View
import io.intercom.android.sdk.Intercom

object MessengerClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        Intercom.client().displayMessenger()
    }
}
