/*
 * Supplies the three pager pages: run at position 0, editor at 1, and settings for any other
 * position.
 */
package com.example.grkide

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class GrkPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    override fun getItemCount(): Int = 3

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> RunFragment()
            1 -> EditorFragment()
            else -> SettingsFragment()
        }
    }
}
