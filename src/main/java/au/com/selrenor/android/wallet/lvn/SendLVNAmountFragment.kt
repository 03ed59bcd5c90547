/*
 * Collects the recipient handle and the amount for a transfer of LVN credit, and writes both into
 * the shared WalletViewModel on every keystroke so that the confirm step can read them from there.
 * onViewCreated shows the available credit and puts back earlier entries from the view model. Only
 * then does it attach one TextWatcher to both fields, so the restore itself does not trigger
 * anything. Every later edit goes through updateInput, which both publishes the values and decides
 * whether Next is enabled.
 */
package au.com.selrenor.android.wallet.lvn

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import au.com.selrenor.android.R
import au.com.selrenor.android.data.AccountManager
import au.com.selrenor.android.util.KeyboardUtils
import au.com.selrenor.android.util.NumberFormatter
import au.com.selrenor.android.wallet.payment.WalletViewModel

/**
 * First step of sending LVN credit: the recipient's handle and the amount. Both go into the
 * activity's WalletViewModel as they are typed; the Next button (android:onClick="toNext") is
 * enabled only for a handle and an amount above 0 and within the available credit.
 */
class SendLVNAmountFragment : Fragment() {

    /**
     * Created lazily on first access, which happens in onViewCreated, from the given store and
     * factory producers.
     */
    private val viewModel: WalletViewModel by ViewModelLazy(WalletViewModel::class,
            AmountFragmentStore(this), AmountFragmentFactory(this))

    /**
     * Set in onViewCreated; updateInput reads all three, so it must not run before then or it
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var handleInput: EditText
    private lateinit var amountInput: EditText
    private lateinit var nextButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_send_lvn_amount, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.send_lvn_available).text = getString(R.string.send_lvn_available,
                KeyboardUtils.getDollarSign() + NumberFormatter.formatTwoDecimals(AccountManager.getInstance().availableCredit))
        handleInput = view.findViewById(R.id.send_lvn_handle)
        amountInput = view.findViewById(R.id.send_lvn_amount)
        nextButton = view.findViewById(R.id.send_lvn_next)

        // Coming back from the confirm step shows what was entered before.
        viewModel.handle.value?.let { handleInput.setText(it) }
        // balance holds the parsed Double, so the field shows it as
        // NumberFormatter.formatTwoDecimals gives it back, not as it was typed.
        viewModel.balance.value?.let { amountInput.setText(NumberFormatter.formatTwoDecimals(it)) }

        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                updateInput()
            }
        }
        handleInput.addTextChangedListener(watcher)
        amountInput.addTextChangedListener(watcher)
        // One explicit run without a text change sets the button state for the restored or empty
        // fields and writes them to the view model.
        updateInput()
    }

    private fun updateInput() {
        val handle = handleInput.text.toString().trim()
        // Empty or unparsable text gives null, which clears balance and disables Next; both "" and
        // "abc" end as null.
        val amount = amountInput.text.toString().trim().toDoubleOrNull()
        viewModel.handle.value = handle
        viewModel.balance.value = amount
        // With 20.00 available, 0 or a negative amount fails amount > 0, 20 passes and 20.01 fails
        // the upper bound; a handle of only spaces is empty after trim and also disables.
        nextButton.isEnabled = handle.isNotEmpty() && amount != null && amount > 0 &&
                amount <= AccountManager.getInstance().availableCredit
    }
}
