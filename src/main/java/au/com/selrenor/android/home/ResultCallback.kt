/*
 * Reports to a caller that work started, failed with a message, or finished.
 */
package au.com.selrenor.android.home

interface ResultCallback {
    fun onStarted()
    fun onError(message: String)
    fun onFinished()
}
