/*
 * Phases a NetworkState reports, from a running request to its outcome.
 */
package au.com.selrenor.android.paging

enum class Status {
    RUNNING,
    SUCCESS,
    FAILED
}
