/*
 * Types the view for CreateHandlePresenter without adding anything to ResultCallback.
 */
package au.com.selrenor.android.wallet.payment

import au.com.selrenor.android.home.ResultCallback

interface CreateHandleView : ResultCallback
