/*
 * Exercises the actions on the main screen's note cards and on the lists they move notes between:
 * speaking, saving as audio, copying, sharing, colouring, favouriting, archiving, trash, language
 * choice, onboarding and display settings. Notes are stored first with AppHost.saveNote. Its
 * number argument orders each list, largest first, and its block sets fields such as favourite,
 * noteState or isDeleted before the save. Each action is a click on a view inside a card found by
 * position, followed by AppHost.idle(). Lists are switched through options-menu items and read
 * back with AppHost.shown. Undo is the Snackbar action, and the speech engine is the most recently
 * created shadow TextToSpeech.
 */
package ru.dorrovel.gasser

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.preference.PreferenceManager
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import ru.dorrovel.gasser.data.source.local.Note
import ru.dorrovel.gasser.ui.activity.MainActivity

@RunWith(RobolectricTestRunner::class)
class NotesListsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val preferences = PreferenceManager.getDefaultSharedPreferences(app)

    /**
     * Clicks the view with this id inside the card at this position, then calls AppHost.idle()
     * before the caller asserts.
     */
    private fun tap(main: MainActivity, position: Int, id: Int) {
        AppHost.card(main, position).findViewById<View>(id).performClick()
        AppHost.idle()
    }

    /**
     * Clicks the action button of the Material Snackbar that follows an archive or a delete.
     */
    private fun undo(main: MainActivity) {
        main.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        AppHost.idle()
    }

    /**
     * Shadow of the TextToSpeech created last. The tests read what it was asked to speak or write
     * to a file, and fire its progress callbacks.
     */
    private fun engine() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())

    /**
     * Reloads the note by id, so assertions see what storage holds rather than the object in
     * memory.
     */
    private fun stored(note: Note) = Note.load(Note::class.java, note.id)

    @Test
    fun sayButtonSpeaksTheNoteAndWarnsWhenMuted() {
        // The text is split at the full stop into "Hello there" and " Bye", which are two
        // utterances.
        AppHost.saveNote("Hello there. Bye")
        AppHost.musicVolume(5)
        val main = AppHost.launchMain().get()
        tap(main, 0, R.id.button_say)
        assertEquals(listOf("Hello there", " Bye"), engine().spokenTextList)
        assertNull(ShadowToast.getTextOfLatestToast())

        // At volume 0 the toast appears but the note is still spoken, so the list grows from 2 to
        // 4 entries.
        AppHost.musicVolume(0)
        tap(main, 0, R.id.button_say)
        assertEquals(app.getString(R.string.please_volume_up), ShadowToast.getTextOfLatestToast())
        assertEquals(4, engine().spokenTextList.size)
    }

    /**
     * Checks the share that follows a finished file synthesis. The utterance id passed in is the
     * note text, the same text the engine was asked to write.
     */
    private fun assertSharedAudio(main: MainActivity, text: String) {
        // the engine reports the file written
        engine().utteranceProgressListener.onDone(text)
        AppHost.idle()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("audio/*", shared.type)
        @Suppress("DEPRECATION")
        val uri = shared.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        assertEquals("ru.dorrovel.gasser.provider", uri.authority)
        assertEquals(engine().lastSynthesizeToFile.name, uri.lastPathSegment)
        assertEquals(text, engine().lastSynthesizeToFileText)
    }

    @Test
    fun saveAsAudioSharesTheFileFromNotesAndFavourites() {
        // setFavorite(1) also puts the note in the favourites list, so the save button can be
        // checked there as well.
        AppHost.saveNote("Read me later") { setFavorite(1) }
        val main = AppHost.launchMain().get()
        // the engine fails to write the file: the dialog closes and nothing is shared later
        tap(main, 0, R.id.btnSave)
        // After the failure, a late onDone must share nothing, so nextStartedActivity stays null.
        engine().utteranceProgressListener.onError("Read me later", TextToSpeech.ERROR_SYNTHESIS)
        AppHost.idle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        engine().utteranceProgressListener.onDone("Read me later")
        AppHost.idle()
        assertNull(shadowOf(main).nextStartedActivity)

        // A second attempt, this time successful, shares the file.
        tap(main, 0, R.id.btnSave)
        assertSharedAudio(main, "Read me later")

        shadowOf(main).clickMenuItem(R.id.action_favorites)
        AppHost.shown(main)
        tap(main, 0, R.id.btnSave)
        assertSharedAudio(main, "Read me later")
    }

    @Test
    fun copyAndShareTheText() {
        AppHost.saveNote("copy this")
        // noteState 2 archives this note, so the main list holds only "copy this", at position 0.
        AppHost.saveNote("share this") { noteState = 2 }
        val main = AppHost.launchMain().get()
        tap(main, 0, R.id.btnPopup)
        // Popup entries are picked by their visible string.
        AppHost.clickPopupItem(app.getString(R.string.copy))
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("copy this", clipboard.primaryClip!!.getItemAt(0).text)

        shadowOf(main).clickMenuItem(R.id.action_archive)
        AppHost.shown(main)
        tap(main, 0, R.id.btnPopup)
        AppHost.clickPopupItem(app.getString(R.string.share))
        // Share opens a chooser around an intent whose EXTRA_TEXT is the note text.
        val chooser = shadowOf(main).nextStartedActivity
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("share this", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun cardColourIsChosenFromThePicker() {
        val note = AppHost.saveNote("colourful")
        val main = AppHost.launchMain().get()
        tap(main, 0, R.id.button_choose_color)
        val picker = ShadowDialog.getLatestDialog()
        // Tag 1 is stored as cardColor 1 and painted as the cherry colour, and the picker closes
        // after the pick.
        picker.window!!.decorView.findViewWithTag<View>(1).performClick()
        AppHost.idle()
        assertFalse(picker.isShowing)
        assertEquals(1L, stored(note).cardColor)
        val card = AppHost.card(main, 0).findViewById<View>(R.id.card_layout)
        assertEquals(app.getColor(R.color.cherry), (card.background as ColorDrawable).color)
    }

    @Test
    fun favouriteAndUnfavourite() {
        AppHost.saveNote("star me")
        val main = AppHost.launchMain().get()
        // Starring from the main list puts the note into favourites, which is checked after
        // AppHost.waitFor(300).
        tap(main, 0, R.id.favorite_button)
        AppHost.waitFor(300)
        shadowOf(main).clickMenuItem(R.id.action_favorites)
        assertEquals(listOf("star me"), AppHost.shown(main))

        // Tapping the star again inside favourites drops the note from that list and shows the
        // empty_text view.
        tap(main, 0, R.id.favorite_button)
        AppHost.waitFor(300)
        assertEquals(listOf<String>(), AppHost.shown(main))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.empty_text).visibility)
    }

    @Test
    fun archiveWithUndoAndUnarchive() {
        val note = AppHost.saveNote("put away")
        val main = AppHost.launchMain().get()
        tap(main, 0, R.id.btnPopup)
        // Archiving from the popup removes the card at once, and the Snackbar undo brings it back.
        AppHost.clickPopupItem(app.getString(R.string.archive))
        assertEquals(listOf<String>(), AppHost.shown(main))
        undo(main)
        assertEquals(listOf("put away"), AppHost.shown(main))

        tap(main, 0, R.id.btnPopup)
        AppHost.clickPopupItem(app.getString(R.string.archive))
        shadowOf(main).clickMenuItem(R.id.action_archive)
        assertEquals(listOf("put away"), AppHost.shown(main))
        // In the archive list, btnUnArchive sends the note back and stores noteState 0.
        tap(main, 0, R.id.btnUnArchive)
        assertEquals(listOf<String>(), AppHost.shown(main))
        assertEquals(0, stored(note).noteState)
    }

    @Test
    fun deleteToTrashWithUndoFromEachList() {
        // Numbers 1 to 3 order the lists largest first, so the main list reads "starred" then
        // "plain". The archived note is not in it.
        AppHost.saveNote("plain", 1)
        AppHost.saveNote("starred", 2) { setFavorite(1) }
        AppHost.saveNote("stored away", 3) { noteState = 2 }
        val main = AppHost.launchMain().get()
        val delete = app.getString(R.string.delete)

        tap(main, 1, R.id.btnPopup)
        AppHost.clickPopupItem(delete)
        assertEquals(listOf("starred"), AppHost.shown(main))
        undo(main)
        assertEquals(listOf("starred", "plain"), AppHost.shown(main))

        // The same delete and undo runs in favourites and in the archive. Deleting moves the note
        // into Note.getRemovedNotes(), and undo empties that list again.
        for ((list, text) in listOf(R.id.action_favorites to "starred", R.id.action_archive to "stored away")) {
            shadowOf(main).clickMenuItem(list)
            AppHost.shown(main)
            tap(main, 0, R.id.btnPopup)
            AppHost.clickPopupItem(delete)
            assertEquals(listOf<String>(), AppHost.shown(main))
            assertEquals(listOf(text), Note.getRemovedNotes().map { it.txt })
            undo(main)
            assertEquals(listOf(text), AppHost.shown(main))
            assertEquals(listOf<String>(), Note.getRemovedNotes().map { it.txt })
        }
    }

    @Test
    fun trashRestoresDeletesForeverAndEmpties() {
        // Three notes already in the trash, listed with the largest number first.
        AppHost.saveNote("back again", 1) { isDeleted = 1 }
        AppHost.saveNote("gone for good", 2) { isDeleted = 1 }
        AppHost.saveNote("gone too", 3) { isDeleted = 1 }
        val main = AppHost.launchMain().get()
        shadowOf(main).clickMenuItem(R.id.action_trash)
        assertEquals(listOf("gone too", "gone for good", "back again"), AppHost.shown(main))

        tap(main, 2, R.id.btnPopup)
        // Restore drops the note from the trash and puts it back among the main notes.
        AppHost.clickPopupItem(app.getString(R.string.restore))
        assertEquals(listOf("gone too", "gone for good"), AppHost.shown(main))
        assertEquals(listOf("back again"), Note.getAll(0).map { it.txt })

        tap(main, 1, R.id.btnPopup)
        AppHost.clickPopupItem(app.getString(R.string.delete_forever))
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
            .getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(listOf("gone too"), AppHost.shown(main))

        shadowOf(main).clickMenuItem(R.id.menu_empty_trash)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(listOf<String>(), AppHost.shown(main))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.empty_text).visibility)
        // Only the restored note is left anywhere in storage.
        assertEquals(listOf("back again"), Note.getAll(0).map { it.txt } + Note.getRemovedNotes().map { it.txt })
    }

    @Test
    fun languageSpinnerPicksTheSpeechLanguage() {
        val main = AppHost.launchMain().get()
        val spinner = main.findViewById<Spinner>(R.id.languages_spinner)
        assertEquals(0, spinner.selectedItemPosition)
        // Index 2 of the language list is German for Germany. It is stored under
        // selected_language_index and set on the engine.
        spinner.setSelection(2)
        AppHost.idle()
        assertEquals(2, preferences.getInt("selected_language_index", -1))
        assertEquals(Locale.GERMANY, engine().currentLanguage)
    }

    @Test
    @Config(qualifiers = "ru-rRU")
    fun firstLaunchTakesTheDeviceLanguage() {
        // With a Russian device locale and nothing stored yet, the first launch stores and selects
        // index 1.
        val main = AppHost.launchMain().get()
        assertEquals(1, preferences.getInt("selected_language_index", -1))
        assertEquals(1, main.findViewById<Spinner>(R.id.languages_spinner).selectedItemPosition)
    }

    @Test
    fun onboardingHintShowsOnceAndGoesOnATap() {
        // leaving before the hint is due shows none, and it waits for the next start
        AppHost.launchMain().pause().stop().destroy()
        AppHost.waitFor(600)
        // show_onboarding is stored as true only once the hint has actually appeared.
        assertFalse(preferences.getBoolean("ru.dorrovel.talker.show_onboarding", false))

        val main = AppHost.launchMain().get()
        AppHost.waitFor(600)
        val decor = main.window.decorView as ViewGroup
        val hint = app.getString(R.string.onboarding_change_language)
        // The hint is expected as the last child added to the window's decor view, holding a
        // TextView with the onboarding_change_language text.
        val layer = decor.getChildAt(decor.childCount - 1)
        assertNotNull(AppHost.find(layer, TextView::class.java)?.takeIf { it.text == hint })
        assertTrue(preferences.getBoolean("ru.dorrovel.talker.show_onboarding", false))

        // A tap anywhere on that layer removes it from the decor view.
        AppHost.tapAt(layer, 10f, 10f)
        assertNull(layer.parent)
    }

    @Test
    fun listsShowTheDisplaySettings() {
        val long = "This note is long enough to be shortened in the list when asked to"
        // Font size "2" maps to the platform Large text appearance. With full text off, the card
        // is cut to its first 50 characters followed by " ...".
        preferences.edit().putString("font_size", "2")
            .putBoolean("ru.dorrovel.talker.show_full_text", false).commit()
        AppHost.saveNote(long)
        val main = AppHost.launchMain().get()
        val phrase = AppHost.card(main, 0).findViewById<TextView>(R.id.phrase)
        assertEquals(long.substring(0, 50) + " ...", phrase.text.toString())
        val large = main.obtainStyledAttributes(android.R.style.TextAppearance_Large,
            intArrayOf(android.R.attr.textSize)).getDimension(0, 0f)
        assertEquals(large, phrase.textSize)
    }
}
