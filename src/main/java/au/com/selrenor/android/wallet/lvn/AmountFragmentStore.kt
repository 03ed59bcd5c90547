/*
 * Returns the host activity's ViewModelStore, so view models kept there belong to the activity,
 * not the fragment.
 */
package au.com.selrenor.android.wallet.lvn

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class AmountFragmentStore(private val fragment: Fragment) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
