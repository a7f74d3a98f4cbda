/*
 * Base for fragments that speak through a bound text-to-speech service. On start it registers for
 * a status broadcast and binds the service, and on stop it stops speech, unbinds and unregisters.
 * Both the binding callback and the broadcast call onTtsInitStatusChanged, so a subclass may
 * receive it more than once per start. The textToSpeech and ttsService fields are only set once
 * the binding connects, so check ttsServiceBound before using them.
 */
package ru.dorrovel.gasser.ui.fragment

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.IBinder
import android.speech.tts.TextToSpeech
import android.util.Log

import java.util.Locale

import ru.dorrovel.gasser.services.TextToSpeechService
import ru.dorrovel.gasser.utils.tts.DEFAULT_TTS_SPEED
import ru.dorrovel.gasser.utils.tts.NORMAL_PITCH

abstract class BaseTtsFragment : BaseFragment() {

    protected var locale: Locale? = null
    protected var ttsVoice: String? = null
    protected lateinit var textToSpeech: TextToSpeech
    protected lateinit var ttsService: TextToSpeechService
    protected var ttsServiceBound = false
    protected var ttsSpeed = DEFAULT_TTS_SPEED
    protected var ttsPitch = NORMAL_PITCH

    protected var selectedLanguageIndex = 0

    // Reset on every start
    protected var fuckYouSpinnerCounter = 0

    abstract fun onTtsInitStatusChanged(success: Boolean)

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            Log.d(null, "@@onServiceConnected")
            // The fields are filled before ttsServiceBound is set, so a true flag always means
            // they are initialised.
            val binder = service as TextToSpeechService.TextToSpeechBinder
            ttsService = binder.service
            textToSpeech = ttsService.textToSpeech
            ttsServiceBound = true
            onTtsInitStatusChanged(ttsService.isInitialized)
        }

        override fun onServiceDisconnected(className: ComponentName?) {
            Log.d(null, "@@onServiceDisconnected")
            ttsServiceBound = false
        }
    }

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d(null, "@@onReceive tts init status")
            var success = false
            intent?.let {
                // A missing intent, missing extras or missing status key all count as a failed
                // init.
                success = it.extras?.getBoolean(TextToSpeechService.EXTRA_TTS_INIT_STATUS) ?: false
                Log.d(null, "@@onReceive tts init status = $success")
            }

            onTtsInitStatusChanged(success)
        }
    }

    override fun onStart() {
        super.onStart()
        fuckYouSpinnerCounter = 0
        activity?.let { activity ->
            val intentFilter = IntentFilter()
            intentFilter.addAction(TextToSpeechService.INIT_BROADCAST_ACTION)
            activity.registerReceiver(broadcastReceiver, intentFilter)

            val intent = Intent(activity, TextToSpeechService::class.java)
            activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    override fun onStop() {
        super.onStop()
        activity?.let {
            // Only a live binding is stopped, since ttsService would still be uninitialised. The
            // bind from onStart is undone either way, also before its connection has arrived or
            // after it was lost, so no late callback reaches a stopped fragment.
            if (ttsServiceBound) {
                ttsService.stop()
            }
            activity?.unbindService(serviceConnection)
            ttsServiceBound = false

            // Unregistering throws IllegalArgumentException if the receiver was never registered,
            // for example when activity was null at start, so that case is only logged.
            try {
                activity?.unregisterReceiver(broadcastReceiver)
            } catch (e: IllegalArgumentException) {
                Log.e(null, e.toString())
            }
        }
    }
}
