/*
 * Shows the reading and text-to-speech settings screen and saves each choice to SharedPreferences
 * under its own key as soon as the user changes it. After injection in onActivityCreated, the
 * controls are filled from stored values. onStart then binds TextToSpeechService. Once the
 * connection reports an initialized engine, the language spinner, locale, engine label and voice
 * spinner are set up in that order. Speed, pitch, language and voice changes go to the bound
 * service as well as to storage. onStop writes the sentence pause and the other values in one
 * synchronous batch, then unbinds the service and unregisters the status receiver.
 */
package ru.dorrovel.gasser.settings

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
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import android.text.Editable
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.SeekBar
import android.widget.Toast

import androidx.core.content.edit

import javax.inject.Inject

import petrov.kristiyan.colorpicker.ColorPicker

import ru.dorrovel.gasser.MainApplication
import ru.dorrovel.gasser.R
import ru.dorrovel.gasser.data.source.RemoteConfigRepository
import ru.dorrovel.gasser.databinding.SettingsFragmentBinding
import ru.dorrovel.gasser.services.TextToSpeechService
import ru.dorrovel.gasser.ui.fragment.BaseFragment
import ru.dorrovel.gasser.utils.AppUtils
import ru.dorrovel.gasser.utils.getVoiceNamesByLocale
import ru.dorrovel.gasser.utils.getTestText
import ru.dorrovel.gasser.utils.getVoiceTitleWithGender
import ru.dorrovel.gasser.utils.tts.ACTION_TTS_SETTINGS
import ru.dorrovel.gasser.utils.tts.MIN_PITCH
import ru.dorrovel.gasser.utils.tts.NORMAL_PITCH
import ru.dorrovel.gasser.utils.tts.getPitch
import ru.dorrovel.gasser.utils.tts.getTtsRate

import java.util.Locale

class SettingsFragment : BaseFragment(), SettingsView {

    companion object {
        /**
         * Fallback for the "sentence_pause_ms" preference, used when nothing is stored or the edit
         * field can't be parsed.
         */
        const val DEFAULT_SENTENCE_PAUSE = 100L

        @JvmStatic
        fun newInstance(): SettingsFragment = SettingsFragment()
    }

    @Inject lateinit var sharedPreferences: SharedPreferences
    @Inject lateinit var remoteConfigRepository: RemoteConfigRepository
    @Inject lateinit var audioManager: AudioManager

    /**
     * Taken from the service in onServiceConnected, so it must not be read before the connection
     * arrives.
     */
    private lateinit var textToSpeech: TextToSpeech
    private lateinit var ttsService: TextToSpeechService
    var cardColor: Int = 0
    private var fontSize = 0
    private var ttsSpeedStr: String? = null
    private var ttsSpeed = 1
    private var ttsPitch: Float = NORMAL_PITCH
    private var ttsSentencePause = DEFAULT_SENTENCE_PAUSE
    private var ttsVoice: String? = null
    /**
     * Counts voice-spinner selection callbacks so that the first one, caused by the code's own
     * setSelection, is not stored as a user choice.
     */
    private var preventVoicesFirstInvoke = 0
    private var locale: Locale? = null
    private var selectedLanguageIndex: Int = 0
    private var ttsKeepScreenOn: Boolean = true
    /**
     * Offline voices reported by the service, filtered in initLocale; the voice lists for each
     * language are built from this.
     */
    private var allVoices: List<Voice> = mutableListOf()
    /**
     * Raw voice names for the current locale, in the same order as the titled entries in the
     * voices adapter, so a spinner position indexes both.
     */
    private var voices: List<String> = mutableListOf()
    /**
     * Becomes true only after onServiceConnected has run. It guards calls to ttsService.
     */
    private var ttsServiceBound = false
    private var privacyPolicyUrl: String? = null

    private var _binding: SettingsFragmentBinding? = null

    /**
     * Puts "0" back whenever the pause field is emptied, so onStop always parses a digit string
     * instead of falling back to the default.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            if (s == null || s.isEmpty()) {
                binding.prefTtsSentencePauseEdit.setText("0")
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    /**
     * Throws unless _binding was set by onCreateView, so every binding access has to come after
     * the view is created.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = SettingsFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Injection must come before the init calls below, because they read sharedPreferences and
        // remoteConfigRepository.
        MainApplication
            .component(requireActivity())
            .inject(this)

        initRemoteConfig()
        initUiControls()
        initAppVersion()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Hides the host's search and sort actions while settings are shown; the safe calls skip
        // items absent from the menu.
        menu.findItem(R.id.action_search)?.isVisible = false
        menu.findItem(R.id.action_sort)?.isVisible = false
        inflater.inflate(R.menu.settings_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            Log.d(null, "@@onServiceConnected")
            // Only the order of the checks below matters. The languages adapter must exist before
            // initLocale selects an index. initLocale must set locale and allVoices before
            // configureVoicesSpinner reads them with locale!!.
            ttsService = (binder as TextToSpeechService.TextToSpeechBinder).service
            textToSpeech = ttsService.textToSpeech
            if (ttsService.isInitialized) {
                configureLanguagesSpinner()
                initLocale()
                initSpeechEngineInfo()
                configureVoicesSpinner()
            }
            ttsServiceBound = true
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Log.d(null, "@@onServiceDisconnected")
            ttsServiceBound = false
        }
    }

    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d(null, "@@onReceive tts init status")
        }
    }

    private fun initRemoteConfig() {
        // privacyPolicyUrl stays null until this emits, and the privacy-policy click does nothing
        // until then. The subscription is handed to addDisposable.
        remoteConfigRepository.privacyPolicyUrl
            .subscribe({ privacyPolicyUrl = it }, { Log.e(null, "$it") })
            .let { addDisposable(it) }
    }

    private fun initUiControls() {
        // The color is stored as a string holding the picker position, so it is parsed back to an
        // Int; "0" is the default position.
        cardColor = sharedPreferences.getString("cards_color", "0")?.toInt() ?: 0
        binding.prefCardsColor.setOnClickListener {
            val picker = ColorPicker(activity)
            val color = AppUtils.getCardColor(requireContext(), cardColor)
            picker.setColors(R.array.card_colors)
                .setTitle(getString(R.string.card_color))
                .setDefaultColorButton(color)
                .disableDefaultButtons(true)
                .setOnFastChooseColorListener(object : ColorPicker.OnFastChooseColorListener {
                    override fun setOnFastChooseColorListener(position: Int, color: Int) {
                        // The fast-choose position is stored, not the color value, to match how
                        // cardColor is read above.
                        cardColor = position
                        sharedPreferences.edit {
                            putString("cards_color", position.toString())
                        }
                        picker.dismissDialog()
                    }
                    override fun onCancel() {}
                })
                .setRoundColorButton(true)
                .show()
        }

        binding.prefOsTts.setOnClickListener {
            val intent = Intent()
            // Opens the system text-to-speech settings. The exception is caught so a device
            // without a handler for this action only logs.
            intent.action = ACTION_TTS_SETTINGS
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            try {
                startActivity(intent)
            } catch (e: Exception) {
                Log.e(null, "$e")
            }
        }

        val fontSizes = requireContext().resources.getStringArray(R.array.pr_font_size)
        // fontSize is an index into pr_font_size and doubles as the seek bar progress, so stored
        // "1" selects the second label.
        fontSize = sharedPreferences.getString("font_size", "1")?.toInt() ?: 1
        binding.prefFontSizeSeekIndicator.text = fontSizes[fontSize]
        binding.prefFontSizeSeek.progress = fontSize
        binding.prefFontSizeSeek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                binding.prefFontSizeSeekIndicator.text = fontSizes[progress]
                fontSize = progress
                sharedPreferences.edit {
                    putString("font_size", "$fontSize")
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        val showFullText = sharedPreferences.getBoolean("ru.dorrovel.talker.show_full_text", true)
        binding.prefShowFullTextSwitch.isChecked = showFullText
        binding.prefShowFullTextSwitch.setOnCheckedChangeListener { _, isChecked ->
            sharedPreferences.edit {
                putBoolean("ru.dorrovel.talker.show_full_text", isChecked)
            }
        }

        val ttsSpeeds = requireContext().resources.getStringArray(R.array.pr_tts_speed)
        ttsSpeedStr = sharedPreferences.getString("tts_speed", getString(R.string.pref_tts_speed_def))
        // Speed is stored as the label text, and its position in pr_tts_speed becomes the
        // progress. For example, a stored string not found in the array gives -1, which falls back
        // to index 2.
        ttsSpeed = ttsSpeeds.indexOf(ttsSpeedStr).let { if (it >= 0) it else 2 }
        binding.prefTtsSpeedSeekIndicator.text = ttsSpeeds[ttsSpeed]
        binding.prefTtsSpeedSeek.progress = ttsSpeed
        binding.prefTtsSpeedSeek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                binding.prefTtsSpeedSeekIndicator.text = ttsSpeeds[progress]
                ttsSpeedStr = ttsSpeeds[progress]
                ttsSpeed = progress
                // The chosen label is turned into an engine rate by getTtsRate and applied at
                // once while the service is bound, then saved as the label string.
                if (ttsServiceBound) {
                    ttsService.setSpeechRate(getTtsRate(context!!, ttsSpeedStr!!))
                }
                ttsSpeedStr?.let {
                    sharedPreferences.edit {
                        putString("tts_speed", it)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        val pitchStep = 0.5f

        ttsPitch = sharedPreferences.getFloat("tts_pitch", NORMAL_PITCH)
        // Progress is the pitch divided by 0.5, truncated. For example, 1.0 gives progress 2,
        // while the stored value 0.25, which progress 0 writes below, maps straight back to 0.
        binding.prefTtsPitchSeek.progress =
            if (ttsPitch != MIN_PITCH) (ttsPitch / pitchStep).toInt() else 0
        if (ttsPitch == NORMAL_PITCH) {
            binding.prefTtsPitchSeekIndicator.text = getString(R.string.pref_tts_speed_def)
        }
        binding.prefTtsPitchSeek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress 0 is pinned to 0.25; every other step is converted by getPitch. Only a
                // pitch of exactly 1.0 shows the default label.
                ttsPitch = if (progress != 0) progress.getPitch() else MIN_PITCH
                if (ttsPitch == NORMAL_PITCH) {
                    binding.prefTtsPitchSeekIndicator.text = getString(R.string.pref_tts_speed_def)
                } else {
                    binding.prefTtsPitchSeekIndicator.text = null
                }
                sharedPreferences.edit { putFloat("tts_pitch", ttsPitch) }
                if (ttsServiceBound) {
                    ttsService.setPitch(ttsPitch)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        // The value may have been stored as a string, in which case getLong throws
        // ClassCastException. The string is then read and parsed, and a null string gives the
        // default.
        val sentencePause = try {
            sharedPreferences.getLong("sentence_pause_ms", DEFAULT_SENTENCE_PAUSE)
        } catch (cce: ClassCastException) {
            sharedPreferences.getString("sentence_pause_ms",
                DEFAULT_SENTENCE_PAUSE.toString())?.toLong() ?: DEFAULT_SENTENCE_PAUSE
        }

        binding.prefTtsSentencePauseEdit.setText(sentencePause.toString())

        ttsKeepScreenOn = sharedPreferences.getBoolean("tts_keep_screen_on", true)
        binding.prefTtsKeepScreenSwitch.isChecked = ttsKeepScreenOn
        binding.prefTtsKeepScreenSwitch.setOnCheckedChangeListener { _, isChecked ->
            ttsKeepScreenOn = isChecked
            sharedPreferences.edit {
                putBoolean("tts_keep_screen_on", ttsKeepScreenOn)
            }
        }

        binding.prefTtsTestPlayButton.setOnClickListener {
            if (this::audioManager.isInitialized) {
                // Warns when the music stream is muted but still tries to speak, so the toast is
                // only a hint.
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < 1) {
                    Toast.makeText(context, getString(R.string.please_volume_up),
                        Toast.LENGTH_SHORT).show()
                }
                if (ttsServiceBound) {
                    // QUEUE_FLUSH drops any speech still queued, so repeated taps restart the
                    // sample instead of stacking it.
                    locale?.let {
                        ttsService.speak(getTestText(it), TextToSpeech.QUEUE_FLUSH, null)
                    }
                }
            }
        }

        binding.menuPrivacyPolicy.setOnClickListener {
            // Copied into locals so the null checks hold for the call below, because both are
            // mutable properties.
            val context = context
            val privacyPolicyUrl = privacyPolicyUrl
            if (context != null && privacyPolicyUrl != null) {
                AppUtils.showPrivacyPolicy(context, privacyPolicyUrl)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Limits input to digits, so the pause text can only fail to parse when the number is too
        // large for a Long.
        binding.prefTtsSentencePauseEdit.keyListener = DigitsKeyListener.getInstance("0123456789")
        binding.prefTtsSentencePauseEdit.addTextChangedListener(textWatcher)

        val intentFilter = IntentFilter()
        intentFilter.addAction(TextToSpeechService.INIT_BROADCAST_ACTION)
        // The receiver and the service binding made here are undone in onStop, keeping them paired
        // per start/stop cycle.
        requireActivity().registerReceiver(broadcastReceiver, intentFilter)
        Intent(requireContext(), TextToSpeechService::class.java).also {
            requireActivity().bindService(it, serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    private fun initSpeechEngineInfo() {
        binding.ttsInfoTextView.text = getString(R.string.pref_tts_info, textToSpeech.defaultEngine)
    }

    private fun initAppVersion() {
        val appName = getString(R.string.app_name)
        // Shows the app name followed by fixed version values, not values read from the package.
        binding.textViewAppVersion.text =
            String.format("%s %s (%s)",
                appName, "1.94", 94)
    }

    private fun initLocale() {
        selectedLanguageIndex = sharedPreferences.getInt("selected_language_index", 0)
        Log.d(null, "@@selectedLanguageIndex = $selectedLanguageIndex")
        // The stored index drives both the locale and the language spinner position, with 0 when
        // nothing is saved.
        locale = AppUtils.getLocaleCodeByIndex(selectedLanguageIndex)
        binding.languagesSpinner.setSelection(selectedLanguageIndex)
        Log.d(null, "@@selectedLanguage: ${locale}")
        // Network-dependent voices are dropped, so only voices that work offline are offered.
        ttsService.getVoices().let {
            allVoices = it.filter { voice -> !voice.isNetworkConnectionRequired }
        }
    }

    private fun configureLanguagesSpinner() {
        ArrayAdapter.createFromResource(requireActivity(), R.array.languages,
            android.R.layout.simple_spinner_dropdown_item).also { languagesAdapter ->
            binding.languagesSpinner.adapter = languagesAdapter
            binding.languagesSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Reacts only when the position differs from the stored index. That skips the
                    // callback caused by initLocale's setSelection with the same index.
                    if (selectedLanguageIndex != position) {
                        selectedLanguageIndex = position
                        locale = AppUtils.getLocaleCodeByIndex(selectedLanguageIndex)
                        Log.d(null, "@@locale: ${locale}")
                        // The language is applied and saved only while the service is bound, but
                        // the voice list below is rebuilt either way.
                        if (ttsServiceBound) {
                            ttsService.setLanguage(locale)
                            sharedPreferences.edit {
                                putInt("selected_language_index", selectedLanguageIndex)
                            }
                        }
                        voices = allVoices.getVoiceNamesByLocale(locale!!)
                        Log.d(null, "@@voices by language: $voices")
                        // The voices section is hidden when the new locale has no matching offline
                        // voices.
                        if (voices.isNotEmpty()) {
                            binding.voicesSection.visibility = View.VISIBLE
                            setVoicesAdapter(voices)
                        } else {
                            binding.voicesSection.visibility = View.GONE
                        }
                    }
                }
                override fun onNothingSelected(parent: AdapterView<*>) {}
            }
        }
    }

    private fun configureVoicesSpinner() {
        voices = allVoices.getVoiceNamesByLocale(locale!!)
        setVoicesAdapter(voices)

        val savedVoice = sharedPreferences.getString("ru.dorrovel.talker.tts_voice", "")
        // The saved raw voice name is looked up in the current locale's list; a name not in the
        // list gives index -1.
        binding.voicesSpinner.setSelection(voices.indexOf(savedVoice))
        binding.voicesSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The first callback comes from the initial selection, not from the user
                preventVoicesFirstInvoke++
                if (preventVoicesFirstInvoke > 1) {
                    // An empty list means there is nothing to index into, so the callback returns
                    // before reading voices[position].
                    if (voices.isEmpty()) {
                        Log.d(null, "@@voices is empty")
                        return
                    }
                    ttsVoice = voices[position]
                    Log.d(null, "@@voice = $ttsVoice")
                    // A Voice is built from the stored name and the current locale with normal
                    // quality and latency, and no network requirement or features.
                    val voice = Voice(ttsVoice, locale, Voice.QUALITY_NORMAL,
                        Voice.LATENCY_NORMAL, false, null)
                    ttsService.setVoice(voice)
                    sharedPreferences.edit {
                        putString("ru.dorrovel.talker.tts_voice", ttsVoice)
                    }
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
        if (voices.isNotEmpty()) {
            binding.voicesSection.visibility = View.VISIBLE
        }
    }

    private fun setVoicesAdapter(countryVoices: List<String>) {
        // Builds display titles with gender in the same order as countryVoices, keeping spinner
        // positions aligned with the raw names in voices.
        val voices = mutableListOf<String>().apply {
            countryVoices.forEach {
                add(getVoiceTitleWithGender(requireContext(), it))
            }
        }
        ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, voices)
            .also { voicesAdapter ->
                binding.voicesSpinner.adapter = voicesAdapter
            }
    }

    override fun onStop() {
        super.onStop()

        // The pause is capped: 950 is kept, while 1000 or more becomes 900. Text that fails to
        // parse falls back to 100.
        ttsSentencePause = try {
            val pause = binding.prefTtsSentencePauseEdit.text.toString().toLong()
            if (pause < 1000) pause else 900
        } catch (nfe: NumberFormatException) {
            DEFAULT_SENTENCE_PAUSE
        }

        // Written again here because the seek bar listener may not have fired. A null means the
        // preference was never read.
        ttsSpeedStr?.let {
            sharedPreferences.edit {
                putString("tts_speed", it)
            }
        }

        // commit = true writes this batch synchronously, so the values are on disk before the
        // service is unbound below.
        sharedPreferences.edit(commit = true) {
            putString("font_size", "$fontSize")
            putFloat("tts_pitch", ttsPitch)
            putLong("sentence_pause_ms", ttsSentencePause)
            putBoolean("tts_keep_screen_on", ttsKeepScreenOn)
        }

        binding.prefTtsSentencePauseEdit.removeTextChangedListener(textWatcher)
        // Undoes the bind from onStart even when the connection has not arrived yet or was lost,
        // and clears the flag so later callbacks skip the service.
        requireActivity().unbindService(serviceConnection)
        ttsServiceBound = false
        try {
            // Unregistering a receiver that isn't registered throws IllegalArgumentException,
            // which is logged instead of crashing.
            requireActivity().unregisterReceiver(broadcastReceiver)
        } catch (iae: IllegalArgumentException) {
            Log.e(null, "$iae")
        }
    }

    override val layout: Int get() = R.layout.settings_fragment
}
