/*
 * Runs a program through GrkEngine and shows its output, variables and debug state while it runs.
 * An activity-scoped view model holds the output text, engine state, debug text and the running
 * and paused flags. Observers turn those values into view text and button enablement, and the
 * click handlers drive the engine. runProgram resets the view model, installs the output callback,
 * then runs the blocking native call on IO while a child job polls state. When the call returns,
 * it cancels polling, detaches the callback and publishes final values.
 */
package com.example.grkide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import com.example.grkide.databinding.FragmentRunBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RunFragment : Fragment() {

    private var _binding: FragmentRunBinding? = null
    /**
     * Throws if read outside the span from onCreateView to onDestroyView, because _binding is null
     * then.
     */
    private val binding get() = _binding!!
    /**
     * Scoped to the activity, so run state survives this fragment's view being recreated.
     */
    private val viewModel: GrkViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentRunBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.output.observe(viewLifecycleOwner) {
            binding.tvOutput.text = it
            // Posted so the scroll runs after the new text is laid out; scrolling at once would
            // use the old content height.
            binding.scrollOutput.post {
                binding.scrollOutput.fullScroll(View.FOCUS_DOWN)
            }
        }

        viewModel.state.observe(viewLifecycleOwner) {
            binding.tvVars.text = if (it != null) formatVars(it) else ""
        }

        viewModel.debugState.observe(viewLifecycleOwner) {
            binding.tvExec.text = it
        }

        // Both flag observers recompute the controls because either flag can change alone; e.g.
        // running and paused enables Step but disables input.
        viewModel.isRunning.observe(viewLifecycleOwner) { running ->
            val paused = viewModel.isPaused.value == true
            binding.btnRun.isEnabled = !running
            binding.btnStop.isEnabled = running
            binding.btnPause.isEnabled = running
            binding.btnStep.isEnabled = running && paused
            binding.btnSendInput.isEnabled = running && !paused
            binding.etInput.isEnabled = running && !paused
            if (!running) binding.btnPause.text = "Pause"
        }

        viewModel.isPaused.observe(viewLifecycleOwner) { paused ->
            val running = viewModel.isRunning.value == true
            binding.btnPause.text = if (paused) "Resume" else "Pause"
            binding.btnStep.isEnabled = running && paused
            binding.btnSendInput.isEnabled = running && !paused
            binding.etInput.isEnabled = running && !paused
        }

        binding.btnRun.setOnClickListener {
            val source = viewModel.programSource.value ?: ""
            if (source.isNotBlank()) runProgram(source)
        }

        binding.btnStop.setOnClickListener {
            viewModel.isPaused.value = false
            GrkEngine.stop()
        }

        binding.btnPause.setOnClickListener {
            // The engine's return value becomes the paused flag, which relabels this button and
            // gates Step and input.
            viewModel.isPaused.value = GrkEngine.nativePause()
        }

        binding.btnStep.setOnClickListener {
            GrkEngine.nativeStep()
        }

        binding.btnSendInput.setOnClickListener {
            val text = binding.etInput.text.toString()
            binding.etInput.text.clear()
            GrkEngine.provideInput(text)
        }
    }

    private fun runProgram(source: String) {
        // Capacity is one above the limit because a chunk is appended before trimming.
        val outputChunks = ArrayDeque<String>(MAX_OUTPUT_CHUNKS + 1)
        GrkEngine.outputCallback = { chunk ->
            when (chunk) {
                // A form feed chunk clears the output
                "\u000C" -> outputChunks.clear()
                else -> {
                    outputChunks.addLast(chunk)
                    // E.g. holding 1000 chunks, a new one makes 1001 and the oldest is dropped.
                    // The cap counts chunks, not characters.
                    while (outputChunks.size > MAX_OUTPUT_CHUNKS) {
                        outputChunks.removeFirst()
                    }
                }
            }

            viewModel.output.postValue(outputChunks.joinToString(separator = ""))
        }

        viewModel.isRunning.value = true
        viewModel.isPaused.value = false
        viewModel.output.value = ""
        viewModel.state.value = null
        viewModel.debugState.value = ""
        // Discards input left queued from a previous run.
        GrkEngine.clearInput()

        // The view model's scope outlives a rotation, so the run's reset below still happens.
        viewModel.viewModelScope.launch {
            // Periodically publish engine state while the program runs
            val pollJob = launch(Dispatchers.IO) {
                // The first poll comes after 100 ms, then every 100 ms until pollJob is cancelled.
                delay(100)
                while (true) {
                    viewModel.state.postValue(GrkEngine.getState())
                    viewModel.debugState.postValue(GrkEngine.nativeGetDebugState())
                    delay(100)
                }
            }

            withContext(Dispatchers.IO) {
                // Blocks an IO thread until the program ends or GrkEngine.stop ends it.
                GrkEngine.nativeRun(source)
            }
            pollJob.cancel()
            GrkEngine.outputCallback = null
            // Set with value rather than postValue because viewModelScope resumes on the main
            // thread.
            viewModel.state.value = GrkEngine.getState()
            viewModel.debugState.value = GrkEngine.nativeGetDebugState()
            viewModel.isRunning.value = false
            viewModel.isPaused.value = false
        }
    }

    /**
     * Lists only non-default slots, suffixed by type; e.g. ints[3] = 7 gives "3n = 7". If every
     * slot is default, it returns "No variables set.".
     */
    private fun formatVars(state: GrkEngine.State): String {
        val sb = StringBuilder()
        for (i in state.ints.indices) {
            if (state.ints[i] != 0) sb.append("${i}n = ${state.ints[i]}\n")
        }
        for (i in state.floats.indices) {
            if (state.floats[i] != 0f)
                sb.append("${i}f = ${state.floats[i]}\n")
        }
        for (i in state.bools.indices) {
            if (state.bools[i]) sb.append("${i}b = true\n")
        }
        for (i in state.strings.indices) {
            if (state.strings[i].isNotEmpty()) sb.append("${i}s = \"${state.strings[i]}\"\n")
        }
        return if (sb.isEmpty()) "No variables set." else sb.toString()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy; the binding getter throws until the next onCreateView.
        _binding = null
    }

    companion object {
        private const val MAX_OUTPUT_CHUNKS = 1000
    }
}
