/*
 * Shows archived notes in a RecyclerView and routes each user action on a note back through
 * NotesPresenter. onActivityCreated injects the presenter and preferences, reads the card colour
 * and font size, then builds the adapter and the drag helper. onStart attaches this view and asks
 * for the ARCHIVED set, and onStop detaches it. The adapter calls back here to edit, copy, share,
 * unarchive, delete or recolour a note; each change saves the note and calls
 * presenter.notifyDataChanged so the list reloads. The view binding exists only between
 * onCreateView and onDestroyView.
 */
package ru.dorrovel.gasser.notes

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import javax.inject.Inject
import kotlin.jvm.JvmStatic
import petrov.kristiyan.colorpicker.ColorPicker
import ru.dorrovel.gasser.MainApplication
import ru.dorrovel.gasser.R
import ru.dorrovel.gasser.data.source.local.Note
import ru.dorrovel.gasser.databinding.RemovedNotesFragmentBinding
import ru.dorrovel.gasser.note.NoteActivity
import ru.dorrovel.gasser.ui.adapters.SimpleItemTouchHelperCallback
import ru.dorrovel.gasser.ui.fragment.BaseFragment
import ru.dorrovel.gasser.utils.AppUtils
import ru.dorrovel.gasser.utils.simpleSharing

class ArchivedNotesFragment : BaseFragment(),
        NotesListView,
        ArchivedNoteAdapter.OnStartDragListener,
        ArchivedNoteAdapter.ArchivedNoteAdapterListener {

    private var adapter: ArchivedNoteAdapter? = null
    private var itemTouchHelper: ItemTouchHelper? = null

    @Inject
    lateinit var presenter: NotesPresenter
    @Inject
    lateinit var sharedPreferences: SharedPreferences

    private var cardColor = 0
    private var fontSize = 0

    private var _binding: RemovedNotesFragmentBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView, because _binding is null outside
     * that span.
     */
    private val binding get() = _binding!!

    override val layout: Int get() = R.layout.removed_notes_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * The binding is inflated with attachToParent false and stored in _binding before its root is
     * returned; the cast assumes the host is an AppCompatActivity, and the elevation is set only
     * when a support action bar exists.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = RemovedNotesFragmentBinding.inflate(inflater, container, false)
        .apply {
            (activity as AppCompatActivity).supportActionBar?.let {
                it.elevation = 8f
            }
        }
        .also { _binding = it }
        .root

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Injection must come before anything reads presenter or sharedPreferences, since both are
        // lateinit and would throw if read first.
        MainApplication.component(requireActivity()).inject(this)
        binding.emptyText.text = getString(R.string.label_archived_notes)
        // Both settings are stored as strings: a missing key falls back to "0" or "1", while a
        // value that is not an integer makes toInt throw.
        cardColor = (sharedPreferences.getString("cards_color", "0") ?: "0").toInt()
        fontSize = (sharedPreferences.getString("font_size", "1") ?: "1").toInt()
        // Runs after the two settings are read because the adapter takes cardColor and fontSize in
        // its constructor.
        configureRecyclerView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The safe call leaves the menu untouched when it has no sort item.
        menu.findItem(R.id.action_sort)?.isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onStart() {
        super.onStart()
        // The view is attached before loadNotes so that the presenter has somewhere to deliver
        // showNotes or showEmpty; dropView in onStop undoes it.
        presenter.takeView(this)
        presenter.loadNotes(NotesPresenter.ARCHIVED)
    }

    override fun onStop() {
        super.onStop()
        presenter.dropView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        itemTouchHelper?.startDrag(viewHolder)
    }

    override fun showNotes(notes: List<Note>) {
        adapter?.addItems(notes)
        // Only a non-empty list hides the empty label; an empty list leaves its visibility as it
        // was, and showEmpty is the path that shows it.
        if (notes.size > 0) {
            binding.emptyText.visibility = View.GONE
        }
    }

    override fun showEmpty() {
        binding.emptyText.visibility = View.VISIBLE
        // The adapter also receives an empty list, so it holds no rows from an earlier load.
        adapter?.addItems(listOf())
    }

    override fun onEdit(id: Long) {
        NoteActivity.start(requireContext(), id)
    }

    override fun onCopy(text: String) {
        (context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("copy", text))
    }

    override fun onShare(text: String) {
        // Returns without sharing when the fragment has no context.
        simpleSharing(text, context ?: return)
    }

    /**
     * Setting noteState to STATE_NORMAL moves the note out of the archived set that
     * loadNotes(ARCHIVED) selects;
     * notifyDataChanged lets the presenter reload so it disappears from this list.
     */
    override fun onUnarchive(note: Note) {
        note.noteState = Note.STATE_NORMAL
        note.save()
        Snackbar.make(binding.root, getString(R.string.moved_to_unarchive), Snackbar.LENGTH_SHORT).show()
        presenter.notifyDataChanged()
    }

    override fun onDelete(note: Note) {
        note.isDeleted = 1
        note.save()
        presenter.notifyDataChanged()
        // The trash state is saved and the list refreshed before the snackbar appears, so the note
        // leaves the list at once; the undo action sets isDeleted back to 0 and refreshes again.
        Snackbar
                .make(binding.root, getString(R.string.moved_to_trash), Snackbar.LENGTH_SHORT)
                .setAction(R.string.neutral_btn) { _ ->
                    note.isDeleted = 0
                    note.save()
                    presenter.notifyDataChanged()
                }
                .setActionTextColor(resources.getColor(R.color.primary_light))
                .show()
    }

    override fun onChooseColor(note: Note) {
        // The picker is bound to the host activity; the listener below saves the chosen palette
        // index and closes the dialog, while onCancel does nothing.
        val picker = ColorPicker(activity)
        picker
                .setColors(R.array.card_colors)
                .setTitle(getString(R.string.card_color))
                .setDefaultColorButton(AppUtils.getCardColor(requireContext(), note.cardColor.toInt()))
                .disableDefaultButtons(true)
                .setOnFastChooseColorListener(object : ColorPicker.OnFastChooseColorListener {
                    override fun setOnFastChooseColorListener(position: Int, color: Int) {
                        // The palette index is stored, not the colour value, which is why the
                        // default button above is resolved back through getCardColor.
                        note.cardColor = position.toLong()
                        note.save()
                        presenter.notifyDataChanged()
                        picker.dismissDialog()
                    }

                    override fun onCancel() {}
                })
                .setRoundColorButton(true)
                .show()
    }

    override fun showProgress() {}

    private fun configureRecyclerView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(activity)
        // This fragment is passed twice, once as the drag-start listener and once as the listener
        // for note actions.
        adapter = ArchivedNoteAdapter(requireContext(), this, this, cardColor, fontSize)
        binding.recyclerView.adapter = adapter

        // The callback wraps the adapter for moves and swipes, and drags started from a row reach
        // itemTouchHelper through onStartDrag.
        val callback: ItemTouchHelper.Callback = SimpleItemTouchHelperCallback(adapter)
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper?.attachToRecyclerView(binding.recyclerView)
    }

    companion object {
        /**
         * JvmStatic exposes newInstance as a static method to Java callers.
         */
        @JvmStatic
        fun newInstance() = ArchivedNotesFragment()
    }
}
