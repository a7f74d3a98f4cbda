/*
 * Runs the main screen. On first creation it puts NotesFragment in main_container, and the menu
 * later swaps the other list fragments in over it. The search text and the sort choice go to
 * NotesRepository rather than to the fragment; the sort index is also written to SharedPreferences
 * under NOTES_SORT_ORDER. A subscription to the remote config fills feedbackEmail, and
 * sendFeedback reads it.
 */
package ru.dorrovel.gasser.ui.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.telephony.TelephonyManager
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import ru.dorrovel.gasser.MainApplication
import ru.dorrovel.gasser.R
import ru.dorrovel.gasser.data.source.NotesRepository
import ru.dorrovel.gasser.data.source.RemoteConfigRepository
import ru.dorrovel.gasser.note.NoteActivity
import ru.dorrovel.gasser.notes.ArchivedNotesFragment
import ru.dorrovel.gasser.notes.FavoriteNotesFragment
import ru.dorrovel.gasser.notes.NotesFragment
import ru.dorrovel.gasser.notes.RemovedNotesFragment
import ru.dorrovel.gasser.ui.information.InformationComposeActivity
import ru.dorrovel.gasser.utils.AppUtils

/**
 * Hosts the notes lists: the notes first, the favourites, archive and trash over it on the back
 * stack. Its menu searches and sorts the list shown and opens the other screens.
 */
class MainActivity : BaseActivity(), NotesFragment.OnAddNoteClickListener {

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    @Inject
    lateinit var notesRepository: NotesRepository

    @Inject
    lateinit var telephonyManager: TelephonyManager

    @Inject
    lateinit var remoteConfigRepository: RemoteConfigRepository

    private val disposables = CompositeDisposable()

    /**
     * Null until the remote config answers; feedback is offered only then.
     */
    private var feedbackEmail: String? = null

    override val layout: Int
        get() = R.layout.activity_main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come before the lateinit fields are first read, as in the subscription
        // below and in the menu handlers; reading one earlier throws.
        MainApplication.component(this).inject(this)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // After a recreation the fragment manager restores the container and its back stack
        // itself. Replacing again would throw away a restored favourites, archive or trash screen.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.main_container, NotesFragment.newInstance())
                .commit()
        }

        // The subscription lasts until onDestroy, and each emission overwrites the address.
        disposables.add(remoteConfigRepository.feedbackEmail.subscribe { feedbackEmail = it })
    }

    override fun onDestroy() {
        // Disposing here stops the config callback from writing into a destroyed activity.
        disposables.clear()
        super.onDestroy()
    }

    override fun onAddNoteClick() {
        NoteActivity.start(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        val searchView = menu.findItem(R.id.action_search).actionView as SearchView
        // Both submit and every text change filter, so the list follows each keystroke. Returning
        // true marks the event as handled.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                filterShownList(query)
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                filterShownList(newText)
                return true
            }
        })
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_sort -> showSortDialog()
            // NotesFragment was placed without addToBackStack. Popping every entry inclusively
            // therefore uncovers it, whichever list was on top.
            R.id.action_notes -> supportFragmentManager.popBackStack(
                null, FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
            R.id.action_favorites -> showOverNotes(FavoriteNotesFragment.newInstance())
            R.id.action_archive -> showOverNotes(ArchivedNotesFragment.newInstance())
            R.id.action_trash -> showOverNotes(RemovedNotesFragment.newInstance())
            R.id.action_settings -> startActivity(
                Intent(this, SingleFragmentActivity::class.java)
                    .setAction(SingleFragmentActivity.ACTION_SETTINGS)
            )
            R.id.action_info -> startActivity(Intent(this, InformationComposeActivity::class.java))
            R.id.action_rate -> AppUtils.rateApp(this)
            R.id.action_feedback -> sendFeedback()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun showOverNotes(fragment: Fragment) {
        // Clearing before each push keeps at most one list over the notes. For example, going from
        // favourites to archive leaves a single entry, so Back returns straight to the notes.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction()
            .replace(R.id.main_container, fragment)
            .addToBackStack(null)
            .commit()
    }

    /**
     * An empty query reloads the lists as stored.
     */
    private fun filterShownList(query: String) {
        if (query.isEmpty()) {
            notesRepository.notifyAllSubscribers()
            return
        }
        // The fragment now in main_container picks the repository filter. Favourites and archive
        // have their own, and every other fragment gets filterNotes.
        when (supportFragmentManager.findFragmentById(R.id.main_container)) {
            is FavoriteNotesFragment -> notesRepository.filterFavoritesNotes(query)
            is ArchivedNotesFragment -> notesRepository.filterArchivedNotes(query)
            else -> notesRepository.filterNotes(query)
        }
    }

    private fun showSortDialog() {
        // The default 0 preselects the first row when nothing is stored yet, and 0 is also the
        // newest-first order Note.getAll falls back to.
        val sort = sharedPreferences.getInt(NOTES_SORT_ORDER, 0)
        AlertDialog.Builder(this)
            .setTitle(R.string.sort)
            .setSingleChoiceItems(R.array.notes_sort_orders, sort) { dialog, which ->
                sharedPreferences.edit { putInt(NOTES_SORT_ORDER, which) }
                // The index is stored before the repository resorts, so it survives a restart.
                // Picking row 3, for example, stores 3 and passes 3 to sortNotes.
                notesRepository.sortNotes(which)
                dialog.dismiss()
            }
            .show()
    }

    private fun sendFeedback() {
        // Until the remote config answers, the menu item does nothing.
        val email = feedbackEmail ?: return
        // ACTION_SENDTO with a bare mailto URI limits the handlers to mail apps. The address goes
        // in as a one-element EXTRA_EMAIL array.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // With no mail app installed, startActivity throws ActivityNotFoundException. It is caught
        // here, and the menu click still counts as handled.
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e(null, e.toString())
        }
    }

    companion object {
        /**
         * MainScreenTest checks this literal key in the default preferences.
         */
        const val NOTES_SORT_ORDER = "ru.dorrovel.talker.notes_sort_order"
    }
}
