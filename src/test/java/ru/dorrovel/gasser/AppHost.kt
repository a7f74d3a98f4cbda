package ru.dorrovel.gasser

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.app.Activity
import android.media.AudioManager
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.ListView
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
     * Binding the speech service gives this instance, created as Android creates it. The
     * connection is handed over at once: Robolectric would otherwise post it and deliver it even
     * after an unbind, which Android never does.
     */
    fun startSpeechService(): TextToSpeechService {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(TextToSpeechService::class.java).create().get()
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true)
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

    fun musicVolume(volume: Int) {
        RuntimeEnvironment.getApplication().getSystemService(AudioManager::class.java)
            .setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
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

    /**
     * The texts of the cards in the list shown, once pending work has run.
     */
    fun shown(activity: Activity): List<String> {
        idle()
        return texts(activity.findViewById(R.id.recycler_view))
    }

    /**
     * The card at this position in the list shown, laid out.
     */
    fun card(activity: Activity, position: Int): View {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        texts(list)
        return list.getChildAt(position)
    }

    /**
     * Taps the item with this title in the popup menu shown last.
     */
    fun clickPopupItem(title: String) {
        idle()
        val global = WindowManagerGlobal.getInstance()
        val popup = global.viewRootNames.map { global.getRootView(it) }.last()
        val list = find(popup, ListView::class.java)!!
        val position = (0 until list.adapter.count).first {
            (list.adapter.getItem(it) as MenuItem).title.toString() == title
        }
        list.performItemClick(list.getChildAt(position), position, position.toLong())
        idle()
    }

    fun tapAt(view: View, x: Float, y: Float) {
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        }
        idle()
    }

    fun <T : View> find(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
        }
        return null
    }

    fun texts(list: RecyclerView): List<String> {
        list.measure(0, 0)
        list.layout(0, 0, 1080, 5000)
        return (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(R.id.phrase).text.toString()
        }
    }
}
