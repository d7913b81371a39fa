/*
 * Lets the user pick one of three display profiles from a spinner. A choice is stored under
 * grk_profile in grk_prefs, shown as a summary and a note, and applied as AppCompat's default
 * night mode; MainActivity reads the same key at start. The view binding lives from onCreateView
 * to onDestroyView. prefs is opened lazily, on first use, once the fragment has a context.
 * onViewCreated fills the spinner from PROFILES and selects the stored mode, and from then on the
 * listener stores and applies each choice.
 */
package com.example.grkide

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import com.example.grkide.databinding.FragmentSettingsBinding

class SettingsFragment : Fragment() {

    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private var _binding: FragmentSettingsBinding? = null
    /**
     * Non-null view of _binding; reading it before onCreateView or after onDestroyView throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    private val prefs: SharedPreferences by lazy {
        requireContext().getSharedPreferences("grk_prefs", Context.MODE_PRIVATE)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item,
            PROFILES.map { it.label })
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.spinnerProfile.adapter = adapter
        val stored = prefs.getInt("grk_profile", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        // indexOfFirst gives -1 when the stored mode matches no profile, and maxOf turns that into
        // 0, the System default entry.
        binding.spinnerProfile.setSelection(maxOf(0, PROFILES.indexOfFirst { it.mode == stored }))

        // The spinner also reports its first selection, which fills summary and note.
        binding.spinnerProfile.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val profile = PROFILES[position]
                // apply() writes in the background; the file and key match what MainActivity
                // reads, so the choice is used again after a restart.
                prefs.edit().putInt("grk_profile", profile.mode).apply()
                binding.tvProfileSummary.text = profile.summary
                binding.tvActiveNote.text = "Active profile: ${profile.label}"
                // Last, since a changed mode recreates the activity.
                AppCompatDelegate.setDefaultNightMode(profile.mode)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * label fills the spinner and the note, mode is an AppCompatDelegate night mode, and summary
     * fills tvProfileSummary.
     */
    private class Profile(val label: String, val mode: Int, val summary: String)

    companion object {
        /**
         * The list order is the spinner order, so positions 0, 1 and 2 are System default, Light
         * and Dark.
         */
        private val PROFILES = listOf(
            Profile("System default", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM,
                "Light or dark as the system is set."),
            Profile("Light", AppCompatDelegate.MODE_NIGHT_NO, "Always light: dark text on light pages."),
            Profile("Dark", AppCompatDelegate.MODE_NIGHT_YES, "Always dark: light text on dark pages.")
        )
    }
}
