/*
 * Returns the host activity's default ViewModel factory on each invoke; requireActivity throws
 * when the fragment is unattached.
 */
package au.com.selrenor.android.wallet.lvn

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class AmountFragmentFactory(private val fragment: Fragment) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
