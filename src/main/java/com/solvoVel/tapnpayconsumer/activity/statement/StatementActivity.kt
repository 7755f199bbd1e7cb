/*
 * Shows a two-tab statement screen. A ViewPager2 uses an adapter that creates a
 * MiniStatementFragment at position 0 and a DetailsStatementFragment at position 1.
 * TabLayoutMediator links the tabs to the pager and labels each tab from titles by its position.
 * onCreate sets the layout before calling init, because init finds the pager and tab views by id.
 */
package com.solvoVel.tapnpayconsumer.activity.statement

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.base.BaseActivityForTapNPayService
import com.solvoVel.tapnpayconsumer.activity.statement.fragments.detailsStatement.DetailsStatementFragment
import com.solvoVel.tapnpayconsumer.activity.statement.fragments.miniStatement.MiniStatementFragment

class StatementActivity : BaseActivityForTapNPayService() {
    /**
     * Tab labels are indexed by pager position, so their order must match the positions in
     * createFragment.
     */
    val titles = arrayOf("Today", "Details")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statement)
        init()
    }

    private fun init() {
        // The !! throws if the activity's theme provides no action bar.
        supportActionBar!!.elevation = 0F
        supportActionBar!!.title = "Statement"
        val viewPager = findViewById<ViewPager2>(R.id.pager)
        viewPager.adapter = ViewPagerFragmentAdapter(this)
        val tabLayout: TabLayout = findViewById(R.id.tabLayout)
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = titles[position]
        }.attach()
    }

    private class ViewPagerFragmentAdapter(fragmentActivity: FragmentActivity) :
        FragmentStateAdapter(fragmentActivity) {
        /**
         * This count matches the two entries in titles. Raising it without adding a title would
         * make titles[position] throw an index-out-of-bounds error in the mediator.
         */
        override fun getItemCount(): Int = 2

        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> MiniStatementFragment()
                1 -> DetailsStatementFragment()
                else -> MiniStatementFragment()
            }
        }
    }
}
