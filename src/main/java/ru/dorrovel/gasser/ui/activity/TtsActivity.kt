/*
 * Shared base for activities that speak text with TextToSpeech. It holds the engine, language,
 * voice, utterance parameters and speech settings as protected state for subclasses. The engine is
 * assigned outside this class, so subclasses must call isTextToSpeechInitialized before using it.
 */
package ru.dorrovel.gasser.ui.activity

import android.os.Build
import android.speech.tts.TextToSpeech
import androidx.appcompat.app.AppCompatActivity
import java.util.HashMap
import java.util.Locale
import ru.dorrovel.gasser.utils.tts.DEFAULT_TTS_SPEED
import ru.dorrovel.gasser.utils.tts.NORMAL_PITCH

abstract class TtsActivity: AppCompatActivity() {

    protected lateinit var textToSpeech: TextToSpeech

    // Locales and voices
    protected var locale: Locale? = null

    protected var selectedLanguageIndex = 0

    protected var ttsVoice: String? = null

    protected val utteranceParams = HashMap<String, String>()

    // Settings
    protected var ttsSpeed = DEFAULT_TTS_SPEED
    protected var ttsPitch = NORMAL_PITCH

    protected var ttsKeepScreenOn = true
    protected var uttCount = 1

    /**
     * Uses the first configured locale on Android N and later, and the deprecated single locale on
     * older versions.
     */
    protected val defaultLocale: Locale
        @Suppress("DEPRECATION")
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            resources.configuration.locales.get(0)
        } else {
            resources.configuration.locale
        }

    protected fun isTextToSpeechInitialized(): Boolean {
        // Reading the lateinit engine before it is assigned throws, so this guard is needed first.
        return this::textToSpeech.isInitialized
    }
}
