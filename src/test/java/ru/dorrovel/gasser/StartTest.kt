/*
 * Robolectric test of a cold start: the package's launch intent opens the splash screen, which
 * must start MainActivity and finish itself. MainActivity is then built from that same forwarded
 * intent and, on a fresh install, must show the empty-state text and list no notes.
 */
package ru.dorrovel.gasser

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.dorrovel.gasser.splash.SplashActivity
import ru.dorrovel.gasser.ui.activity.MainActivity

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherForwardsToMainScreenWithEmptyNotesList() {
        val app = RuntimeEnvironment.getApplication()
        // The cast check comes first because the AppHost calls below rely on the manifest's
        // application class being in place.
        assertTrue(app is MainApplication)
        AppHost.runBackgroundWorkInline()
        AppHost.startSpeechService()

        // The !! fails the test at once if the manifest declares no launcher activity for this
        // package.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        val forward = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, forward.component!!.className)
        assertTrue(splash.isFinishing)

        // Reusing the forwarded intent gives MainActivity whatever extras the splash put on it.
        val main = Robolectric.buildActivity(MainActivity::class.java, forward).setup().get()
        AppHost.idle()
        assertEquals(View.VISIBLE, main.findViewById<TextView>(R.id.empty_text).visibility)
        assertEquals(0, main.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
    }
}
