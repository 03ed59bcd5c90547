/*
 * Holds the wallet handle and balance as LiveData that observers can watch and callers can set.
 */
package au.com.selrenor.android.wallet.payment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class WalletViewModel : ViewModel() {
    val handle = MutableLiveData<String>()
    val balance = MutableLiveData<Double>()
}
