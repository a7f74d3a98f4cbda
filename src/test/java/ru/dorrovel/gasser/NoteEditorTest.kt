/*
 * Drives the note editor and checks what it stores and shows. Each test launches the main screen
 * through AppHost. It then opens NoteActivity from the intent that screen started, or from an
 * intent with an "_id" extra. It pauses the editor to make it save and reads the result back
 * through Note.load or Note.getAll. Reading aloud is followed through the Robolectric shadow
 * TextToSpeech, whose utterance callbacks the tests fire by hand with sentence ids given as
 * strings. Several checks come only after AppHost.idle(), because the editor posts some of its
 * view updates to the main thread.
 */
package ru.dorrovel.gasser

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import ru.dorrovel.gasser.data.source.local.Note
import ru.dorrovel.gasser.note.NoteActivity
import ru.dorrovel.gasser.ui.activity.MainActivity
import ru.dorrovel.gasser.ui.custom.MonitoringEditText

@RunWith(RobolectricTestRunner::class)
class NoteEditorTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs the editor through create, start and resume with setup(), then calls AppHost.idle() so
     * work queued during startup has run before any view is read.
     */
    private fun open(intent: Intent): ActivityController<NoteActivity> {
        val editor = Robolectric.buildActivity(NoteActivity::class.java, intent).setup()
        AppHost.idle()
        return editor
    }

    /**
     * Clicks the first card, so position 0 of the main list must hold the note under test.
     */
    private fun openFromCard(main: MainActivity): ActivityController<NoteActivity> {
        AppHost.card(main, 0).performClick()
        return open(shadowOf(main).nextStartedActivity)
    }

    private fun text(editor: Activity) = editor.findViewById<MonitoringEditText>(R.id.note_text)

    @Test
    fun newNoteIsSavedWhenTheEditorPausesAndShowsInTheList() {
        val main = AppHost.launchMain().get()
        main.findViewById<View>(R.id.fab).performClick()
        val editor = open(shadowOf(main).nextStartedActivity)
        text(editor.get()).setText("Milk and bread")
        // Pausing is what saves: the new note must appear in the main list, and the editor must
        // have set RESULT_OK for its caller.
        editor.pause()
        assertEquals(listOf("Milk and bread"), AppHost.shown(main))
        assertEquals(Activity.RESULT_OK, shadowOf(editor.get()).resultCode)

        // A second pause of the same editor updates the note it already created, so the count
        // stays at 1.
        editor.resume().pause()
        assertEquals(1, Note.getAll(0).size)

        // An editor that is opened and paused with no text adds no note.
        main.findViewById<View>(R.id.fab).performClick()
        open(shadowOf(main).nextStartedActivity).pause()
        assertEquals(1, Note.getAll(0).size)
    }

    @Test
    fun editingShowsTheNoteWithItsLastChangesAndSavesTheChange() {
        // The second argument becomes the time shown as the last change, as the DateTime(1000L)
        // check below shows.
        val note = AppHost.saveNote("first draft", 1000)
        val main = AppHost.launchMain().get()
        val editor = openFromCard(main)
        assertEquals("first draft", text(editor.get()).text.toString())
        val lastChanges = editor.get().findViewById<TextView>(R.id.last_changes_text)
        assertEquals(View.VISIBLE, lastChanges.visibility)
        // The label is the last_changes string, a space, then that time in Joda's medium date-time
        // style for the default locale.
        assertEquals(app.getString(R.string.last_changes) + " " +
            DateTime(1000L).toString(DateTimeFormat.mediumDateTime()), lastChanges.text.toString())

        text(editor.get()).setText("second draft")
        editor.pause()
        val stored = Note.load(Note::class.java, note.id)
        assertEquals("second draft", stored.txt)
        // Saving stamps a new update time, so it must be later than the stored 1000.
        assertTrue(stored.updatedAt > 1000)
        assertEquals(listOf("second draft"), AppHost.shown(main))

        // a note that is no longer stored opens an empty editor
        val missing = open(Intent(app, NoteActivity::class.java).putExtra("_id", note.id + 1))
        // The id one past the saved note matches no stored note.
        assertEquals("", text(missing.get()).text.toString())
    }

    @Test
    fun sharedTextOpensAsANewNoteAndPastedHtmlIsCleaned() {
        AppHost.launchMain()
        AppHost.saveNote("already here")
        val share = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "shared words")
        // single() fails unless NoteActivity is the only activity that answers a plain-text share.
        val target = app.packageManager.queryIntentActivities(share, 0).single().activityInfo
        assertEquals(NoteActivity::class.java.name, target.name)

        // Launched explicitly, the share fills the editor with EXTRA_TEXT as a new note, and the
        // note already stored is kept.
        val editor = open(share.setClassName(app, target.name))
        assertEquals("shared words", text(editor.get()).text.toString())
        editor.pause()
        assertEquals(setOf("already here", "shared words"), Note.getAll(0).map { it.txt }.toSet())

        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip is plain text that contains markup. A paste through the context menu must strip
        // the tags, so "<p>Hello <b>there</b></p>" becomes "Hello there".
        clipboard.setPrimaryClip(ClipData.newPlainText("html", "<p>Hello <b>there</b></p>"))
        text(editor.get()).setText("")
        text(editor.get()).onTextContextMenuItem(android.R.id.paste)
        assertEquals("Hello there", text(editor.get()).text.toString())
    }

    @Test
    fun readAloudSentenceBySentenceWithProgressAndCursor() {
        // Three sentences give a progress maximum of 3. The engine receives each sentence without
        // its full stop and with its leading space kept.
        AppHost.saveNote("One. Two. Three")
        AppHost.musicVolume(5)
        val main = AppHost.launchMain().get()
        val editor = openFromCard(main).get()
        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        val progress = editor.findViewById<ProgressBar>(R.id.progress_bar)
        val play = editor.findViewById<View>(R.id.btn_play)
        assertEquals(3, progress.max)

        play.performClick()
        assertEquals(listOf("One", " Two", " Three"), engine.spokenTextList)
        // Utterance ids count sentences from 1, starting where reading began. onStart for "2"
        // moves the cursor to index 4, just past "One.", where " Two" begins.
        engine.utteranceProgressListener.onStart("1")
        engine.utteranceProgressListener.onStart("2")
        assertEquals(4, text(editor).selectionStart)
        // Finishing sentence 2 sets progress to 2. Once the posted work runs, the test expects
        // progress 3 and the cursor at the text end, index 15.
        engine.utteranceProgressListener.onDone("2")
        assertEquals(2, progress.progress)
        AppHost.idle()
        assertEquals(3, progress.progress)
        assertEquals("One. Two. Three".length, text(editor).selectionStart)
        assertNull(ShadowToast.getTextOfLatestToast())

        // Replay rewinds both the progress bar and the cursor to 0.
        editor.findViewById<View>(R.id.btn_replay).performClick()
        assertEquals(0, progress.progress)
        assertEquals(0, text(editor).selectionStart)

        // With the cursor at 4, play starts from " Two", which is the fourth text the engine has
        // received in this test.
        text(editor).setSelection(4)
        // At volume 0 the sentence is still spoken, but the please_volume_up toast appears.
        AppHost.musicVolume(0)
        play.performClick()
        assertEquals(" Two", engine.spokenTextList[3])
        assertEquals(app.getString(R.string.please_volume_up), ShadowToast.getTextOfLatestToast())
        // Ids restart at 1 from the new starting point, so "2" now means " Three" and puts the
        // cursor at 9, the length of "One. Two.".
        engine.utteranceProgressListener.onStart("1")
        engine.utteranceProgressListener.onStart("2")
        assertEquals(9, text(editor).selectionStart)
        AppHost.idle()

        // the engine reports an error on its own thread: the views change on the main thread
        Thread { engine.utteranceProgressListener.onError("2") }.apply { start(); join() }
        // The error is handed to the main thread, so when the worker thread ends the cursor is
        // still where the earlier idle left it. After idle runs, the cursor and the progress both
        // return to 0.
        assertEquals("One. Two. Three".length, text(editor).selectionStart)
        AppHost.idle()
        assertEquals(0, text(editor).selectionStart)
        assertEquals(0, progress.progress)
    }

    @Test
    fun languageSpinnerChangesTheEngineLanguage() {
        AppHost.saveNote("Hola")
        val main = AppHost.launchMain().get()
        val controller = openFromCard(main)
        // The spinner must still drive the engine after the editor has paused and resumed.
        controller.pause().resume()
        val editor = controller.get()
        // Index 3 of the language list is Spanish for Spain. The choice is stored under
        // selected_language_index and set on the engine.
        editor.findViewById<Spinner>(R.id.languages).setSelection(3)
        AppHost.idle()
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("selected_language_index", 0))
        assertEquals(Locale("es", "ES"),
            shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).currentLanguage)
    }

    @Test
    fun menuColoursClearsAndDeletes() {
        // The main screen is launched while the intent is built, before the editor opens. A note
        // with no _id hides the colour and remove items.
        val newNote = open(Intent(app, NoteActivity::class.java).also { AppHost.launchMain() }).get()
        val newMenu = newNote.findViewById<Toolbar>(R.id.toolbar).menu
        assertFalse(newMenu.findItem(R.id.action_choose_color).isVisible)
        assertFalse(newMenu.findItem(R.id.action_remove_note).isVisible)

        val note = AppHost.saveNote("to be cleared")
        val editor = open(Intent(app, NoteActivity::class.java).putExtra("_id", note.id))
        // Picker options are found by view tag. Tag 2 is stored at once as cardColor 2, with no
        // pause needed.
        shadowOf(editor.get()).clickMenuItem(R.id.action_choose_color)
        ShadowDialog.getLatestDialog().window!!.decorView.findViewWithTag<View>(2).performClick()
        assertEquals(2L, Note.load(Note::class.java, note.id).cardColor)

        // Clearing empties the field, but pausing with empty text leaves the stored text as it
        // was.
        shadowOf(editor.get()).clickMenuItem(R.id.action_clear_text)
        assertEquals("", text(editor.get()).text.toString())
        editor.pause()
        assertEquals("to be cleared", Note.load(Note::class.java, note.id).txt)

        editor.resume()
        text(editor.get()).setText("still typed")
        // Removing asks for confirmation. After the positive button the editor finishes, and once
        // it is destroyed the note can no longer be loaded, so the typed text is never saved.
        shadowOf(editor.get()).clickMenuItem(R.id.action_remove_note)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.idle()
        assertTrue(editor.get().isFinishing)
        editor.pause().stop().destroy()
        assertNull(Note.load(Note::class.java, note.id))
    }
}
