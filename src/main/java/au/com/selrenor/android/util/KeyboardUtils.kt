/*
 * Helpers reached through the companion: showing and hiding the soft keyboard through the
 * application's InputMethodManager, a substring test for URLs, and a dollar sign exposed three
 * ways for Kotlin and Java callers.
 */
package au.com.selrenor.android.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import au.com.selrenor.android.App

class KeyboardUtils {
  companion object {
    private class ShowKeyboardTask(val manager: InputMethodManager, val view: View) : Runnable {
      override fun run() {
        manager.showSoftInput(view, 0)
      }
    }

    /**
     * Milliseconds, as used by postDelayed.
     */
    private const val KEYBOARD_SHOW_DELAY = 100L

    fun isUrl(url: String?): Boolean {
      var result = false
      if (url != null) {
        val trimmedUrl = url.trim()
        // True whenever the trimmed text contains http anywhere, not only as a prefix; null gives
        // false.
        result = trimmedUrl.contains("http") || trimmedUrl.contains("https")
      }

      return result
    }

    fun hideKeyboard(anyView: View) {
      // The nullable cast means a missing service does nothing. Any view attached to the window
      // can supply the token.
      val imm = App.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
      if (imm != null) {
        imm.hideSoftInputFromWindow(anyView.windowToken, 0)
      }
    }

    fun showKeyboard(focusView: View) {
      val manager = App.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
      // show the keyboard shortly after the view has requested focus
      focusView.requestFocus()
      focusView.postDelayed(ShowKeyboardTask(manager, focusView), KEYBOARD_SHOW_DELAY)
    }

    val keyboardDollarSign: String
      get() = "$"

    @JvmStatic
    fun getDollarSign(): String = keyboardDollarSign

    /**
     * Without this name, the getter would be getDollarSign and clash on the JVM with the function
     * above.
     */
    @get:JvmName("dollarSignValue")
    val dollarSign: String
      get() = keyboardDollarSign
  }
}
