/*
 * Base for bottom sheet dialogs. onCreateDialog builds the dialog, inflates the subclass layout
 * from getLayoutResId into it and then calls initViews. When the arguments allow it, a shared show
 * listener resizes and expands the sheet each time it appears. The inflated view stays reachable
 * through getContentView.
 */
package au.com.selrenor.android.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import au.com.selrenor.android.R
import au.com.selrenor.android.util.ScreenUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class BaseBottomSheetFragment : BottomSheetDialogFragment() {

	private var dialog: Dialog? = null
	private var viewCache: HashMap<*, *>? = null
	private var contentView: View? = null

	@LayoutRes
	abstract fun getLayoutResId(): Int
	abstract fun initViews()

	open fun clearViewCache() {
		viewCache?.clear()
	}

	private fun installShowListener() {
		dialog?.setOnShowListener(BottomSheetShowListener)
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

		// A non-zero theme builds the BottomSheetDialog directly with that style; theme 0 falls
		// back to the default dialog from the superclass.
		dialog = if (theme != 0) BottomSheetDialog(requireContext(), theme) else super.onCreateDialog(savedInstanceState)
		// A Bundle without the key counts as full screen because the default is true, but with no
		// arguments at all no listener is installed.
		arguments?.takeIf { it.getBoolean("isFullScreen", true) }?.apply {
			installShowListener()
		}
		// Without an activity to inflate from, the dialog is returned empty, and neither the
		// content view nor initViews is set up.
		if (activity == null) return dialog as Dialog

		contentView = LayoutInflater.from(activity).inflate(getLayoutResId(), null)
		if (contentView != null) {
			dialog?.setContentView(contentView!!)
			// Runs only after the content view is attached, so subclasses can look their views up
			// from it.
			initViews()
		}
		return dialog as Dialog
	}

	override fun onDestroyView() {
		super.onDestroyView()
		clearViewCache()
	}

	fun getContentView(): View? {
		return contentView
	}

	/**
	 * One stateless listener object is shared by every fragment instance.
	 */
	companion object BottomSheetShowListener : DialogInterface.OnShowListener {
		// Sizes the sheet to 90% of the screen height and opens it expanded
		override fun onShow(dialog: DialogInterface?) {
			val bottomSheetDialog = dialog as BottomSheetDialog
			val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
			var lp = bottomSheet?.layoutParams as CoordinatorLayout.LayoutParams
			val windowHeight = ScreenUtils.getMaxScreenSize()
			// For example, a screen size of 2000 gives a sheet height of 1800 pixels.
			lp.height = (windowHeight * 0.9).toInt()
			bottomSheet?.layoutParams = lp

			val behavior = BottomSheetBehavior.from(bottomSheet!!)
			behavior.state = BottomSheetBehavior.STATE_EXPANDED

			// The peek height is set to the full display height from the system resources.
			behavior.peekHeight = Resources.getSystem().displayMetrics.heightPixels
		}
	}
}
