package au.com.selrenor.android.tab

/**
 * Implemented by components whose content can be refreshed.
 */
interface Refreshable {
  /**
   * Refreshes the content.
   */
  fun refresh()
}
