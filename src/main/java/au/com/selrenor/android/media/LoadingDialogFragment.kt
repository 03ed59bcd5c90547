/*
 * Shows a full-screen sending animation with a progress bar that a background thread fills, then
 * finishes the hosting activity. onViewCreated binds the views, optionally swaps in the Lottie
 * animation named by the "animationRes" argument, and then starts a thread that posts progress
 * values 1 to 100 to a handler on the looper of the thread that built the fragment. At 100 the
 * handler pauses the animation and shows the sent text. One second later a -1 message finishes the
 * activity.
 */
package au.com.selrenor.android.media

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView

import au.com.selrenor.android.R
import au.com.selrenor.android.ResourceIds
import au.com.selrenor.android.dialog.BaseDialogFragment

/**
 * This dialog fragment shows a sending animation with a progress bar and
 * finishes the activity once the progress is complete.
 */
class LoadingDialogFragment : BaseDialogFragment() {

  companion object



  private var progressBar: ProgressBar? = null
  private var messageView: TextView? = null

  //region Progress thread

  @SuppressLint("HandlerLeak")
  private val handler = object : Handler() {
    override fun handleMessage(msg: Message) {
      super.handleMessage(msg)
      // -1 is the finish signal, sent apart from progress. Any other value is taken as a progress
      // percentage.
      if (msg.what == -1) {
        activity?.finish()

      } else {
        progressBar?.progress = msg.what
        // At 100 only the animation and the text change. The activity stays open until the delayed
        // -1 is handled.
        if (msg.what == 100) {
          view?.let {
            val animationView =
              it.findViewById(ResourceIds.sendingAnimation) as LottieAnimationView?
            animationView?.pauseAnimation()
          }
          messageView?.setText(R.string.sent)
        }

      }
    }
  }

  private fun bindViews() {
    progressBar = view?.findViewById<ProgressBar>(ResourceIds.sendingProgress)
    messageView = view?.findViewById<TextView>(ResourceIds.sendingMessage)
    // A missing argument and a missing arguments bundle both give 0, which keeps the layout's own
    // animation.
    val resourceId = arguments?.getInt("animationRes", 0) ?: 0

    if (resourceId > 0) {
      view?.let {
        val animationView =
          it.findViewById(ResourceIds.sendingAnimation) as LottieAnimationView?
        animationView?.setAnimation(resourceId)
      }
    }
  }

  private fun startProgressThread() {
    Thread {
      var i = 0
      // The pre-increment sends 1 through 100. There are 99 sleeps of 50 ms, so the bar fills in
      // about 4.95 seconds, and then -1 is queued with a further 1000 ms delay.
      while (i < 100) {
        handler.sendEmptyMessage(++i)
        if (i == 100) {
          handler.sendEmptyMessageDelayed(-1, 1000)

        } else {
          Thread.sleep(50)
        }
      }
    }.start()
  }
  //endregion Progress thread

  //region Lifecycle

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState)

    // Remove default white corner then
    // set to transparent for full coverage.
    dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
    return dialog
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View = inflater.inflate(R.layout.layout_ani_sending, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    bindViews()
    // bindViews runs first, so the fields are set before any progress message is handled.
    startProgressThread()
  }
  //endregion Lifecycle
}
