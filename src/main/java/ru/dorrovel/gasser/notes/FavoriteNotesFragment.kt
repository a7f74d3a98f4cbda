/*
 * Shows the user's favorite notes and lets each card be spoken, copied, shared as audio, edited,
 * recolored, archived, trashed or unfavorited. Injection happens in onActivityCreated. Each
 * onStart rereads preferences, rebuilds the language spinner and the list, attaches this view to
 * NotesPresenter and requests the FAVORITES set, which returns through showNotes or showEmpty;
 * onStop detaches it. Speech comes from BaseTtsFragment, and only a successful TTS start installs
 * the utterance listener and spinner. Sharing takes two steps: onShare caches a spoken file and
 * records its path, and the utterance listener later offers that path through a share chooser.
 */
package ru.dorrovel.gasser.notes

import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.AudioManager
import android.os.Bundle
import android.speech.tts.UtteranceProgressListener
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.content.edit
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver

import java.io.File

import javax.inject.Inject

import petrov.kristiyan.colorpicker.ColorPicker

import ru.dorrovel.gasser.MainApplication
import ru.dorrovel.gasser.R
import ru.dorrovel.gasser.data.source.local.Note
import ru.dorrovel.gasser.databinding.RemovedNotesFragmentBinding
import ru.dorrovel.gasser.note.NoteActivity
import ru.dorrovel.gasser.services.StorageService
import ru.dorrovel.gasser.ui.adapters.SimpleItemTouchHelperCallback
import ru.dorrovel.gasser.ui.fragment.BaseTtsFragment
import ru.dorrovel.gasser.utils.AppUtils
import ru.dorrovel.gasser.utils.getDefaultLocale
import ru.dorrovel.gasser.utils.getLocaleIndex
import ru.dorrovel.gasser.utils.getProgressDialog
import ru.dorrovel.gasser.utils.getExternalCacheDir
import ru.dorrovel.gasser.utils.tts.OnSpeakListener

/**
 * Acts as the presenter's NotesListView, as the adapter's per-card action listener and as the
 * drag-start listener, so the adapter and the presenter both call back into this one object.
 */
class FavoriteNotesFragment : BaseTtsFragment(), NotesListView, NotesAdapter.NotesAdapterListener,
    NotesAdapter.OnStartDragListener {

    /**
     * Set in onCreateView and cleared in onDestroyView; the binding getter throws if it is read
     * outside that window.
     */
    private var _binding: RemovedNotesFragmentBinding? = null
    private val binding get() = _binding!!

    /**
     * Filled by the injection in onActivityCreated, so it must not be touched in onCreate or
     * onCreateView.
     */
    @Inject
    lateinit var presenter: NotesPresenter
    /**
     * Null until configureRecyclerView runs with a context; callers use it through safe calls.
     */
    private var adapter: NotesAdapter? = null
    /**
     * Created in onActivityCreated and used with !! by the share paths, which assume that step has
     * run.
     */
    private var progressDialog: ProgressDialog? = null
    private var showFullText = true
    private var itemTouchHelper: ItemTouchHelper? = null
    private var isNoAds = true

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    @Inject
    lateinit var storageService: StorageService

    @Inject
    lateinit var audioManager: AudioManager
    /**
     * Path of the last cached audio file. It is set when the cache succeeds and cleared once the
     * chooser opens, so one file is offered only once.
     */
    private var mFilePath: String? = null
    /**
     * Font size and card color are parsed in onStart before configureRecyclerView, so each new
     * adapter gets the current values.
     */
    private var mFontSize = 0
    private var mCardColor: Int = 0


    // Once the cached audio file has been written, offers it for sharing.
    private val utteranceProgressListener = object : UtteranceProgressListener() {
        override fun onStart(s: String) {}
        // Only logs; no dialog or path state is touched here.
        override fun onError(s: String) {
            Log.e(null, s)
        }

        override fun onDone(s: String) {
            // Callbacks that arrive with no recorded path are ignored, so the chooser opens only
            // after onShare has cached a file.
            if (!TextUtils.isEmpty(mFilePath)) {
                progressDialog!!.dismiss()
                // The authority must match a FileProvider declared for the app, and the file must
                // lie in one of its configured paths, or getUriForFile throws.
                val uriForFile = FileProvider.getUriForFile(
                    requireContext(),
                    "ru.dorrovel.gasser.provider", File(
                        mFilePath!!
                    )
                )
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "audio/*"
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uriForFile)
                startActivity(Intent.createChooser(sharingIntent, "Share using"))
                mFilePath = null
            }
        }
    }

    /**
     * Loading has no visible indicator in this screen.
     */
    override fun showProgress() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = RemovedNotesFragmentBinding.inflate(inflater, container, false)
        (activity as AppCompatActivity).supportActionBar?.elevation = 0f
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Injection happens here, not in onAttach, so the injected fields are unusable in onCreate
        // and onCreateView.
        MainApplication.component(requireActivity()).inject(this)
        isNoAds = sharedPreferences.getBoolean("is_no_ads", false)
        progressDialog = getProgressDialog(requireActivity())
        // On the first run the language index is taken from the device's default locale by its ISO
        // 3 code, and the flag is cleared. Later runs read selected_language_index instead,
        // defaulting to 0.
        if (sharedPreferences.getBoolean("is_first_launch", true)) {
            locale = getDefaultLocale(requireContext())
            selectedLanguageIndex = getLocaleIndex(locale!!.isO3Language)
            sharedPreferences
                .edit()
                .putBoolean("is_first_launch", false)
                .apply()
        } else {
            selectedLanguageIndex = sharedPreferences.getInt("selected_language_index", 0)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Uses a safe call, so a menu without a sort item is left alone; the item is hidden
        // because sorting is not offered on this list.
        menu.findItem(R.id.action_sort)?.isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }


    override val layout: Int get() {
        return R.layout.removed_notes_fragment
    }

    override fun onTtsInitStatusChanged(success: Boolean) {
        if (success) {
            // The listener and spinner are set up only after TTS is ready; a failed start just
            // logs and leaves both unset.
            textToSpeech.setOnUtteranceProgressListener(utteranceProgressListener)
            configureLanguageSpinner()
        } else {
            Log.d(null, "@@onTtsInitFail()")
        }
    }

    /**
     * Called from onStart and again after TTS initialises. Each call replaces the adapter, the
     * selection and the listener.
     */
    private fun configureLanguageSpinner() {
        val adapter = ArrayAdapter.createFromResource(
            requireActivity(),
            R.array.languages,
            R.layout.dropdown_textcolor
        )
        binding.languagesSpinner.adapter = adapter
        binding.languagesSpinner.setSelection(selectedLanguageIndex)
        binding.languagesSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The spinner fires on setup; ignore the first selection event
                fuckYouSpinnerCounter++
                if (fuckYouSpinnerCounter < 2) {
                    return
                }
                // Picking the position that is already selected changes nothing, so the TTS
                // language and stored preferences are rewritten only on a real change.
                if (selectedLanguageIndex != position) {
                    selectedLanguageIndex = position
                    locale = AppUtils.getLocaleCodeByIndex(position)
                    ttsService.setLanguage(locale)
                    Log.d(null, "@@onItemSelected locale = $locale")
                    sharedPreferences
                        .edit {
                            putInt("selected_language_index", selectedLanguageIndex)
                            // The stored voice belongs to the previous language, so it is cleared
                            // and onStart sets ttsVoice to null next time.
                            putString("ru.dorrovel.talker.tts_voice", null)
                        }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
    }

    /**
     * Runs on every onStart, so each start builds a fresh NotesAdapter and ItemTouchHelper with
     * the current color, font size and full-text flag. With no context, nothing is built and the
     * previous adapter stays.
     */
    private fun configureRecyclerView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(activity)
        context?.let {
            adapter = NotesAdapter(it, this, speakListener, this, mCardColor, mFontSize, showFullText)
            binding.recyclerView.adapter = adapter
            // Drag and swipe gestures go through a callback built around the adapter; onStartDrag
            // starts drags on this same helper.
            val callback: ItemTouchHelper.Callback = SimpleItemTouchHelperCallback(adapter)
            itemTouchHelper = ItemTouchHelper(callback)
            itemTouchHelper!!.attachToRecyclerView(binding.recyclerView)
        }
    }


    /**
     * Handed to every card so a tap can speak its text.
     */
    private val speakListener = object : OnSpeakListener {
        override fun onSpeak(text: String) {
            // A music stream volume of 0 only triggers a warning toast; the text is still spoken.
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < 1) {
                Toast.makeText(context, getString(R.string.please_volume_up), Toast.LENGTH_SHORT).show()
            }
            ttsService.speak(text)
        }
    }


    override fun onStart() {
        super.onStart()
        // Preferences are reread on each start, so choices made on other screens apply on return.
        selectedLanguageIndex = sharedPreferences.getInt("selected_language_index", 0)
        locale = AppUtils.getLocaleCodeByIndex(selectedLanguageIndex)
        Log.d(null, "@@selectedLanguageIndex = $selectedLanguageIndex")
        ttsVoice = sharedPreferences.getString("ru.dorrovel.talker.tts_voice", null)
        configureLanguageSpinner()
        // cards_color and font_size are stored as strings; "2" becomes 2, while a non-numeric
        // value makes toInt throw.
        mCardColor = (sharedPreferences.getString("cards_color", "0") ?: "0").toInt()
        mFontSize = (sharedPreferences.getString("font_size", "1") ?: "1").toInt()
        val showFullText = sharedPreferences.getBoolean("ru.dorrovel.talker.show_full_text", true)
        this.showFullText = showFullText
        adapter?.showFullText(showFullText)
        configureRecyclerView()
        // takeView must come before loadNotes so the results reach this view; onStop pairs it with
        // dropView.
        presenter.takeView(this)
        presenter.loadNotes(NotesPresenter.FAVORITES)
    }

    override fun onStop() {
        super.onStop()
        presenter.dropView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view binding, since the fragment can outlive its view.
        _binding = null
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Called by the adapter when a card's drag handle is pressed.
     */
    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        itemTouchHelper?.startDrag(viewHolder)
    }

    /**
     * An empty list leaves the empty-state text as it was; showEmpty is the path that makes it
     * visible.
     */
    override fun showNotes(notes: List<Note>) {
        adapter?.addItems(notes)
        if (notes.isNotEmpty()) {
            binding.emptyText.visibility = View.GONE
        }
    }

    override fun showEmpty() {
        binding.emptyText.visibility = View.VISIBLE
        // Passes an empty list so the adapter shows no cards alongside the empty-state text.
        adapter?.addItems(emptyList())
    }

    override fun onEdit(id: Long) {
        NoteActivity.start(requireContext(), id)
    }

    override fun onCopy(text: String) {
        // If the fragment is detached, context is null and the copy is silently skipped.
        context?.let {
            (it.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText("copy", text))
        }
    }

    override fun onShare(text: String) {
        // Shown before the cache directory is checked; if getExternalCacheDir returns null, it is
        // dismissed again, as there is nowhere to write the file.
        progressDialog!!.show()
        getExternalCacheDir(requireContext())?.let {
            // The result is observed on the main thread because the callbacks touch the dialog and
            // the shared path field.
            storageService
                .cacheFile(textToSpeech, text, it)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableSingleObserver<String>() {
                    override fun onSuccess(s: String) {
                        progressDialog!!.dismiss()
                        // Only records the path; the chooser opens later from the utterance
                        // listener's onDone.
                        mFilePath = s
                    }

                    override fun onError(e: Throwable) {
                        Log.e(null, e.toString())
                        progressDialog!!.dismiss()
                    }
                })
        } ?: progressDialog!!.dismiss()

    }


    /**
     * Moves the note to the trash and drops its favorite flag, which takes it out of this list.
     */
    override fun onDelete(note: Note) {
        note.isDeleted = 1
        note.setFavorite(0)
        note.save()
        presenter.notifyDataChanged()
        // The undo action captures the same Note object and restores both fields before saving
        // again.
        Snackbar
            .make(binding.root, getString(R.string.moved_to_trash), Snackbar.LENGTH_SHORT)
            .setAction(R.string.neutral_btn) {
                // Undo takes it out of the trash with favorite 1; every note shown here is expected
                // to be a favorite, so that is its prior state.
                note.isDeleted = 0
                note.setFavorite(1)
                note.save()
                presenter.notifyDataChanged()
            }
            .setActionTextColor(resources.getColor(R.color.primary_light))
            .show()
    }

    override fun onChooseColor(note: Note) {
        val colorPicker = ColorPicker(activity)
        // The note stores a palette index, so getCardColor converts it into a color to mark the
        // current choice.
        val cardColor = AppUtils.getCardColor(requireContext(), note.cardColor.toInt())
        colorPicker.setColors(R.array.card_colors)
            .setTitle(getString(R.string.card_color))
            .setDefaultColorButton(cardColor)
            .disableDefaultButtons(true)
            .setOnFastChooseColorListener(object : ColorPicker.OnFastChooseColorListener {
                override fun setOnFastChooseColorListener(position: Int, color: Int) {
                    // Stores the palette position rather than the color value; getCardColor
                    // turns that index back into a colour when the picker opens.
                    note.cardColor = position.toLong()
                    note.save()
                    presenter.notifyDataChanged()
                    // One tap both saves the choice and closes the picker.
                    colorPicker.dismissDialog()
                }

                override fun onCancel() {}
            })
            .setRoundColorButton(true)
            .show()
    }

    /**
     * Same flow as onDelete, but to STATE_ARCHIVED with the archive message.
     */
    override fun onArchive(note: Note) {
        note.setNoteState(Note.STATE_ARCHIVED)
        note.setFavorite(0)
        note.save()
        presenter.notifyDataChanged()
        Snackbar
            .make(binding.root, getString(R.string.moved_to_archive), Snackbar.LENGTH_SHORT)
            .setAction(R.string.neutral_btn) {
                // Undo always returns the note to STATE_NORMAL and favorite 1, whatever its state
                // was before.
                note.setNoteState(Note.STATE_NORMAL)
                note.setFavorite(1)
                note.save()
                presenter.notifyDataChanged()
            }
            .setActionTextColor(resources.getColor(R.color.primary_light))
            .show()
    }


    override fun onFavorite(note: Note) {
        // Toggles the flag: a favorite becomes 0 and leaves this list after the refresh, while a
        // non-favorite becomes 1.
        val favorite = if (!note.isFavorite()) 1 else 0
        note.setFavorite(favorite)
        note.save()
        presenter.notifyDataChanged()
    }

    companion object {
        /**
         * Makes the factory callable from Java as FavoriteNotesFragment.newInstance().
         */
        @JvmStatic
        fun newInstance(): FavoriteNotesFragment {
            return FavoriteNotesFragment()
        }
    }
}
