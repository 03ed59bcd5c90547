/*
 * Extends ResultCallback with showMessage, whose flag says whether the activity finishes
 * afterwards; pending sends pass true.
 */
package au.com.selrenor.android.wallet.payment

import androidx.annotation.StringRes

import au.com.selrenor.android.home.ResultCallback

interface SendLvnView : ResultCallback {
    fun showMessage(@StringRes stringResId: Int, finishActivity: Boolean)
}
