package au.com.selrenor.android.tab.model

/**
 * This enum is used to enumerate the tabs which exist under the ViewPager.
 * Each value is mapped to a unique integer code.
 *
 */
enum class TabType(private val code: Int) {

  /**
   * Represents the DINE tab.
   */
  DINE(1),

  /**
   * Represents the PAY tab.
   */
  PAY(2),

  /**
   * Represents the EARN tab.
   */
  EARN(3),

  /**
   * Represents the GRAB tab.
   */
  GRAB(4),

  /**
   * Represents the ENJOY tab.
   */
  ENJOY(5);

  /**
   * @return The code associated with the tab.
   */
  fun getCode(): Int = code
}
