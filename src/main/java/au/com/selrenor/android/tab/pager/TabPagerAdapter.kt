/*
 * Serves tab fragments to a ViewPager in the order they were added, while the page count is fixed
 * at the number of TabType values, which is five. Callers must add all five fragments first, or
 * getItem throws an IndexOutOfBoundsException.
 */
package au.com.selrenor.android.tab.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import au.com.selrenor.android.tab.TabFragment
import au.com.selrenor.android.tab.model.TabType

class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
  
  private val mFragmentList = ArrayList<TabFragment>()
  private val pageCount = TabType.values().size
  
  fun addFragment(fragment: TabFragment) {
    mFragmentList.add(fragment)
  }
  
  override fun getCount() = pageCount
  
  override fun getItem(position: Int): Fragment = mFragmentList[position]
}
