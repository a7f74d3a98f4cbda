/*
 * Checks under Robolectric when the speech service is stopped and released as screens come and go,
 * and that a push message reaching the messaging service gets logged. Each screen test starts from
 * AppHost.launchMain, so the service is bound and its engine ready before any activity is created.
 */
package ru.dorrovel.gasser

import android.content.ComponentName
import android.content.ServiceConnection
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import ru.dorrovel.gasser.note.NoteActivity
import ru.dorrovel.gasser.services.TextToSpeechService
import ru.dorrovel.gasser.services.firebase.messaging.TalkerFirebaseMessagingService

@RunWith(RobolectricTestRunner::class)
class AppLifecycleTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun leavingTheAppStopsSpeechWhileMovingBetweenScreensDoesNot() {
        val main = AppHost.launchMain()
        // Setting the counter to 3 makes a reset to 0 visible once the app is left.
        MainApplication.getInstance()!!.adCounter = 3

        main.get().findViewById<android.view.View>(R.id.fab).performClick()
        val editor = Robolectric.buildActivity(NoteActivity::class.java,
            shadowOf(main.get()).nextStartedActivity).setup()
        // Main stops while the editor is still open. Moving between screens must therefore neither
        // stop the service nor reset the counter.
        main.pause().stop()
        assertNull(shadowOf(app).nextStoppedService)
        assertEquals(3, MainApplication.getInstance()!!.adCounter)

        // Once the editor, the last visible screen, stops, the test expects one stop request for
        // TextToSpeechService and the counter back at 0.
        editor.pause().stop()
        assertEquals(TextToSpeechService::class.java.name,
            shadowOf(app).nextStoppedService.component!!.className)
        assertEquals(0, MainApplication.getInstance()!!.adCounter)
    }

    @Test
    fun aScreenLetsGoOfTheSpeechServiceWhenItStopsAfterLosingIt() {
        val main = AppHost.launchMain()
        main.get().findViewById<android.view.View>(R.id.fab).performClick()
        val editor = Robolectric.buildActivity(NoteActivity::class.java,
            shadowOf(main.get()).nextStartedActivity).setup()
        // The connections are copied first so that the loop never walks the live list while the
        // callbacks run. Calling each one plays the system dropping the service.
        shadowOf(app).boundServiceConnections.toList().forEach {
            it.onServiceDisconnected(ComponentName(app, TextToSpeechService::class.java))
        }
        main.pause().stop()
        editor.pause().stop()
        // After losing the service, both screens must still unbind when they stop, so no
        // connection is left.
        assertEquals(listOf<ServiceConnection>(), shadowOf(app).boundServiceConnections)
    }

    @Test
    fun aDeliveredPushMessageIsLogged() {
        ShadowLog.clear()
        val service = Robolectric.buildService(TalkerFirebaseMessagingService::class.java).create().get()
        val message = RemoteMessage.Builder("sender@fcm.example").setMessageId("m-1")
            .addData("greeting", "hello").build()
        // delivered as Firebase delivers it
        service.handleIntent(message.toIntent().setAction("com.google.android.c2dm.intent.RECEIVE"))
        assertTrue(ShadowLog.getLogs().any {
            it.msg.startsWith("@@TalkerFirebaseMessagingService.onMessageReceived: ")
        })
        // onNewToken has no assertion, so it only has to return without throwing.
        service.onNewToken("new-token")
    }
}
