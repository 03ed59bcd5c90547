/*
 * Shows the handle and amount that the amount step left in the shared WalletViewModel, observing
 * both LiveData values so that the texts follow any later change while this view exists.
 */
package au.com.selrenor.android.wallet.lvn

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import au.com.selrenor.android.R
import au.com.selrenor.android.util.KeyboardUtils
import au.com.selrenor.android.util.NumberFormatter
import au.com.selrenor.android.wallet.payment.WalletViewModel

/**
 * Second step of sending LVN credit: shows the recipient and the amount held by the activity's
 * WalletViewModel; the Send button (android:onClick="toSend") asks the activity to send.
 */
class SendLVNConfirmFragment : Fragment() {

    private val viewModel: WalletViewModel by ViewModelLazy(WalletViewModel::class,
            ConfirmFragmentStore(this), ConfirmFragmentFactory(this))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_send_lvn_confirm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val handleView = view.findViewById<TextView>(R.id.send_lvn_confirm_handle)
        val amountView = view.findViewById<TextView>(R.id.send_lvn_confirm_amount)
        // Bound to viewLifecycleOwner, so the observers end when the view is destroyed and do not
        // pile up when the view is created again.
        viewModel.handle.observe(viewLifecycleOwner) { handleView.text = getString(R.string.handle_str, it) }
        viewModel.balance.observe(viewLifecycleOwner) {
            // A null balance, which the amount step stores for unparsable text, is shown as a
            // formatted 0.0 instead of a blank.
            amountView.text = KeyboardUtils.getDollarSign() + NumberFormatter.formatTwoDecimals(it ?: 0.0)
        }
    }
}
