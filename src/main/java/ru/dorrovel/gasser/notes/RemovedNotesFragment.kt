/*
 * Shows the trash: notes the repository reports as removed, listed through a RemovedNoteAdapter,
 * with a text shown when none are left and an options item to empty the trash. Between onStart and
 * onStop the fragment subscribes to the repository's removed-notes observable. Each emitted list
 * replaces the adapter's rows and toggles the empty text and the empty-trash item. Per-row actions
 * and emptying the trash both end by calling notifyAllSubscribers on the repository. The
 * repository is injected in onActivityCreated, which must run before onStart subscribes.
 */
package ru.dorrovel.gasser.notes

import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver

import javax.inject.Inject

import ru.dorrovel.gasser.MainApplication
import ru.dorrovel.gasser.R
import ru.dorrovel.gasser.data.source.NotesRepository
import ru.dorrovel.gasser.data.source.local.Note
import ru.dorrovel.gasser.databinding.RemovedNotesFragmentBinding
import ru.dorrovel.gasser.ui.fragment.BaseFragment

class RemovedNotesFragment : BaseFragment() {

    private var _binding: RemovedNotesFragmentBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    @Inject
    lateinit var notesRepository: NotesRepository

    private var disposable: Disposable? = null
    private var adapter: RemovedNoteAdapter? = null

    /**
     * Last list received from the repository. A fresh adapter created on restart starts empty
     * until the next emission.
     */
    private var notes: List<Note> = emptyList()

    /**
     * Set in onCreateOptionsMenu. It stays null until the menu exists, so emissions before that
     * leave its visibility unchanged.
     */
    private var emptyTrashMenuItem: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = RemovedNotesFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        MainApplication.component(requireActivity()).inject(this)

        (activity as AppCompatActivity).supportActionBar?.elevation = 8F

        binding.emptyText.text = getString(R.string.trash_is_empty)
    }

    override fun onStart() {
        super.onStart()

        // observeOn hands each list to the main thread's queue, so onNext runs after showList
        // below has installed the adapter and can touch views.
        disposable = notesRepository.getRemovedNotesListsObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<List<Note>>() {
                override fun onComplete() {
                }

                override fun onNext(_notes: List<Note>) {
                    notes = _notes
                    adapter?.addNotes(notes)

                    if (notes.isEmpty()) {
                        showEmptyMessage(true)
                        emptyTrashMenuItem?.isVisible = false
                    } else {
                        showEmptyMessage(false)
                        emptyTrashMenuItem?.isVisible = true
                    }
                }

                override fun onError(e: Throwable) {
                    Log.e(null, e.toString())
                }
            })

        showList()
    }

    override fun onStop() {
        super.onStop()

        // Disposing here, before onDestroyView clears the binding, keeps onNext from reaching
        // views that no longer exist.
        disposable?.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Hides items the host menu may carry. findItem yields null when they are absent, and the
        // call is then skipped.
        menu.findItem(R.id.action_search)?.isVisible = false
        menu.findItem(R.id.action_sort)?.isVisible = false

        inflater.inflate(R.menu.removed_notes_menu, menu)
        emptyTrashMenuItem = menu.findItem(R.id.menu_empty_trash)

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_empty_trash -> {
                emptyTrashDialog()

                return true
            }
        }

        return false
    }

    override val layout: Int get() = R.layout.removed_notes_fragment

    private fun showList() {
        binding.recyclerView.layoutManager = LinearLayoutManager(activity)
        // A new adapter is built on every onStart. Both row actions only ask the repository to
        // notify its subscribers.
        adapter = RemovedNoteAdapter(requireContext(), object : RemovedNoteAdapter.RemovedNoteCallback {
            override fun onRemoveNote() {
                notesRepository.notifyAllSubscribers()
            }

            override fun onRestoreNote() {
                notesRepository.notifyAllSubscribers()
            }
        })

        binding.recyclerView.adapter = adapter
    }

    fun showEmptyMessage(show: Boolean) {
        binding.emptyText.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun emptyTrashDialog() {
        // The positive button drops all removed notes, then notifies subscribers; the negative
        // button only closes the dialog.
        AlertDialog.Builder(context)
            .setTitle(getString(R.string.dialog_title))
            .setMessage(getString(R.string.dialog_alert))
            .setPositiveButton(R.string.empty_trash) { _, _ ->
                Note.dropAllRemovedNotes()
                notesRepository.notifyAllSubscribers()
            }
            .setNegativeButton(R.string.dialog_cancel) { _, _ -> }
            .show()
    }

    companion object {
        @JvmStatic
        fun newInstance() = RemovedNotesFragment()
    }
}
