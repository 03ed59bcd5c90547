package au.com.selrenor.android.tab

import androidx.fragment.app.Fragment

/**
 * A page of the tab pager (tab/pager/TabPagerAdapter): one fragment is added per TabType before
 * paging starts.
 */
open class TabFragment : Fragment()
