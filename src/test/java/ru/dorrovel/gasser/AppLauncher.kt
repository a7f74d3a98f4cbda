/*
 * Drives a Robolectric launch from end to end. First the speech service is bound and its engine
 * reported ready. Then the launcher activity is resolved through the package manager, and each
 * activity it starts is built and set up in turn until one starts nothing. The main looper is then
 * drained, and the last activity's window is printed as text and drawn into a bitmap.
 */
package ru.dorrovel.gasser

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: launches the app under Robolectric as a launcher does, follows the
 * launcher activity's forward, prints the texts the screen shows and saves a screenshot of it in
 * target/. Not part of the test suite (surefire runs *Test classes).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        AppHost.engineReady(AppHost.startSpeechService())
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(context.packageName)
        // single() requires exactly one launcher activity in the package; none or several fail the
        // run.
        val launcher = context.packageManager.queryIntentActivities(launch, 0).single().activityInfo
        println("Launcher activity: ${launcher.name}")
        // The class name and FLAG_ACTIVITY_NEW_TASK make the intent match what a launcher sends.
        launch.setClassName(context, launcher.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        var activity: android.app.Activity = Robolectric.buildActivity(
            Class.forName(launcher.name).asSubclass(android.app.Activity::class.java), launch
        ).setup().get()
        // nextStartedActivity consumes each intent it returns. An activity that starts nothing
        // yields null and ends the loop, leaving activity as the last screen reached.
        while (true) {
            val next = shadowOf(activity).nextStartedActivity ?: break
            println("Forwarded to: ${next.component?.className}")
            activity = Robolectric.buildActivity(
                Class.forName(next.component!!.className).asSubclass(android.app.Activity::class.java), next
            ).setup().get()
        }
        Thread.sleep(500)
        AppHost.idle()

        val root = activity.window.decorView
        println("Screen: ${activity.javaClass.name}")
        printTexts(root)
        // createBitmap rejects a zero width or height, which a window that was never laid out
        // reports, so each side is at least one pixel.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // A relative path resolves against the working directory of the test run.
        val file = File("target/screenshot-start.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    private fun printTexts(view: View) {
        // Returning on any view that is not VISIBLE skips its whole subtree, so hidden texts never
        // print.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("  \"${view.text}\"")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
