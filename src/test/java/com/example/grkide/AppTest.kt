/*
 * Robolectric tests that drive MainActivity through its three tabs. They check the tab titles and
 * each page's views, and that edited program text reaches the shared GrkViewModel and grk_prefs
 * and comes back in a fresh activity. They also check that Load and Save go through the system
 * document picker, and that the Dark profile is applied, stored and restored. launch builds and
 * records an activity, turns to a page without animation and idles the main looper; the @After
 * method takes every recorded activity down. answerPicker answers the picker request with a file
 * URI in place of a user.
 */
package com.example.grkide

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The start, the Editor page and the Settings page, each through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class AppTest {

    private val controllers = mutableListOf<ActivityController<MainActivity>>()

    /** Activities left alive would be recreated by later tests' changes of the night mode. */
    @After
    fun destroyActivities() = controllers.forEach { it.pause().stop().destroy() }

    /**
     * Runs the tasks queued on the main looper, so posted work such as page changes and picker
     * results is done before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup() takes the activity through create, start and resume. Page 0 is Run, 1 is Editor and
     * 2 is Settings, as the tab titles show.
     */
    private fun launch(page: Int): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { controllers += it }.get()
        activity.find<ViewPager2>(R.id.viewPager).setCurrentItem(page, false)
        idle()
        return activity
    }

    /**
     * Fails at once with a NullPointerException if the id is not in the view tree, rather than
     * handing back null.
     */
    private fun <T : View> Activity.find(id: Int): T = findViewById<T>(id)!!

    private fun text(activity: Activity, id: Int) = activity.find<TextView>(id).text.toString()

    @Test
    fun startShowsThreeTabsAndTheirPages() {
        val activity = launch(0)
        val tabs = activity.find<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Run", "Editor", "Settings"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        val pageViews = listOf(
            listOf(R.id.btnRun, R.id.btnStop, R.id.btnPause, R.id.btnStep, R.id.tvOutput, R.id.etInput, R.id.tvVars, R.id.tvExec),
            listOf(R.id.btnLoad, R.id.btnSave, R.id.tvFileName, R.id.etProgram),
            listOf(R.id.spinnerProfile, R.id.tvActiveNote, R.id.tvProfileSummary)
        )
        // Goes from the last tab to the first, so each select changes the page, because page 0 is
        // already current after launch(0).
        for (page in 2 downTo 0) {
            tabs.getTabAt(page)!!.select()
            idle()
            pageViews[page].forEach { assertNotNull(activity.findViewById<View>(it)) }
        }
    }

    @Test
    fun editedProgramIsKeptAndRestored() {
        val activity = launch(1)
        activity.find<EditText>(R.id.etProgram).setText("print 1")
        // Setting the text alone, with no save, must update programSource in the activity's
        // GrkViewModel and grk_source in grk_prefs.
        assertEquals("print 1", ViewModelProvider(activity)[GrkViewModel::class.java].programSource.value)
        assertEquals("print 1", activity.getSharedPreferences("grk_prefs", 0).getString("grk_source", null))
        // A second, fresh activity shows the same text, read back from what the first one stored.
        assertEquals("print 1", text(launch(1), R.id.etProgram))
    }

    @Test
    fun loadPutsFileTextAndNameIntoEditor() {
        val activity = launch(1)
        val file = File(activity.cacheDir, "count.grk").apply { writeText("print 2\n") }
        answerPicker(activity, R.id.btnLoad, Intent.ACTION_OPEN_DOCUMENT, file)
        assertEquals("print 2\n", text(activity, R.id.etProgram))
        assertEquals("count.grk", text(activity, R.id.tvFileName))

        // A file that does not exist makes the load fail, and the name field then reads Load
        // failed.
        answerPicker(activity, R.id.btnLoad, Intent.ACTION_OPEN_DOCUMENT, File(activity.cacheDir, "missing.grk"))
        assertEquals("Load failed", text(activity, R.id.tvFileName))
    }

    @Test
    fun saveWritesEditorTextToChosenFile() {
        val activity = launch(1)
        activity.find<EditText>(R.id.etProgram).setText("print 3")
        val file = File(activity.cacheDir, "saved.grk")
        val request = answerPicker(activity, R.id.btnSave, Intent.ACTION_CREATE_DOCUMENT, file)
        // The create request suggests untitled.grk as the new document's title.
        assertEquals("untitled.grk", request.getStringExtra(Intent.EXTRA_TITLE))
        assertEquals("print 3", file.readText())
        assertEquals("saved.grk", text(activity, R.id.tvFileName))
    }

    /** Clicks the button and plays the document picker, answering with the file's URI. */
    private fun answerPicker(activity: Activity, button: Int, action: String, file: File): Intent {
        activity.find<TextView>(button).performClick()
        // The picker request that the click started, recorded by Robolectric; no real picker
        // opens.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(action, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
        return request.intent
    }

    @Test
    fun darkProfileIsAppliedStoredAndKept() {
        val activity = launch(2)
        // Position 2 is Dark in PROFILES; the idle lets the selection listener run.
        activity.find<Spinner>(R.id.spinnerProfile).setSelection(2)
        idle()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, activity.getSharedPreferences("grk_prefs", 0).getInt("grk_profile", 0))
        assertEquals("Always dark: light text on dark pages.", text(activity, R.id.tvProfileSummary))
        assertEquals("Active profile: Dark", text(activity, R.id.tvActiveNote))

        // Resetting the mode first shows that the next launch sets MODE_NIGHT_YES again from
        // grk_prefs, not from state left in AppCompatDelegate.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        val again = launch(2)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(2, again.find<Spinner>(R.id.spinnerProfile).selectedItemPosition)
    }
}
