/*
 * Sets up the app's only activity. It reads the stored display profile from grk_prefs and applies
 * it as the default night mode, inflates the layout and gives the ViewPager2 its adapter. Then it
 * links the tab bar to the pager, so that choosing a tab shows its page.
 */
package com.example.grkide

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.example.grkide.databinding.ActivityMainBinding
import com.google.android.material.tabs.TabLayoutMediator

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // The stored display profile is applied before the theme is, so a restart keeps it.
        AppCompatDelegate.setDefaultNightMode(
            getSharedPreferences("grk_prefs", MODE_PRIVATE)
                .getInt("grk_profile", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        )
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.viewPager.adapter = GrkPagerAdapter(this)
        // Titles follow GrkPagerAdapter's order of pages.
        val titles = arrayOf("Run", "Editor", "Settings")
        // attach() makes one tab per adapter page and keeps the selected tab and the page in step.
        // titles[position] throws if the adapter has more than three pages.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.text = titles[position]
        }.attach()
    }
}
