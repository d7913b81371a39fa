/*
 * Robolectric tests of the Run page and of GrkEngine called directly. Page tests launch
 * MainActivity, put source into GrkViewModel.programSource and click Run. The run goes on while
 * the test thread sleeps, so waitUntil idles the main looper and sleeps by turns until a check on
 * the view model or the tvExec pane holds. That pane is read as text that begins with a state:
 * line and holds a steps: count. Engine tests skip the UI: engine() collects output through
 * GrkEngine.outputCallback around one nativeRun call and compares the whole text, error lines
 * included.
 */
package com.example.grkide

import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The Run page and the engine's rules. Every test that touches GrkEngine stays in this class: a
 * JVM binds the native library to one class loader, so one Robolectric configuration.
 */
@RunWith(RobolectricTestRunner::class)
class RunTest {

    private lateinit var activity: MainActivity
    private val controllers = mutableListOf<ActivityController<MainActivity>>()

    /** A run left going, or an activity left alive, would disturb the next test. */
    @After
    fun tearDown() {
        // activity is set only once start has run, and viewModel reads through it, so the check
        // comes before any stop.
        if (::activity.isInitialized && viewModel.isRunning.value == true) stop()
        controllers.forEach { it.pause().stop().destroy() }
    }

    /**
     * Looked up from the current activity each time, so after a recreate it still reaches the view
     * model that outlives the old activity.
     */
    private val viewModel get() = ViewModelProvider(activity)[GrkViewModel::class.java]

    private fun view(id: Int) = activity.findViewById<TextView>(id)!!

    private fun text(id: Int) = view(id).text.toString()

    /**
     * substringAfter keeps everything after steps:, so the count must be the last thing in the
     * pane; for example, text ending in steps: 42 gives 42.
     */
    private fun steps() = text(R.id.tvExec).substringAfter("steps: ").toInt()

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Idles first: a run that ends at once has its output still queued on the main looper.
        while (shadowOf(Looper.getMainLooper()).idle().let { !condition() }) {
            // The deadline is ten seconds after the first check; the message shows the exec pane,
            // to tell where a run got stuck.
            check(System.currentTimeMillis() < end) { "timed out; exec pane: ${text(R.id.tvExec)}" }
            Thread.sleep(5)
        }
    }

    /** Puts the program into the shared source, as the Editor page does, and clicks Run. */
    private fun start(source: String) {
        // Each start launches a fresh activity and records its controller for teardown.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { controllers += it }.get()
        // Idles so the work posted during setup is done before the source is set and Run is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle()
        viewModel.programSource.value = source
        view(R.id.btnRun).performClick()
    }

    private fun stop() {
        view(R.id.btnStop).performClick()
        waitUntil { viewModel.isRunning.value == false }
    }

    private fun runToEnd(source: String): String {
        start(source)
        waitUntil { viewModel.isRunning.value == false }
        return text(R.id.tvOutput)
    }

    @Test
    fun exampleProgramTakesInputAndShowsOutputVariablesAndState() {
        start(EXAMPLE)
        // The run waits at input 0n; sending 3 lets the loop print 1 to 3.
        view(R.id.etInput).text = "3"
        view(R.id.btnSendInput).performClick()
        waitUntil { viewModel.isRunning.value == false }
        assertEquals("How far?\n1\n2\n3\ndone after 3\n", text(R.id.tvOutput))
        // 0n holds the input 3, and 1n ends at 4, the first value for which 1n <= 0n fails; string
        // values are shown in quotes.
        assertEquals("0n = 3\n1n = 4\n0s = \"done after 3\"\n", text(R.id.tvVars))
        assertTrue(text(R.id.tvExec).startsWith("state: finished\nline 10: print 0s\n"))
    }

    @Test
    fun endlessLoopPausesStepsResumesAndStops() {
        start("while true\n0n = 0n + 1\nend")
        waitUntil { text(R.id.tvExec).startsWith("state: running") }
        view(R.id.btnPause).performClick()
        assertEquals("Resume", text(R.id.btnPause))
        waitUntil { text(R.id.tvExec).startsWith("state: paused") }
        val paused = steps()
        view(R.id.btnStep).performClick()
        waitUntil { steps() != paused }
        // Waits 300 ms after the first change so that, if one Step let more than one statement
        // run, the extra count shows in the check below.
        Thread.sleep(300)
        waitUntil { text(R.id.tvExec).startsWith("state: paused") }
        assertEquals(paused + 1, steps())

        view(R.id.btnPause).performClick()
        assertEquals("Pause", text(R.id.btnPause))
        // More than 100 new steps shows that the loop runs on by itself again, not just one step.
        waitUntil { text(R.id.tvExec).startsWith("state: running") && steps() > paused + 100 }
        stop()
        assertTrue(text(R.id.tvExec).startsWith("state: stopped"))
        // The stop's wake-up line is not taken as the next run's input.
        start("input 0s\nprint 0s")
        waitUntil { text(R.id.tvExec).startsWith("state: waiting for input") }
    }

    @Test
    fun stopEndsRunWaitingForInput() {
        start("input 0n\nprint 0n")
        waitUntil { text(R.id.tvExec).startsWith("state: waiting for input") }
        // A rotation keeps the run, and the new page's Stop ends it and enables Run again.
        activity = controllers.last().recreate().get()
        stop()
        assertTrue(text(R.id.tvExec).startsWith("state: stopped"))
        assertTrue(view(R.id.btnRun).isEnabled)
        // Nothing was printed before the input, so the output stays empty after the stop.
        assertEquals("", text(R.id.tvOutput))
    }

    @Test
    fun errorsAreShownAndNothingRunsPastThem() {
        assertEquals("Error on line 3: end without block\n", runToEnd("print 1\n\nend"))
        assertTrue(text(R.id.tvExec).startsWith("state: error\nline 3: end\nsteps: 0"))
        assertEquals("1\nError on line 2: division by zero\n", runToEnd("print 1\n0n = 1 / 0\nprint 2"))
    }

    @Test
    fun clearEmptiesOutput() {
        // clear empties the output pane, so only the b printed after it remains.
        assertEquals("b\n", runToEnd("print \"a\"\nclear\nprint \"b\""))
    }

    private fun engine(source: String): String {
        val out = StringBuilder()
        // outputCallback is a shared static hook; it is set back to null so that no later run
        // writes into this builder.
        GrkEngine.outputCallback = { out.append(it) }
        // The output is read right after nativeRun returns, so this relies on the call running the
        // whole program on the test thread.
        GrkEngine.nativeRun(source)
        GrkEngine.outputCallback = null
        return out.toString()
    }

    @Test
    fun operatorsAndConversions() {
        // Worked cases: 7/2 on two integers gives 3, -7 % 3 gives -1, and 1.5 * 2 prints 3. 0n =
        // 2.9 stores 2 and 1n = "41" stores 41, so 2n is 43. "0.25" goes into 1f and back out
        // through 0s as 0.25.
        assertEquals("3\n3.5\n-1\n3\nab1\ntrue\ntrue\nfalse\ntrue\n43\n0.25\ntrue\n", engine("""
            print 7/2
            print 7 / 2.0
            print -7 % 3
            print 1.5 * 2
            print "ab" + 1
            print 1 < 1.5
            print "b" > "ab"
            print true != true
            print 2.5 >= 2.5
            0n = 2.9
            1n = "41"
            2n = 1n + 0n
            print 2n
            1f = "0.25"
            0s = 1f
            print 0s
            0b = "true"
            print 0b and true
        """.trimIndent()))
        // Mixing a number and a boolean fails whether it is in an expression or an assignment.
        assertEquals("Error on line 1: type mismatch\n", engine("print 1 + true"))
        assertEquals("Error on line 1: type mismatch\n", engine("0n = false"))
        assertEquals("Error on line 2: not a number\n", engine("0s = \"x\"\n0f = 0s"))
        assertEquals("Error on line 1: not a boolean\n", engine("0b = \"yes\""))
    }

    @Test
    fun blocksNestAndAreChecked() {
        assertEquals("even 0\neven 2\nthree\ndone\n", engine("""
            0n = 0
            while 0n < 4
              1n = 0n % 2
              if 1n == 0
                print "even " + 0n
              else
                if 0n == 3
                  print "three"
                end
              end
              0n = 0n + 1
            end
            print "done"
        """.trimIndent()))
        assertEquals("Error on line 2: missing end\n", engine("print 1\nwhile true\nif false\nend"))
        assertEquals("Error on line 2: else without if\n", engine("while true\nelse\nend"))
        assertEquals("Error on line 1: not a boolean\n", engine("if 1\nend"))
        assertEquals("Error on line 1: unknown statement\n", engine("x = 1"))
        // 100n is rejected as a variable, while 0n to 2n pass in the cases above.
        assertEquals("Error on line 1: bad variable\n", engine("100n = 1"))
        // A chain of two operators is rejected as a bad expression.
        assertEquals("Error on line 1: bad expression\n", engine("print 1 + 2 + 3"))
    }

    companion object {
        private val EXAMPLE = """
            # counts up to what you type
            print "How far?"
            input 0n
            1n = 1
            while 1n <= 0n
              print 1n
              1n = 1n + 1
            end
            0s = "done after " + 0n
            print 0s
        """.trimIndent()
    }
}
