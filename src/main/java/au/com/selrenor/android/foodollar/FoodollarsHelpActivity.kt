/*
 * Shows the foodollars help screen as a RecyclerView of numbered entries from HelpAdapter, with
 * the title and an up button in the action bar.
 */
package au.com.selrenor.android.foodollar

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import au.com.selrenor.android.BaseActivity
import au.com.selrenor.android.R
import au.com.selrenor.android.ResourceIds
import au.com.selrenor.android.foodollar.adapter.HelpAdapter

class FoodollarsHelpActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_foodolloars_help)

        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The adapter reads its entries from resources when it is built, so the list is filled
        // straight away.
        findViewById<RecyclerView>(ResourceIds.rvHelp).adapter = HelpAdapter(this)
    }

    override fun getTitleResId(): Int {
        return R.string.screen_foodollars_help
    }
}
