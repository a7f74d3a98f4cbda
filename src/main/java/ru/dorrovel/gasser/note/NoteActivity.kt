/*
 * Hosts a screen that edits one saved note or starts a new one from shared plain text, saves it,
 * and reads it aloud through a bound text-to-speech service. Dagger injection in onCreate supplies
 * the presenter, which calls back through showNote, pasteText and the other view methods to fill
 * the editor. Playback runs across the play button, the service's utterance callbacks and a
 * broadcast that reports how many utterances to expect; the progress bar and cursor follow the
 * numeric utterance ids. Lifecycle pairs keep things balanced: bind and register in onStart,
 * release in onStop; save and stop speech in onPause.
 */
package ru.dorrovel.gasser.note

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.media.AudioManager
import android.os.Bundle
import android.os.IBinder
import android.os.PowerManager
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import java.util.StringTokenizer

import javax.inject.Inject

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

import petrov.kristiyan.colorpicker.ColorPicker

import ru.dorrovel.gasser.MainApplication
import ru.dorrovel.gasser.R
import ru.dorrovel.gasser.data.source.local.Note
import ru.dorrovel.gasser.databinding.EditNoteActivityBinding
import ru.dorrovel.gasser.di.DaggerNoteComponent
import ru.dorrovel.gasser.di.module.NoteModule
import ru.dorrovel.gasser.services.TextToSpeechService
import ru.dorrovel.gasser.ui.activity.TtsActivity
import ru.dorrovel.gasser.utils.AppUtils
import ru.dorrovel.gasser.utils.KeyboardUtils
import ru.dorrovel.gasser.utils.tts.TTS_TOKEN_DELIMS

class NoteActivity : TtsActivity(), NoteContract.NoteView {

    /**
     * Created in onCreate before any view access, so every listener below assumes it is already
     * set.
     */
    private lateinit var binding: EditNoteActivityBinding

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    @Inject
    lateinit var mPresenter: NotePresenter

    @Inject
    lateinit var mContext: Context

    @Inject
    lateinit var powerManager: PowerManager

    @Inject
    lateinit var audioManager: AudioManager

    private lateinit var ttsService: TextToSpeechService
    /**
     * Guards speak and language changes, because ttsService and the textToSpeech it supplies exist
     * only after onServiceConnected.
     */
    private var ttsServiceBound = false

    private var mNote: Note? = null
    /**
     * EMPTY marks a note that has never been saved; saveState and the options menu branch on it.
     */
    private var mId = EMPTY

    /**
     * Reused result intent; saveState overwrites its extras each time, so the last pause decides
     * what the caller receives.
     */
    private val mIntent = Intent()

    /**
     * Counts spinner selection callbacks since the spinner was set up in onCreate, so the callback
     * fired by the initial selection is ignored.
     */
    private var fuckYouSpinnerCounter = 0

    /**
     * Splits the text into sentences; the listener advances it by one token per utterance start to
     * move the cursor.
     */
    private var tokens: StringTokenizer? = null

    private var wakeLock: PowerManager.WakeLock? = null
    private var mIsSpeaking = false

    /**
     * Expected number of utterances, received by broadcast; onDone treats an utterance id equal to
     * it as the end of playback.
     */
    private var tokensCount = 0
    private var currentTextPos = 0

    private var mIsChanged: Boolean = false


    /**
     * Reading this property also stores the result in mId. Bundle.getLong returns 0 when extras
     * exist but lack "_id", so only a missing bundle yields EMPTY.
     */
    private val noteId: Long
        get() {
            mId = if (intent?.extras != null) {
                intent.extras!!.getLong("_id")
            } else {
                EMPTY
            }
            return mId
        }

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            intent?.extras?.let {
                // A missing count extra makes getInt return 0.
                tokensCount = it.getInt(TextToSpeechService.EXTRA_TTS_TOKENS_COUNT)
            }
        }
    }

    private val utteranceProgressListener = object : UtteranceProgressListener() {
        override fun onStart(utteranceId: String) {
            mIsSpeaking = true
            // Playback started before showNote or the play button built a tokenizer leaves the
            // cursor where it is.
            if (tokens == null) return
            if (tokens!!.hasMoreTokens()) {
                val word = tokens!!.nextToken()
                val text = binding.noteText.text.toString()
                // Moves the cursor to the first occurrence of the sentence. For "Hi. Bye." the
                // tokens are "Hi" and " Bye"; the second is found at 3, so the selection moves
                // there. A match at 0 is skipped. Like onDone, the view change is posted to the
                // main thread.
                val index = text.indexOf(word)
                //сдвиг
                if (index > 0) {
                    runOnUiThread { binding.noteText.setSelection(index) }
                }
            }
        }

        override fun onStop(utteranceId: String, interrupted: Boolean) {
            // Utterance ids are parsed as integers and used directly as progress values, in the
            // same units as the progress bar maximum.
            binding.progressBar.progress = utteranceId.toInt()
        }

        override fun onDone(utteranceId: String) {
            val id = utteranceId.toInt()
            if (mNote != null) {
                binding.progressBar.progress = id
            }
            // Only the utterance whose id matches the broadcast count ends playback. Earlier ids
            // only advance the bar.
            if (id == tokensCount) {
                mIsSpeaking = false
                // Utterance callbacks can arrive off the main thread, so the view and wake lock
                // updates are posted to it.
                runOnUiThread {
                    binding.btnPlay.setImageDrawable(
                        VectorDrawableCompat.create(
                            resources,
                            R.drawable.ic_action_play,
                            null
                        )
                    )
                    val text = binding.noteText.text
                    if (text != null) {
                        // Puts the cursor at the end. The next play press then sees selectionStart
                        // equal to the length and restarts from 0.
                        binding.noteText.setSelection(text.length)
                    }
                    wakeLock?.apply {
                        if (isHeld) {
                            release()
                        }
                    }
                }
            }
        }

        override fun onError(utteranceId: String) {
            // Any error resets playback to the start and restores the play icon, on the main
            // thread, since the engine reports errors on its own.
            mIsSpeaking = false
            runOnUiThread {
                binding.noteText.setSelection(0)
                binding.progressBar.progress = 0
                binding.btnPlay.setImageDrawable(
                    VectorDrawableCompat.create(resources, R.drawable.ic_action_play, null)
                )
            }
        }
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, iBinder: IBinder) {
            // The binder is cast to the service's own binder type, so this connection works only
            // with TextToSpeechService.
            ttsService = (iBinder as TextToSpeechService.TextToSpeechBinder).service
            // Fills the inherited textToSpeech field. The play and replay handlers and the spinner
            // use it afterwards.
            textToSpeech = ttsService.textToSpeech
            ttsServiceBound = true

            // Set after binding so the cursor and progress updates above receive this service's
            // events.
            ttsService.setOnUtteranceProgressListener(utteranceProgressListener)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            ttsServiceBound = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = EditNoteActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Injection must come before any use of mPresenter, sharedPreferences or powerManager
        // below. Passing noteId here also sets mId through the getter.
        DaggerNoteComponent.builder()
            .mainComponent(MainApplication.component(this))
            .noteModule(NoteModule(noteId, this))
            .build().inject(this)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }

        // Fallback only; mId is normally already set by the noteId getter during injection.
        if (mId == EMPTY) {
            mId = if (intent?.extras != null) {
                intent.extras!!.getLong("_id")
            } else {
                EMPTY
            }
        }

        val action = intent?.action
        val type = intent?.type

        // A plain-text share goes to the presenter as new text. A share of any other type starts
        // neither path.
        if (Intent.ACTION_SEND == action && type != null) {
            if (PLAIN_TEXT == type) {
                val sharedText = intent.getStringExtra(Intent.EXTRA_TEXT)
                // Blank shared text is dropped, so the presenter is not started at all.
                if (sharedText != null && !TextUtils.isEmpty(sharedText)) {
                    mPresenter.handleSendText(sharedText)
                }
            }
        } else {
            mPresenter.start()
        }

        selectedLanguageIndex = sharedPreferences.getInt("selected_language_index", 0)
        ttsKeepScreenOn = sharedPreferences.getBoolean("tts_keep_screen_on", true)

        // The wake lock exists only when the stored keep-screen-on setting is on; every later
        // use is null-safe.
        if (ttsKeepScreenOn) {
            wakeLock =
                powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "talker:wakelock")
        }

        val adapter =
            ArrayAdapter.createFromResource(this, R.array.languages, R.layout.dropdown_textcolor)

        val spinner = findViewById<Spinner>(R.id.languages)
        spinner.adapter = adapter
        // Setting the selection also triggers onItemSelected once; the counter below absorbs that
        // call. Only this first callback is ignored: a resume fires none.
        fuckYouSpinnerCounter = 0
        spinner.setSelection(selectedLanguageIndex)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>,
                view: View?,
                index: Int,
                id: Long
            ) {
                fuckYouSpinnerCounter++
                if (fuckYouSpinnerCounter < 2) {
                    return
                }
                // Reselecting the current language does nothing. A new one is persisted at once
                // and applied to the engine only if it is bound; otherwise only locale keeps it.
                if (selectedLanguageIndex != index) {
                    selectedLanguageIndex = index
                    saveSelectedLanguage()
                    locale = AppUtils.getLocaleCodeByIndex(index)
                    if (ttsServiceBound) {
                        textToSpeech.language = locale
                    }
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {}
        }

        binding.noteText.onTextPasteListener = { text ->
            binding.noteText.setText(AppUtils.getCleanText(text))
        }

        configureButtons()

        //Animation
        @Suppress("DEPRECATION")
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale)
    }

    override fun onResume() {
        super.onResume()

        // A non-empty note opens with the cursor at the start and the keyboard hidden.
        if (!TextUtils.isEmpty(binding.noteText.text)) {
            binding.noteText.setSelection(0)
            KeyboardUtils.hideSoftKeyboard(this)
        }
        utteranceParams[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = UTTERANCE_FINISHED
        locale = AppUtils.getLocaleCodeByIndex(selectedLanguageIndex)
    }

    override fun onStart() {
        super.onStart()

        // Registered here and unregistered in onStop, so tokensCount updates arrive only while the
        // screen is started.
        val intentFilter = IntentFilter()
        intentFilter.addAction(TextToSpeechService.TOKENS_COUNT_BROADCAST_ACTION)
        registerReceiver(broadcastReceiver, intentFilter)

        val intent = Intent(this, TextToSpeechService::class.java)
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    private fun saveState() {
        val text = binding.noteText.text.toString()
        val time = DateTime()
        // For an unsaved note, a new record is created with the current cursor and the card colour
        // index from preferences, which is kept as a string and parsed. A missing value falls back
        // to "0".
        if (mId == EMPTY) {
            val note = Note().apply {
                txt = text
                createdAt = time.millis
                updatedAt = time.millis
                cursorPosition = binding.noteText.selectionStart
                val cardColorId = Integer.parseInt(
                    sharedPreferences.getString("cards_color", "0") ?: "0"
                )
                cardColor = cardColorId.toLong()
            }
            note.save()
            // From now on this screen edits the stored note, so a later pause doesn't add another.
            mNote = note
            mId = note.id

            mIntent.apply {
                putExtra("word_id", note.id)
                putExtra("action", "add")
            }
        } else {
            // Both timestamps come from one DateTime, so a new note starts with createdAt equal to
            // updatedAt.
            mNote?.apply {
                if (text != txt) {
                    txt = text
                    mIsChanged = true
                }
                // mIsChanged is never cleared, so once the text has differed, every later save
                // refreshes updatedAt.
                if (mIsChanged) {
                    updatedAt = time.millis
                }
            }?.run { save() }

            mIntent.apply {
                putExtra("word_id", mId)
                putExtra("action", "edit")
            }
        }

        // Subscribers are notified after both branches, even when nothing was written.
        mPresenter.notifyAllSubscribers()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.edit_menu, menu)

        // Colour and delete need a stored note, so they are hidden until the note has an id.
        if (mId == EMPTY) {
            menu.findItem(R.id.action_choose_color).isVisible = false
            menu.findItem(R.id.action_remove_note).isVisible = false
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_choose_color -> {
                showChooseColorDialog(mNote!!)
                true
            }

            R.id.action_clear_text -> {
                // Clearing the text leaves the field empty, and onPause then skips saving it.
                binding.noteText.setText(null)
                true
            }

            R.id.action_remove_note -> {
                if (mNote != null) {
                    showRemoveNoteDialog()
                }
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only a stored note has an id worth keeping.
        if (mId != EMPTY) {
            outState.putLong("_id", mId)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onPause() {
        super.onPause()

        // Empty text is never saved and no result is set, so the caller keeps its default result.
        if (binding.noteText.text != null && binding.noteText.text!!.isNotEmpty()) {
            saveState()
            setResult(Activity.RESULT_OK, mIntent)
        }

        wakeLock?.apply {
            if (isHeld) {
                release()
            }
        }

        // isTextToSpeechInitialized is checked first, because textToSpeech may not have been
        // assigned if the service never connected.
        if (isTextToSpeechInitialized() && textToSpeech.isSpeaking) {
            textToSpeech.stop()
        }
        @Suppress("DEPRECATION")
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate)
    }

    override fun onStop() {
        super.onStop()
        if (ttsServiceBound) {
            // The service is stopped before unbinding so speech does not go on after the screen is
            // gone.
            ttsService.stop()
        }
        // The bind from onStart is undone even when its connection has not arrived yet or was
        // lost, so no late callback reaches a stopped screen.
        unbindService(serviceConnection)
        ttsServiceBound = false

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; here that is only logged.
        try {
            unregisterReceiver(broadcastReceiver)
        } catch (e: IllegalArgumentException) {
            Log.e(null, e.toString())
        }
    }

    override fun onDestroy() {
        // The presenter is stopped before the activity's own teardown.
        mPresenter.stop()
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun pasteText(text: String) {
        // Dropping the id makes the next saveState create a new note instead of overwriting the
        // one shown.
        mId = EMPTY
        binding.lastChangesText.visibility = View.GONE
        binding.noteText.setText(text)
    }

    private fun showChooseColorDialog(note: Note) {
        val picker = ColorPicker(this)

        // The stored cardColor is an index into the colour list, turned into a colour only for
        // display.
        val defaultColor = AppUtils.getCardColor(mContext, note.cardColor.toInt())

        picker.setColors(R.array.card_colors)
            .setTitle(getString(R.string.card_color))
            .setDefaultColorButton(defaultColor)
            .disableDefaultButtons(true)
            .setOnFastChooseColorListener(object : ColorPicker.OnFastChooseColorListener {
                override fun setOnFastChooseColorListener(position: Int, color: Int) {
                    // The list position is stored, not the colour value, matching how the default
                    // is resolved above.
                    note.cardColor = position.toLong()
                    note.save()
                    mPresenter.notifyAllSubscribers()
                    picker.dismissDialog()
                }

                override fun onCancel() {}
            })
            .setRoundColorButton(true)
            .show()
    }

    override fun showError(throwable: Throwable) {
        Log.e(null, throwable.toString())
    }

    override fun showProgress() {
        binding.lastChangesText.visibility = View.GONE
    }

    override fun showNote(note: Note) {
        // The rest of the method runs only if the given note is non-null.
        mNote = note
        if (mNote != null) {
            binding.noteText.setText(mNote!!.txt)
            binding.lastChangesText.visibility = View.VISIBLE
            // Sentences are split on ! ? . ; and newline. "One. Two!" gives "One" and " Two", so
            // the maximum is 2. Text with no tokens, such as an empty string, falls back to its
            // length.
            tokens = StringTokenizer(mNote!!.txt, TTS_TOKEN_DELIMS)
            if (tokens!!.countTokens() == 0) {
                binding.progressBar.max = mNote!!.txt.length
            } else {
                binding.progressBar.max = tokens!!.countTokens()
            }
            // An updatedAt of 0 or less is treated as unknown, and the label is hidden.
            if (mNote!!.updatedAt > 0) {
                val time = DateTime(mNote!!.updatedAt)
                binding.lastChangesText.text = getString(R.string.last_changes) + " " +
                    time.toString(DateTimeFormat.mediumDateTime())
            } else {
                binding.lastChangesText.visibility = View.GONE
            }
        }
    }

    override fun showEmpty() {
        binding.lastChangesText.visibility = View.GONE
    }

    private fun saveSelectedLanguage() {
        val editor = sharedPreferences.edit()
        editor.putInt("selected_language_index", selectedLanguageIndex)
        // apply writes asynchronously, so the spinner callback does not block.
        editor.apply()
    }

    private fun showRemoveNoteDialog() {
        AlertDialog
            .Builder(this)
            .setTitle(getString(R.string.warning))
            .setMessage(R.string.dialog_remove_item)
            .setPositiveButton(R.string.positive_btn) { _, _ ->
                mNote!!.delete()
                // Closing right after delete means onPause still runs before the screen is gone.
                finish()
            }
            .setNegativeButton(R.string.dialog_cancel) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    private fun configureButtons() {
        // если на паузе - вернуть с начала
        binding.btnReplay.setOnClickListener {
            // Replay always rewinds the cursor and the bar. It stops the engine only when playback
            // is active.
            binding.progressBar.progress = 0
            binding.noteText.setSelection(0)
            if (mIsSpeaking) {
                mIsSpeaking = false
                if (textToSpeech.isSpeaking) {
                    textToSpeech.stop()
                }
                binding.btnPlay.setImageDrawable(
                    VectorDrawableCompat.create(resources, R.drawable.ic_action_play, null)
                )
                wakeLock?.apply {
                    if (isHeld) {
                        release()
                    }
                }
            }
        }

        // пауза - продолжить
        binding.btnPlay.setOnClickListener {
            // One button toggles between pausing and speaking, keyed on mIsSpeaking, which the
            // utterance callbacks also update.
            if (mIsSpeaking) {
                mIsSpeaking = false
                if (textToSpeech.isSpeaking) {
                    textToSpeech.stop()
                    // The cursor was last moved by onStart to the sentence being read, so resuming
                    // starts from that sentence.
                    currentTextPos = binding.noteText.selectionStart
                }
                binding.btnPlay.setImageDrawable(
                    VectorDrawableCompat.create(resources, R.drawable.ic_action_play, null)
                )
                wakeLock?.apply {
                    if (isHeld) {
                        release()
                    }
                }
            } else {
                // A muted music stream only triggers a warning; playback still goes ahead.
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < 1) {
                    Toast.makeText(
                        this@NoteActivity, getString(R.string.please_volume_up),
                        Toast.LENGTH_SHORT
                    ).show()
                }

                // если закончилось - вернуться на начало
                currentTextPos = binding.noteText.selectionStart
                // A cursor at the end means the text was already read. For 20 characters with the
                // cursor at 20, reading restarts from 0.
                if (currentTextPos == binding.noteText.length()) {
                    binding.noteText.setSelection(0)
                    currentTextPos = 0
                }
                val fullText = binding.noteText.text.toString()
                // Only the text from the cursor onward is sent, so the cursor position sets where
                // speech begins.
                val newText = fullText.subSequence(currentTextPos, fullText.length).toString()
                // A new tokenizer over the text sent restarts the cursor tracking from its first
                // sentence, the one spoken first.
                tokens = StringTokenizer(newText, TTS_TOKEN_DELIMS)

                if (!TextUtils.isEmpty(newText)) {
                    mIsSpeaking = true

                    // The lock is held for at most 10 minutes (600000 ms) even if it is never
                    // released.
                    wakeLock?.apply { acquire(1000 * 60 * 10L) }
                    binding.btnPlay.setImageDrawable(
                        VectorDrawableCompat.create(
                            resources,
                            R.drawable.ic_action_pause,
                            null
                        )
                    )

                    // Without a bound service, nothing is spoken, though the pause icon and wake
                    // lock are already set.
                    if (ttsServiceBound) {
                        ttsService.speak(newText)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * A stored note never has this id, so it marks an unsaved note.
         */
        const val EMPTY = -1L

        const val PLAIN_TEXT = "text/plain"

        /**
         * Set in onResume as the utterance id parameter for the inherited text-to-speech calls.
         */
        const val UTTERANCE_FINISHED = "FINISHED PLAYING"

        fun start(context: Context) {
            val starter = Intent(context, NoteActivity::class.java)
            context.startActivity(starter)
        }

        fun start(context: Context, id: Long?) {
            val starter = Intent(context, NoteActivity::class.java)
            // A null id sends no extra, so the screen opens on an empty new note.
            if (id != null) {
                starter.putExtra("_id", id)
            }
            context.startActivity(starter)
        }
    }
}
