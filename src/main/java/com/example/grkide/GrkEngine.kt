package com.example.grkide

import java.util.concurrent.ArrayBlockingQueue

object GrkEngine {
    data class State(
        val ints: IntArray,
        val floats: FloatArray,
        val bools: BooleanArray,
        val strings: Array<String>
    )

    @Volatile
    var outputCallback: ((String) -> Unit)? = null

    /**
     * Capacity one: at most one pending input line is kept.
     */
    private val inputQueue = ArrayBlockingQueue<String>(1)

    fun provideInput(text: String) {
        // Clearing first lets a newer line replace an unread one, so offer never fails for lack of
        // space.
        inputQueue.clear()
        inputQueue.offer(text)
    }

    fun stop() {
        nativeStop()
        // The empty string wakes any thread blocked in waitForInput.
        inputQueue.offer("")
    }

    /**
     * Drops a line left over from the last run, such as the empty string of a stop that no
     * thread was waiting for.
     */
    fun clearInput() = inputQueue.clear()

    external fun nativeRun(source: String): String
    external fun nativeGetDebugState(): String
    external fun nativePause(): Boolean
    external fun nativeStop()
    external fun nativeStep()
    private external fun nativeGetIntVars(): IntArray
    private external fun nativeGetFloatVars(): FloatArray
    private external fun nativeGetBoolVars(): BooleanArray
    private external fun nativeGetStrVars(): Array<String>

    fun getState(): State = State(
        ints = nativeGetIntVars(),
        floats = nativeGetFloatVars(),
        bools = nativeGetBoolVars(),
        strings = nativeGetStrVars()
    )

    fun onOutputLine(chunk: String) {
        outputCallback?.invoke(chunk)
    }

    // Blocks until provideInput or stop supplies a value.
    fun waitForInput(): String {
        return inputQueue.take()
    }

    /**
     * Loaded on first use of the object, before any external function can run.
     */
    init {
        System.loadLibrary("grkide")
    }
}
