/*
 * Holds state shared by the activity's fragments: program source, output, variable snapshot, debug
 * text and run flags.
 */
package com.example.grkide

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class GrkViewModel : ViewModel() {
    val programSource = MutableLiveData("")
    val output = MutableLiveData("")
    val state = MutableLiveData<GrkEngine.State?>(null)
    val debugState = MutableLiveData("")
    val isRunning = MutableLiveData(false)
    val isPaused = MutableLiveData(false)
}
