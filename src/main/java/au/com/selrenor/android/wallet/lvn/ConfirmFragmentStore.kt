/*
 * On each invoke, hands back the host activity's ViewModelStore, so stored view models live with
 * the activity.
 */
package au.com.selrenor.android.wallet.lvn

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ConfirmFragmentStore(private val fragment: Fragment) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
