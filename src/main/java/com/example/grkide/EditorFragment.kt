/*
 * Edits a program's source text and keeps three copies of it in step: the text field, the
 * activity-scoped view model's programSource, and the "grk_source" preference. Each edit reaches
 * the view model and the preference through the text watcher. Loading a picked document replaces
 * all three copies, and saving writes the view model text to a chosen document. Both file
 * launchers are registered as property initializers, before the fragment is created, as the
 * activity result API requires.
 */
package com.example.grkide

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.example.grkide.databinding.FragmentEditorBinding

class EditorFragment : Fragment() {

    private var _binding: FragmentEditorBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null then.
     */
    private val binding get() = _binding!!
    private val viewModel: GrkViewModel by activityViewModels()
    private var currentFileName = "untitled.grk"

    private val openFileLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri: Uri? ->
        uri ?: return@registerForActivityResult
        try {
            val text = requireContext().contentResolver.openInputStream(uri)
                ?.bufferedReader()?.use { it.readText() }
            if (text != null) {
                // Keeps only the text after the last slash of the URI's last segment, so
                // "docs/demo.grk" gives "demo.grk"; a null segment falls back to "file.grk".
                currentFileName = uri.lastPathSegment?.substringAfterLast('/') ?: "file.grk"
                viewModel.programSource.value = text
                binding.etProgram.setText(text)
                binding.tvFileName.text = currentFileName
                saveToPrefs(text)
            }
        } catch (_: Exception) {
            // A read error leaves the editor and view model unchanged and is reported only in the
            // file-name label.
            binding.tvFileName.text = "Load failed"
        }
    }

    private val saveFileLauncher = registerForActivityResult(
        ActivityResultContracts.CreateDocument("application/octet-stream")
    ) { uri: Uri? ->
        uri ?: return@registerForActivityResult
        try {
            // The view model copy is saved, not the field, and a null value produces an empty
            // file.
            val text = viewModel.programSource.value ?: ""
            requireContext().contentResolver.openOutputStream(uri)?.use { it.write(text.toByteArray()) }
            currentFileName = uri.lastPathSegment?.substringAfterLast('/') ?: currentFileName
            binding.tvFileName.text = currentFileName
        } catch (_: Exception) {
            binding.tvFileName.text = "Save failed"
        }
    }

    private val prefs: SharedPreferences by lazy {
        requireContext().getSharedPreferences("grk_prefs", Context.MODE_PRIVATE)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentEditorBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model outlives this view, so the preference is read only when the view model
        // holds no source yet.
        if (viewModel.programSource.value.isNullOrEmpty()) {
            val saved = prefs.getString("grk_source", "")
            if (!saved.isNullOrEmpty()) viewModel.programSource.value = saved
        }
        binding.etProgram.setText(viewModel.programSource.value)
        binding.tvFileName.text = currentFileName

        binding.btnLoad.setOnClickListener {
            openFileLauncher.launch(arrayOf("*/*"))
        }

        binding.btnSave.setOnClickListener {
            // The current name is offered as the suggested name for the new document.
            saveFileLauncher.launch(currentFileName)
        }

        // The watcher is attached after the initial setText, so filling the field here does not
        // fire it and rewrite the preference.
        binding.etProgram.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString() ?: ""
                viewModel.programSource.value = text
                saveToPrefs(text)
            }
        })
    }

    private fun saveToPrefs(text: String) {
        prefs.edit().putString("grk_source", text).apply()
    }

    override fun onPause() {
        super.onPause()
        // Clears focus and hides the soft keyboard so it does not stay open once this page is
        // paused.
        binding.etProgram.clearFocus()
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager
        imm.hideSoftInputFromWindow(binding.etProgram.windowToken, 0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy, since the fragment can outlive its view.
        _binding = null
    }
}
