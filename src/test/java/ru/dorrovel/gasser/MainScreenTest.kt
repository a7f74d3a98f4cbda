/*
 * Drives MainActivity through AppHost, with notes saved straight to the database beforehand. It
 * checks what the list shows after menu clicks, search, sort and starring, and which intents the
 * menu starts. The createdAt values 1, 2, 3 and up fix the newest-first order, so each expected
 * list reads from the highest createdAt down.
 */
package ru.dorrovel.gasser

import android.content.Intent
import android.preference.PreferenceManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.dorrovel.gasser.note.NoteActivity
import ru.dorrovel.gasser.settings.SettingsFragment
import ru.dorrovel.gasser.ui.activity.MainActivity
import ru.dorrovel.gasser.ui.activity.SingleFragmentActivity
import ru.dorrovel.gasser.ui.information.InformationComposeActivity

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /**
     * Each call consumes the intent it returns, so the tests read every started activity once.
     */
    private fun nextStarted(main: MainActivity): Intent = shadowOf(main).nextStartedActivity

    @Test
    fun addButtonOpensTheEditorOnANewNote() {
        val main = AppHost.launchMain().get()
        main.findViewById<android.view.View>(R.id.fab).performClick()
        val started = nextStarted(main)
        assertEquals(NoteActivity::class.java.name, started.component!!.className)
        // A missing _id extra is how the editor is opened on a new note rather than a stored one.
        assertFalse(started.hasExtra("_id"))
    }

    @Test
    fun everyListIsReachableAndShowsItsNotes() {
        // One note goes into each list. The starred note keeps state 0, so it belongs to the notes
        // list as well as the favourites.
        AppHost.saveNote("plain", 1)
        AppHost.saveNote("starred", 2) { setFavorite(1) }
        AppHost.saveNote("stored away", 3) { noteState = 2 }
        AppHost.saveNote("thrown out", 4) { isDeleted = 1 }
        val main = AppHost.launchMain().get()
        // Newest first: starred (2) comes before plain (1).
        assertEquals(listOf("starred", "plain"), AppHost.shown(main))

        shadowOf(main).clickMenuItem(R.id.action_favorites)
        assertEquals(listOf("starred"), AppHost.shown(main))
        shadowOf(main).clickMenuItem(R.id.action_archive)
        assertEquals(listOf("stored away"), AppHost.shown(main))
        shadowOf(main).clickMenuItem(R.id.action_trash)
        assertEquals(listOf("thrown out"), AppHost.shown(main))

        // showOverNotes left a single entry, so one Back from the trash returns to the notes, not
        // to the archive.
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals(listOf("starred", "plain"), AppHost.shown(main))
    }

    @Test
    fun searchNarrowsTheShownListAndAnEmptyQueryRestoresIt() {
        AppHost.saveNote("buy milk", 1)
        AppHost.saveNote("call mum", 2)
        AppHost.saveNote("milk tea", 3) { noteState = 2 }
        val main = AppHost.launchMain().get()
        val search = main.findViewById<Toolbar>(R.id.toolbar).menu
            .findItem(R.id.action_search).actionView as SearchView

        search.setQuery("milk", false)
        // The archived "milk tea" also contains "milk", but the notes filter leaves it out.
        assertEquals(listOf("buy milk"), AppHost.shown(main))
        search.setQuery("", false)
        // The empty query reloads the unfiltered notes: call mum (2) before buy milk (1).
        assertEquals(listOf("call mum", "buy milk"), AppHost.shown(main))

        shadowOf(main).clickMenuItem(R.id.action_archive)
        // Drains the pending transaction and any menu rebuild before the search view is fetched
        // again.
        AppHost.shown(main)
        val archiveSearch = main.findViewById<Toolbar>(R.id.toolbar).menu
            .findItem(R.id.action_search).actionView as SearchView
        archiveSearch.setQuery("tea", false)
        assertEquals(listOf("milk tea"), AppHost.shown(main))
        archiveSearch.setQuery("mum", false)
        // "mum" is only in a normal note, so the archive filter finds nothing.
        assertEquals(listOf<String>(), AppHost.shown(main))
    }

    @Test
    fun sortReordersTheNotesAndIsKeptAndStored() {
        AppHost.saveNote("b", 1)
        AppHost.saveNote("c", 2)
        AppHost.saveNote("a", 3)
        val main = AppHost.launchMain().get()
        // Default order by createdAt descending: a (3), c (2), b (1).
        assertEquals(listOf("a", "c", "b"), AppHost.shown(main))

        shadowOf(main).clickMenuItem(R.id.action_sort)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Row 3 picks the case-insensitive text order in Note's table, which gives a, b, c.
        dialog.listView.performItemClick(null, 3, 3)
        assertEquals(listOf("a", "b", "c"), AppHost.shown(main))
        assertFalse(dialog.isShowing)
        val preferences = PreferenceManager.getDefaultSharedPreferences(main)
        // The literal must match MainActivity.NOTES_SORT_ORDER; 3 is the row just picked.
        assertEquals(3, preferences.getInt("ru.dorrovel.talker.notes_sort_order", 0))

        // starring a card reloads the list, still in the chosen order
        AppHost.card(main, 0).findViewById<android.view.View>(R.id.favorite_button).performClick()
        // Starring reloads through the repository, which must keep the chosen text order instead
        // of falling back to newest first.
        assertEquals(listOf("a", "b", "c"), AppHost.shown(main))
    }

    @Test
    fun settingsAndInfoScreensOpenFromTheMenu() {
        val main = AppHost.launchMain().get()
        shadowOf(main).clickMenuItem(R.id.action_settings)
        val settings = nextStarted(main)
        assertEquals(SingleFragmentActivity::class.java.name, settings.component!!.className)
        // Building the started intent checks that ACTION_SETTINGS makes the host show
        // SettingsFragment.
        val host = Robolectric.buildActivity(SingleFragmentActivity::class.java, settings).setup().get()
        assertTrue(host.supportFragmentManager.findFragmentById(R.id.single_container) is SettingsFragment)

        shadowOf(main).clickMenuItem(R.id.action_info)
        assertEquals(InformationComposeActivity::class.java.name, nextStarted(main).component!!.className)
    }

    @Test
    fun feedbackMailGoesToTheConfiguredAddress() {
        val main = AppHost.launchMain().get()
        // Drains once more so the remote config answer sets feedbackEmail before the click.
        // Without it sendFeedback returns without starting anything.
        AppHost.idle()
        shadowOf(main).clickMenuItem(R.id.action_feedback)
        val mail = nextStarted(main)
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        // The address is the one the test's remote config supplies, passed as a one-element array.
        assertArrayEquals(arrayOf("feedback@mail.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name),
            mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }
}
