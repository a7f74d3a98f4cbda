/*
 * Tests the Compose information screen through its semantics tree. composeView finds the hosting
 * compose view, nodes flattens the semantics from its root, texts collects a node's text and
 * content descriptions, and tap sends a down and an up at a node's centre. Each of these helpers
 * advances the clock first, so composition has run before anything is read.
 */
package ru.dorrovel.gasser

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.dorrovel.gasser.ui.information.InformationComposeActivity

@RunWith(RobolectricTestRunner::class)
class InfoScreenTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets a freshly set-up
     * activity.
     */
    private val activity = Robolectric.buildActivity(InformationComposeActivity::class.java).setup().get()

    private fun composeView(): View {
        AppHost.waitFor(100)
        // The compose view class is loaded by name instead of being referenced as a type; find
        // returns the first view of that class in the decor tree.
        return AppHost.find(activity.window.decorView, View::class.java.let {
            Class.forName("androidx.compose.ui.platform.AndroidComposeView").asSubclass(it)
        })!!
    }

    private fun nodes(): List<SemanticsNode> {
        val all = mutableListOf<SemanticsNode>()
        // Depth-first preorder, with each parent added before its children.
        fun walk(node: SemanticsNode) {
            all.add(node)
            node.children.forEach { walk(it) }
        }
        walk((composeView() as ViewRootForTest).semanticsOwner.rootSemanticsNode)
        return all
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    private fun tap(label: String) {
        // In preorder, when a container and one of its children both carry the label, last picks
        // the child.
        val node = nodes().last { label in texts(it) }
        // Window bounds are in the same coordinates the compose view receives touch events in.
        val center = node.boundsInWindow.center
        val view = composeView()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, center.x, center.y, 0))
        }
        AppHost.waitFor(100)
    }

    @Test
    fun showsTheOtherApps() {
        val shown = nodes().flatMap { texts(it) }
        // Each label must appear among all texts and content descriptions on the screen. The
        // failure message lists what was shown.
        for (text in listOf("Settings", "Other apps", "Phrasebook", "Paso", "Spanish for beginners. 100% free!")) {
            assertTrue("$text in $shown", text in shown)
        }
    }

    @Test
    fun aRowOpensItsStoreLink() {
        tap("Paso")
        // The tap should start a view intent for the row's store listing.
        val link = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://play.google.com/store/apps/details?id=cool.antics.paso", link.dataString)
    }

    @Test
    fun theBackArrowClosesTheScreen() {
        // "Close" is matched as the back arrow's content description, since texts includes those.
        tap("Close")
        assertTrue(activity.isFinishing)
    }
}
