package ru.dorrovel.gasser

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.plugins.RxJavaPlugins
import java.time.Duration
import org.robolectric.android.controller.ActivityController
import ru.dorrovel.gasser.data.source.NotesRepository
import ru.dorrovel.gasser.data.source.local.Note
import ru.dorrovel.gasser.ui.activity.MainActivity
import io.reactivex.schedulers.Schedulers
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.dorrovel.gasser.services.TextToSpeechService

/**
 * Plays the parts of Android and the speech engine that Robolectric leaves out: binding
 * TextToSpeechService hands out a running instance of it, and the engine reports its init.
 */
object AppHost {

    /**
     * Background loads run at once, so a screen shows its list after [idle].
     */
    fun runBackgroundWorkInline() {
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    /**
     * Binding the speech service gives this instance, created as Android creates it.
     */
    fun startSpeechService(): TextToSpeechService {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(TextToSpeechService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, TextToSpeechService::class.java), service.onBind(Intent())
        )
        return service
    }

    /**
     * The engine reports that it has started.
     */
    fun engineReady(service: TextToSpeechService) {
        shadowOf(service.textToSpeech).onInitListener.onInit(TextToSpeech.SUCCESS)
        idle()
    }

    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Lets the main thread's clock run on, as the user waits.
     */
    fun waitFor(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /**
     * The app as a user finds it: the speech engine running and the main screen open.
     */
    fun launchMain(): ActivityController<MainActivity> {
        runBackgroundWorkInline()
        engineReady(startSpeechService())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return main
    }

    fun saveNote(text: String, createdAt: Long = System.currentTimeMillis(), configure: Note.() -> Unit = {}): Note {
        val note = Note()
        note.txt = text
        note.createdAt = createdAt
        note.updatedAt = createdAt
        note.configure()
        note.save()
        return note
    }

    fun repository(): NotesRepository = MainApplication.component(RuntimeEnvironment.getApplication()).notesRepository

    fun texts(list: RecyclerView): List<String> {
        list.measure(0, 0)
        list.layout(0, 0, 1080, 5000)
        return (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(R.id.phrase).text.toString()
        }
    }
}
