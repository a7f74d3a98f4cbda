/*
 * Shows the notes in a RecyclerView and routes each card action from the adapter (edit, copy,
 * speak, share as audio, delete, archive, colour, favourite) to the note model, the presenter or
 * the text-to-speech engine. Dependencies are injected in onCreateView. onActivityCreated settles
 * the language index, builds the list and the FAB handler, and may queue the onboarding hint.
 * onStart rereads display preferences, attaches the view to the presenter and loads all notes, and
 * onStop detaches it again. Changes to a note are saved with note.save() and followed by
 * presenter.notifyDataChanged(), after which the presenter answers through showNotes or showEmpty.
 * Sharing writes the spoken text to a file, keeps its path in filePath, and the utterance
 * listener's onDone turns that path into a share intent.
 */
package ru.dorrovel.gasser.notes

import android.app.Activity
import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.AudioManager
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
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
import com.joanfuentes.hintcase.HintCase
import com.joanfuentes.hintcaseassets.hintcontentholders.SimpleHintContentHolder
import com.joanfuentes.hintcaseassets.shapeanimators.RevealCircleShapeAnimator
import com.joanfuentes.hintcaseassets.shapeanimators.UnrevealCircleShapeAnimator
import com.joanfuentes.hintcaseassets.shapes.CircularShape

import java.io.File

import javax.inject.Inject

import petrov.kristiyan.colorpicker.ColorPicker

import ru.dorrovel.gasser.MainApplication
import ru.dorrovel.gasser.R
import ru.dorrovel.gasser.data.source.local.Note
import ru.dorrovel.gasser.databinding.NotesFragmentBinding
import ru.dorrovel.gasser.note.NoteActivity
import ru.dorrovel.gasser.services.StorageService
import ru.dorrovel.gasser.ui.adapters.SimpleItemTouchHelperCallback
import ru.dorrovel.gasser.ui.fragment.BaseTtsFragment
import ru.dorrovel.gasser.utils.AppUtils
import ru.dorrovel.gasser.utils.getDefaultLocale
import ru.dorrovel.gasser.utils.getLocaleIndex
import ru.dorrovel.gasser.utils.getProgressDialog
import ru.dorrovel.gasser.utils.getExternalCacheDir
import ru.dorrovel.gasser.utils.getFileName
import ru.dorrovel.gasser.utils.tts.OnSpeakListener

class NotesFragment : BaseTtsFragment(), NotesAdapter.NotesAdapterListener, NotesAdapter.OnStartDragListener, NotesListView {

    private var _binding: NotesFragmentBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; outside that window the !! throws
     * NullPointerException.
     */
    private val binding get() = _binding!!

    @Inject
    lateinit var presenter: NotesPresenter

    @Inject
    lateinit var audioManager: AudioManager

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    @Inject
    lateinit var storageService: StorageService

    private var itemTouchHelper: ItemTouchHelper? = null
    private var progressDialog: ProgressDialog? = null
    private var adapter: NotesAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    private lateinit var onAddNoteClickListener: OnAddNoteClickListener
    /**
     * cardColor, fontSize and showFullText start at 0, 0 and true, and the adapter is built with
     * them in onActivityCreated, before onStart has read the real values from preferences and
     * pushed them into it.
     */
    private var cardColor: Int = 0
    private var fontSize: Int = 0
    private var showFullText = true
    /**
     * Set only when synthesizeToFile accepts the request, read and cleared in onDone, so a plain
     * spoken utterance finishing with a null path shares nothing.
     */
    private var filePath: String? = null

    override val layout: Int get() = R.layout.notes_fragment

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = NotesFragmentBinding.inflate(inflater, container, false)

        // Injection has to happen here because onActivityCreated and onStart read
        // sharedPreferences and presenter right away.
        MainApplication.component(requireActivity()).inject(this)

        (activity as AppCompatActivity).supportActionBar?.elevation = 0f

        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The dialog exists only if a context is attached; onShare returns early while it is still
        // null.
        context?.let { progressDialog = getProgressDialog(it) }

        // The flag defaults to true, so a missing key counts as a first launch.
        val isFirstLaunch = sharedPreferences.getBoolean("is_first_launch", true)
        if (isFirstLaunch) {
            // On a first launch the device locale picks the index by its ISO3 language code, and
            // that index is stored before the flag is cleared.
            locale = getDefaultLocale(requireContext())
            selectedLanguageIndex = getLocaleIndex(locale!!.isO3Language)

            Log.d(null, "@@first default locale = $locale and selectedLanguageIndex = $selectedLanguageIndex")

            // commit() writes synchronously, so the index is on disk before onStart reads it back;
            // the flag itself uses apply().
            sharedPreferences.edit().putInt("selected_language_index", selectedLanguageIndex).commit()
            sharedPreferences.edit().putBoolean("is_first_launch", false).apply()
        } else {
            selectedLanguageIndex = sharedPreferences.getInt("selected_language_index", 0)
        }

        configureRecyclerView()
        setFabListener()

        if (!isOnboardingShown()) {
            showOnboarding()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Activity) {
            try {
                // The as cast throws ClassCastException when the activity does not implement the
                // interface, and it is rethrown with a message naming the activity.
                onAddNoteClickListener = context as OnAddNoteClickListener
            } catch (e: ClassCastException) {
                throw ClassCastException(context.toString() + " must implement OnAddNoteClickListener")
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Reread on every start, so an index written while the fragment was stopped takes effect
        // when it comes back.
        selectedLanguageIndex = sharedPreferences.getInt("selected_language_index", 0)

        locale = AppUtils.getLocaleCodeByIndex(selectedLanguageIndex)

        Log.d(null, "@@selectedLanguageIndex = $selectedLanguageIndex")

        ttsVoice = sharedPreferences.getString("ru.dorrovel.talker.tts_voice", null)

        configureLanguageSpinner()

        // Both settings are kept as strings and parsed with toInt, so a non-numeric stored value
        // throws NumberFormatException here.
        cardColor = (sharedPreferences.getString("cards_color", "0") ?: "0").toInt()
        fontSize = (sharedPreferences.getString("font_size", "1") ?: "1").toInt()
        showFullText = sharedPreferences.getBoolean("ru.dorrovel.talker.show_full_text", true)

        // The adapter is null if configureRecyclerView ran without a context; the settings are
        // then skipped.
        adapter?.run {
            setFontSize(fontSize)
            setCardColor(cardColor)
            showFullText(showFullText)
        }

        // The view is attached before the load so the presenter has somewhere to deliver the
        // result; onStop drops it again.
        presenter.takeView(this)
        presenter.loadNotes(NotesPresenter.ALL)

        // A listener is added on every start and every one is removed in onStop, so they do not
        // pile up. Scrolling up shows the FAB, scrolling down hides it, and dy == 0 leaves it as
        // it is.
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy < 0) {
                    binding.fab.show()
                } else if (dy > 0) {
                    binding.fab.hide()
                }
            }
        })
    }

    override fun showProgress() {}

    /**
     * On success the utterance listener is attached to the engine and the spinner is rebuilt; a
     * failure is only logged.
     */
    override fun onTtsInitStatusChanged(isSuccess: Boolean) {
        if (isSuccess) {
            textToSpeech.setOnUtteranceProgressListener(utteranceProgressListener)
            configureLanguageSpinner()
        } else {
            Log.d(null, "@@onTtsInitFail()")
        }
    }

    override fun onStop() {
        super.onStop()
        presenter.dropView()
        binding.recyclerView.clearOnScrollListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }


    /**
     * Given to the adapter for each card's speak action. A music stream volume of 0 shows a toast,
     * but the text is spoken anyway.
     */
    private val speakListener = object : OnSpeakListener {
        override fun onSpeak(text: String) {
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < 1) {
                Toast.makeText(context, getString(R.string.please_volume_up), Toast.LENGTH_SHORT)
                    .show()
            }

            ttsService.speak(text)
        }
    }
    private val utteranceProgressListener: UtteranceProgressListener = object :
        UtteranceProgressListener() {
        override fun onStart(s: String) {
            Log.d(null, "@@UtteranceProgressListener().onStart = $s")
        }

        override fun onDone(s: String) {
            Log.d(null, "@@UtteranceProgressListener().onDone")

            // Listener callbacks can come from the synthesis thread, so the dialog is dismissed on
            // the UI thread.
            activity?.runOnUiThread {
                progressDialog?.dismiss()
            }

            // Only a non-empty path is shared. The FileProvider authority must match a provider
            // declared by the app, or getUriForFile throws. Clearing the path afterwards stops a
            // later utterance's onDone from sharing the same file again.
            filePath?.let {
                if (it.isNotEmpty()) {
                    Log.d(null, "@@filepath = $filePath")
                    val contentUri = FileProvider.getUriForFile(
                        context!!,
                        "ru.dorrovel.gasser.provider",
                        File(it)
                    )
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "audio/*"
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                    startActivity(Intent.createChooser(shareIntent, "Share using"))
                    filePath = null
                }
            }
        }

        // The one-argument error callback is left empty; errors are handled in the overload that
        // takes an error code.
        override fun onError(s: String) {}

        override fun onBeginSynthesis(
            utteranceId: String?,
            sampleRateInHz: Int,
            audioFormat: Int,
            channelCount: Int
        ) {
            Log.d(null, "@@UtteranceProgressListener().onBeginSynthesis")
        }

        override fun onAudioAvailable(utteranceId: String?, audio: ByteArray?) {
            Log.d(null, "@@UtteranceProgressListener().onAudioAvailable")
        }

        override fun onStop(utteranceId: String?, interrupted: Boolean) {
            Log.d(null, "@@UtteranceProgressListener().onStop")
        }

        override fun onError(utteranceId: String?, errorCode: Int) {
            Log.e(null, "@@UtteranceProgressListener.onError error code: $errorCode")
            // A failed synthesis leaves no file to share: the dialog closes and its path is
            // dropped, so a later utterance's onDone does not share it.
            filePath = null
            activity?.runOnUiThread {
                progressDialog?.dismiss()
            }
        }
    }

    private fun setFabListener() {
        binding.fab.setOnClickListener {
            // The host activity opens the new-note screen; the click is ignored while no context
            // is attached.
            context?.let { onAddNoteClickListener.onAddNoteClick() }
        }
    }

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        itemTouchHelper?.startDrag(viewHolder)
    }

    /**
     * The empty-state text is hidden only for a non-empty list; an empty result arrives through
     * showEmpty instead.
     */
    override fun showNotes(notes: List<Note>) {
        adapter?.addItems(notes)
        if (notes.isNotEmpty()) {
            binding.emptyText.visibility = View.INVISIBLE
        }
    }

    override fun showEmpty() {
        binding.emptyText.visibility = View.VISIBLE
        adapter?.addItems(emptyList())
    }

    override fun onEdit(id: Long) {
        NoteActivity.start(requireContext(), id)
    }

    override fun onCopy(text: String) {
        // The clip carries the label "copy" and plain text only.
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("copy", text)
        clipboard.setPrimaryClip(clip)
    }

    override fun onShare(text: String) {
        Log.d(null, "@@TTS list onShare, text = $text")

        // Destructuring lets all three values be null-checked at once; the return inside the
        // inline let leaves onShare entirely.
        Triple(context, textToSpeech, progressDialog).let { (context: Context?, speech: TextToSpeech?, progressDialog: ProgressDialog?) ->
            if (context == null || speech == null || progressDialog == null) return

            if (!progressDialog.isShowing) {
                Log.d(null, "@@onShare show progress dialog")
                progressDialog.show()
            }

            // Without a cache directory there is nowhere to write the file, so the dialog closes.
            getExternalCacheDir(context)?.let { dirPath ->
                try {
                    val filename = getFileName()
                    val params = HashMap<String, String>()
                    // The utterance ID is the note text itself, so it is the string the listener
                    // callbacks receive.
                    params[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = text

                    // The path is the directory string with the file name appended directly, so
                    // dirPath must already end with a separator. SUCCESS means the request was
                    // queued, not that the file is written; the file is complete only when onDone
                    // fires.
                    if (speech.synthesizeToFile(text, params, dirPath + filename) == TextToSpeech.SUCCESS) {
                        filePath = dirPath + filename

                        Log.d(null, "@@TTS list onShare-onSuccess, text = $filePath")
                    } else {
                        progressDialog?.dismiss()

                        Toast.makeText(context, getString(R.string.dialog_some_error), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Log.e(null, e.toString())
                    progressDialog?.dismiss()
                }
            } ?: progressDialog.dismiss()
        }
    }

    override fun onDelete(note: Note) {
        // A soft delete: the note is only flagged with isDeleted = 1. The snackbar's undo action
        // clears the flag on the same captured note and saves it again.
        note.isDeleted = 1
        note.save()
        presenter.notifyDataChanged()

        Snackbar.make(binding.root, getString(R.string.moved_to_trash), Snackbar.LENGTH_SHORT)
            .setAction(R.string.neutral_btn) {
                note.isDeleted = 0
                note.save()
                presenter.notifyDataChanged()
            }.setActionTextColor(resources.getColor(R.color.primary_light)).show()

        // The FAB is shown again in case scrolling had hidden it.
        binding.fab.show()
    }

    override fun onChooseColor(note: Note) {
        val colorPicker = ColorPicker(activity)

        // The note stores a palette position, so AppUtils.getCardColor turns it into the colour
        // the picker marks as its default.
        val currentColor = AppUtils.getCardColor(requireContext(), note.cardColor.toInt())

        colorPicker.setColors(R.array.card_colors)
            .setTitle(getString(R.string.card_color))
            .setDefaultColorButton(currentColor)
            .disableDefaultButtons(true)
            .setOnFastChooseColorListener(object : ColorPicker.OnFastChooseColorListener {
                override fun setOnFastChooseColorListener(position: Int, color: Int) {
                    // The note stores the palette position, not the colour value. The current
                    // colour is found again from that index in AppUtils.getCardColor.
                    note.cardColor = position.toLong()
                    note.save()
                    presenter.notifyDataChanged()
                    colorPicker.dismissDialog()
                }

                override fun onCancel() {}
            })
            .setRoundColorButton(true)
            .show()
    }

    override fun onArchive(note: Note) {
        // Same save-notify-undo pattern as onDelete, with undo returning the note to STATE_NORMAL.
        note.setNoteState(Note.STATE_ARCHIVED)
        note.save()
        presenter.notifyDataChanged()

        Snackbar.make(binding.root, getString(R.string.moved_to_archive), Snackbar.LENGTH_SHORT)
            .setAction(R.string.neutral_btn) {
                note.setNoteState(Note.STATE_NORMAL)
                note.save()
                presenter.notifyDataChanged()
            }
            .setActionTextColor(resources.getColor(R.color.primary_light))
            .show()
    }

    override fun onFavorite(note: Note) {
        // Toggles the favourite flag: a favourite becomes 0 and any other note becomes 1.
        note.setFavorite(if (note.isFavorite()) 0 else 1)
        note.save()
        presenter.notifyDataChanged()
    }

    /**
     * Rebuilt on every start and after the engine starts successfully. The stored index is
     * selected before the listener is attached.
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
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                Log.d(null, "@@onItemSelected select = $fuckYouSpinnerCounter")
                // The counter goes up on each callback and calls are ignored until it reaches 2,
                // which swallows the callback the spinner fires for its initial selection.
                fuckYouSpinnerCounter++
                if (fuckYouSpinnerCounter < 2) {
                    return
                }

                // Reselecting the current language does nothing, so the saved voice survives.
                if (selectedLanguageIndex == position) return

                selectedLanguageIndex = position
                // The new locale goes straight to the engine and is saved as an index. The stored
                // voice is cleared, so the next onStart reads a null ttsVoice.
                locale = AppUtils.getLocaleCodeByIndex(position)

                ttsService.setLanguage(locale)

                Log.d(null, "@@onItemSelected locale = $locale")

                sharedPreferences.edit {
                    putInt("selected_language_index", selectedLanguageIndex)
                    putString("ru.dorrovel.talker.tts_voice", null)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
    }

    // RecyclerView
    private fun configureRecyclerView() {
        // Called once from onActivityCreated. The fragment acts as both the adapter listener and
        // the drag listener. The ItemTouchHelper built from SimpleItemTouchHelperCallback is the
        // one onStartDrag forwards to.
        layoutManager = LinearLayoutManager(activity)
        binding.recyclerView.layoutManager = layoutManager
        context?.let {
            adapter = NotesAdapter(
                it,
                this,
                speakListener,
                this,
                cardColor,
                fontSize,
                showFullText
            )
            binding.recyclerView.adapter = adapter
            val callback: ItemTouchHelper.Callback = SimpleItemTouchHelperCallback(adapter!!)
            itemTouchHelper = ItemTouchHelper(callback)
            itemTouchHelper!!.attachToRecyclerView(binding.recyclerView)
        }
    }

    /**
     * Has to be implemented by the host activity; onAttach enforces this with the cast.
     */
    interface OnAddNoteClickListener {
        fun onAddNoteClick()
    }

    private fun isOnboardingShown(): Boolean {
        // Defaults to false, so the hint is offered until showOnboarding writes true.
        return sharedPreferences.getBoolean("ru.dorrovel.talker.show_onboarding", false)
    }

    private fun showOnboarding() {
        // The hint waits 500 ms so the spinner is laid out before it is used as the reveal target.
        // A view destroyed in the meantime gets no hint, and the flag stays unset for next time.
        android.os.Handler().postDelayed({
            if (_binding == null) return@postDelayed

            val simpleHintBlock = SimpleHintContentHolder.Builder(context)
                .setContentText(R.string.onboarding_change_language)
                .setContentStyle(R.style.content)
                .setGravity(Gravity.CENTER_HORIZONTAL)
                .build()
            HintCase(binding.languagesSpinner.getRootView())
                .setTarget(binding.languagesSpinner, CircularShape(), HintCase.TARGET_IS_CLICKABLE)
                .setShapeAnimators(
                    RevealCircleShapeAnimator(),
                    UnrevealCircleShapeAnimator()
                )
                .setHintBlock(simpleHintBlock)
                .show()


            // The flag is written only after the hint is shown, so it appears once per install.
            sharedPreferences.edit { putBoolean("ru.dorrovel.talker.show_onboarding", true) }
        }, 500)
    }

    companion object {
        /**
         * Builds a fragment with no arguments; all state comes from injection and preferences.
         */
        @JvmStatic
        fun newInstance() = NotesFragment()
    }
}
