package au.com.selrenor.android.payment

// Closes the cashback dialog if it is still on screen.
internal class DismissCashbackTask(private val dialog: EarnCashbackDialog) : Runnable {
    override fun run() {
        if (dialog.isDialogShowing) {
            // Allows state loss because the delay may end after the activity has saved its state.
            dialog.dismissAllowingStateLoss()
        }
    }
}
