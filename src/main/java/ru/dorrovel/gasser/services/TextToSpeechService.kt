/*
 * A bound service that owns one TextToSpeech engine and hands itself to clients through its
 * binder. onCreate injects preferences and starts the engine, which reports back through onInit.
 * onInit applies the stored rate, pitch, language and voice, sets isInitialized and broadcasts the
 * result. Most calls that speak or change settings check isInitialized first. Before onInit they
 * are dropped or return NOT_INITIALIZED. speak(String) splits the text into tokens, broadcasts
 * their count and queues each token under a numbered utterance id.
 */
package ru.dorrovel.gasser.services

import android.app.Service
import android.content.Intent
import android.content.SharedPreferences
import android.os.Binder
import android.os.IBinder
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.speech.tts.Voice
import android.util.Log
import java.util.Locale
import java.util.StringTokenizer
import javax.inject.Inject
import ru.dorrovel.gasser.MainApplication
import ru.dorrovel.gasser.R
import ru.dorrovel.gasser.utils.AppUtils
import ru.dorrovel.gasser.utils.tts.DEFAULT_TTS_SPEED
import ru.dorrovel.gasser.utils.tts.NORMAL_PITCH
import ru.dorrovel.gasser.utils.tts.TTS_TOKEN_DELIMS
import ru.dorrovel.gasser.utils.tts.getTtsRate

class TextToSpeechService : Service(), TextToSpeech.OnInitListener {

	@Inject lateinit var sharedPreferences: SharedPreferences

	/**
	 * Returned from every onBind. Its service getter gives clients this running instance.
	 */
	private var binder = TextToSpeechBinder()
	// SPEECH_PITCH
	private var ttsPitch = NORMAL_PITCH
	// TextToSpeech speed, can be set via preference
	private var textToSpeechRate = DEFAULT_TTS_SPEED

	lateinit var textToSpeech: TextToSpeech
		private set

	var isInitialized = false
		private set

	/**
	 * A single map reused for every queued utterance, so speak overwrites the id before each call.
	 */
	private val utteranceParams = HashMap<String, String>()
	private var language: Locale = Locale.ENGLISH

	override fun onCreate() {
		super.onCreate()
		MainApplication.component(this).inject(this)
		Log.d(null, "@@TextToSpeechService - onCreate()")
		// The engine initializes asynchronously and calls onInit on this object. Until then
		// isInitialized stays false.
		textToSpeech = TextToSpeech(this, this)
		utteranceParams[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = UTTERANCE_FINISHED
	}

	override fun onBind(intent: Intent): IBinder? {
		return binder
	}

	override fun onRebind(intent: Intent?) {
		super.onRebind(intent)
	}

	override fun onUnbind(intent: Intent?): Boolean {
		return super.onUnbind(intent)
	}

	override fun onInit(status: Int) {
		Log.d(null, "@@TextToSpeechService - onInit() status: $status")
		if (status == TextToSpeech.SUCCESS){
			Log.d(null, "@@TextToSpeechService - TextToSpeech.SUCCESS")
			// This local shadows the ttsPitch field, so the stored pitch reaches the engine but
			// the field keeps its earlier value.
			val ttsPitch = sharedPreferences.getFloat("tts_pitch", NORMAL_PITCH)
			val ttsVoice: String? = sharedPreferences.getString("ru.dorrovel.talker.tts_voice", null)
			var ttsSpeed = sharedPreferences.getString("tts_speed", getString(R.string.pref_tts_speed_def))
			textToSpeechRate = getTtsRate(this, ttsSpeed!!)

			isInitialized = true
			textToSpeech.setSpeechRate(textToSpeechRate)
			textToSpeech.setPitch(ttsPitch)

			language = AppUtils.getLocaleCodeByIndex(sharedPreferences.getInt("selected_language_index", 0))
			textToSpeech.setLanguage(language)
			Log.d(null, "@@TextToSpeechService - onInit() language: $language")
			if (ttsVoice != null){
				Log.d(null, "@@ttsVoice = $ttsVoice")
				// The Voice is built from the stored name and the current language. The result of
				// setVoice is only logged, so an unknown name leaves the engine's current voice in
				// place.
				val ttsVoiceObject = Voice(ttsVoice, language, 300, 300, false, null)
				val voiceResult = textToSpeech.setVoice(ttsVoiceObject)
				Log.d(null, "@@ttsVoice set result = $voiceResult")
			}
		}else {
			isInitialized = false
			Log.d(null, "@@TextToSpeechService initialization failed, status: " + status)
		}

		// Sent on both success and failure, so receivers learn the outcome either way.
		sendInitStatusBroadcast(isInitialized)
	}

	/**
	 * Before initialization the locale is only stored and the method returns NOT_INITIALIZED.
	 * onInit later replaces it with the preference language. A null locale keeps the stored
	 * language but sets the engine to English.
	 */
	fun setLanguage(locale: Locale?): Int {
		if (locale != null) {
			language = locale
		}
		return if (isInitialized) textToSpeech.setLanguage(locale ?: Locale.ENGLISH) else NOT_INITIALIZED
	}

	fun setVoice(voice: Voice): Int {
		return textToSpeech.setVoice(voice)
	}

	fun getVoices (): Set<Voice> {
		// The engine gives null when it fails to list its voices.
		return textToSpeech.voices ?: emptySet()
	}

	/**
	 * A rate set before initialization is replaced when onInit loads the preference value.
	 */
	fun setSpeechRate(speechRate: Float) {
		textToSpeechRate = speechRate
		if (isInitialized) {
			textToSpeech.setSpeechRate(textToSpeechRate)
		}
	}

	fun setPitch(pitch: Float) {
		ttsPitch = pitch
		if (isInitialized) textToSpeech.setPitch(ttsPitch)
	}

	fun speak(_text:String){
		Log.d(null, "@@isInitialized = $isInitialized")

		// the pause may be stored either as a long or as a string
		var sentencePauseMs: Long = try {
			sharedPreferences.getLong("sentence_pause_ms", 0)
		} catch (e: ClassCastException){
			sharedPreferences.getString("sentence_pause_ms", "0")?.toLong() ?: 0L
		}
		// Each piece of text between the delimiters becomes one utterance, and the delimiters
		// themselves are dropped.
		val tokenizer = StringTokenizer(_text, TTS_TOKEN_DELIMS)
		val tokenCount = tokenizer.countTokens()
		// The count is broadcast even when the engine is not ready, so receivers get it whether or
		// not speech follows.
		sendTokensCountBroadcast(tokenCount)
		if (isInitialized){
			// Queued speech is cleared first, so the new tokens added with QUEUE_ADD do not follow
			// leftover text.
			if (textToSpeech.isSpeaking)
				textToSpeech.stop()
			try {
				Log.d(null, "@@convertTextToSpeech = $_text sentence pause = $sentencePauseMs")

				var i = 1
				while (tokenizer.hasMoreTokens()) {
					// Ids run from 1 to the token count; three tokens get "1", "2" and "3". This
					// lets a progress listener match the id against the broadcast count.
					utteranceParams[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = (i++).toString()
					textToSpeech.speak(tokenizer.nextToken(), TextToSpeech.QUEUE_ADD, utteranceParams)
					if (tokenizer.hasMoreTokens()) {
						if (sentencePauseMs > 0) {
							// The silence reuses the params of the token just queued, so it
							// carries the same id. It is only added between tokens, never after
							// the last one.
							textToSpeech.playSilence(sentencePauseMs, TextToSpeech.QUEUE_ADD, utteranceParams)
						}
					}
				}
			}catch (e: Exception){
				Log.e(null, e.toString())
			}

		}
	}

	/**
	 * Passes straight to the engine without stopping current speech or broadcasting a token count.
	 */
	fun speak(text: String, queueMode: Int, params: HashMap<String, String>?) {
		Log.d(null, "@@TextToSpeechService.speak: $text")
		if (isInitialized) textToSpeech.speak(text, queueMode, params)

	}

	private fun shutdown() {textToSpeech.shutdown()
	}

	fun setOnSpeakCompletedListener(listener: TextToSpeech.OnUtteranceCompletedListener) {
		textToSpeech.setOnUtteranceCompletedListener(listener)
	}

	fun setOnUtteranceProgressListener(listener: UtteranceProgressListener) {
		textToSpeech.setOnUtteranceProgressListener(listener)
	}

	fun stop() {
		if (isInitialized) textToSpeech.stop()
	}

	inner class TextToSpeechBinder : Binder(){
		val service: TextToSpeechService get() {
			return this@TextToSpeechService
		}
	}


	/**
	 * The engine is released here, so a binder's service reference must not be used after
	 * destruction.
	 */
	override fun onDestroy() {
		textToSpeech.stop()
		textToSpeech.shutdown()
	}


	private fun sendInitStatusBroadcast(status: Boolean) {
		val intent = Intent()
		intent.action = INIT_BROADCAST_ACTION
		intent.putExtra(EXTRA_TTS_INIT_STATUS, status)
		sendBroadcast(intent)
	}

	private fun sendTokensCountBroadcast(tokensCount: Int) {
		val intent = Intent()
		intent.action = TOKENS_COUNT_BROADCAST_ACTION
		intent.putExtra(EXTRA_TTS_TOKENS_COUNT, tokensCount)
		sendBroadcast(intent)
	}

	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		// If the system kills a started instance, it does not recreate it.
		return Service.START_NOT_STICKY
	}

	companion object{
		const val UTTERANCE_FINISHED = "FINISHED PLAYING"
		const val EXTRA_TTS_INIT_STATUS = "status"
		/**
		 * Uses the same key as EXTRA_TTS_INIT_STATUS, so receivers tell the two broadcasts apart
		 * only by their action.
		 */
		const val EXTRA_TTS_TOKENS_COUNT = "status"
		const val INIT_BROADCAST_ACTION = "ru.dorrovel.talker.broadcast.tts.status"
		const val TOKENS_COUNT_BROADCAST_ACTION = "ru.dorrovel.talker.broadcast.tts.tokens.count"
		/**
		 * Returned by setLanguage in place of the engine's result while the engine is not ready.
		 */
		const val NOT_INITIALIZED = -10
	}
}
