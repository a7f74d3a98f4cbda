/*
 * Tests the settings screen, a SingleFragmentActivity opened from the main screen's menu, and
 * checks that its stored preferences reach the note lists, the editor and the speech engine.
 * openSettings leaves the main screen stopped in a lateinit field, so a test can restart it later
 * and see the new settings. Speech rate and pitch are read back from the live TextToSpeech through
 * its private mParams bundle. Voices are handed to the Robolectric shadow before the screen opens.
 */
package ru.dorrovel.gasser

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.preference.PreferenceManager
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowTextToSpeech
import ru.dorrovel.gasser.note.NoteActivity
import ru.dorrovel.gasser.services.TextToSpeechService
import ru.dorrovel.gasser.ui.activity.MainActivity
import ru.dorrovel.gasser.ui.activity.SingleFragmentActivity

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val preferences = PreferenceManager.getDefaultSharedPreferences(app)
    private lateinit var main: ActivityController<MainActivity>

    /**
     * Launches main, clicks the settings item and builds the settings screen from the intent that
     * click started. Main is paused and stopped first, so it can later be restarted the way a
     * screen is when the user returns to it.
     */
    private fun openSettings(): ActivityController<SingleFragmentActivity> {
        main = AppHost.launchMain()
        shadowOf(main.get()).clickMenuItem(R.id.action_settings)
        val intent = shadowOf(main.get()).nextStartedActivity
        main.pause().stop()
        val settings = Robolectric.buildActivity(SingleFragmentActivity::class.java, intent).setup()
        AppHost.idle()
        return settings
    }

    private fun engine() = ShadowTextToSpeech.getLastTextToSpeechInstance()

    /**
     * Reads the private TextToSpeech field by reflection. The rate and pitch set on the engine are
     * kept there under the KEY_PARAM keys.
     */
    private fun engineParams(): Bundle {
        val field = TextToSpeech::class.java.getDeclaredField("mParams")
        field.isAccessible = true
        return field.get(engine()) as Bundle
    }

    @Test
    fun displaySettingsAreStoredAndShownByTheLists() {
        AppHost.saveNote("This note is long enough to be shortened in the list when asked to")
        val settings = openSettings()
        val screen = settings.get()
        // Tag 3 in the colour picker is stored as cards_color "3", which new note cards show as
        // yellow.
        screen.findViewById<View>(R.id.pref_cards_color).performClick()
        ShadowDialog.getLatestDialog().window!!.decorView.findViewWithTag<View>(3).performClick()
        // Seek position 0 is labelled Small and stored as font_size "0", which the lists map to
        // the platform Small text appearance.
        screen.findViewById<SeekBar>(R.id.pref_font_size_seek).progress = 0
        assertEquals("Small", screen.findViewById<TextView>(R.id.pref_font_size_seek_indicator).text)
        screen.findViewById<SwitchCompat>(R.id.pref_show_full_text_switch).isChecked = false
        settings.pause().stop().destroy()
        assertEquals("3", preferences.getString("cards_color", null))
        assertEquals("0", preferences.getString("font_size", null))
        assertFalse(preferences.getBoolean("ru.dorrovel.talker.show_full_text", true))

        // Restarting main, as after leaving settings, must apply the shortened text and the
        // smaller size to the existing card.
        main.restart().resume()
        AppHost.idle()
        val phrase = AppHost.card(main.get(), 0).findViewById<TextView>(R.id.phrase)
        assertTrue(phrase.text.endsWith(" ..."))
        val small = app.obtainStyledAttributes(android.R.style.TextAppearance_Small,
            intArrayOf(android.R.attr.textSize)).getDimension(0, 0f)
        assertEquals(small, phrase.textSize)

        // Only a card created after the change is checked for the new colour.
        main.get().findViewById<View>(R.id.fab).performClick()
        val editor = Robolectric.buildActivity(NoteActivity::class.java,
            shadowOf(main.get()).nextStartedActivity).setup()
        editor.get().findViewById<EditText>(R.id.note_text).setText("new")
        editor.pause()
        AppHost.idle()
        val newCard = AppHost.card(main.get(), 0).findViewById<View>(R.id.card_layout)
        assertEquals(app.getColor(R.color.yellow), (newCard.background as ColorDrawable).color)
    }

    @Test
    fun speechSettingsAreStoredAndAppliedToTheEngine() {
        val settings = openSettings()
        val screen = settings.get()
        // Speed position 3 is labelled Fast, stored as "Fast" and sent to the running engine at
        // once as rate 250.
        screen.findViewById<SeekBar>(R.id.pref_tts_speed_seek).progress = 3
        assertEquals("Fast", screen.findViewById<TextView>(R.id.pref_tts_speed_seek_indicator).text)
        assertEquals(250, engineParams().getInt(TextToSpeech.Engine.KEY_PARAM_RATE))
        // Pitch position 3 is stored as 1.5 and sent as 150, a hundred times the stored value.
        screen.findViewById<SeekBar>(R.id.pref_tts_pitch_seek).progress = 3
        assertEquals(150, engineParams().getInt(TextToSpeech.Engine.KEY_PARAM_PITCH))
        // The assertion below expects an entry of 1500 to be stored as 900.
        screen.findViewById<EditText>(R.id.pref_tts_sentence_pause_edit).setText("1500")
        screen.findViewById<SwitchCompat>(R.id.pref_tts_keep_screen_switch).isChecked = false
        settings.pause().stop()

        assertEquals("Fast", preferences.getString("tts_speed", null))
        assertEquals(1.5f, preferences.getFloat("tts_pitch", 0f))
        assertEquals(900L, preferences.getLong("sentence_pause_ms", 0))
        assertFalse(preferences.getBoolean("tts_keep_screen_on", true))

        settings.restart().resume()
        // An emptied pause field shows "0", while an entry of 250 is stored unchanged.
        screen.findViewById<EditText>(R.id.pref_tts_sentence_pause_edit).setText("")
        assertEquals("0", screen.findViewById<EditText>(R.id.pref_tts_sentence_pause_edit).text.toString())
        screen.findViewById<EditText>(R.id.pref_tts_sentence_pause_edit).setText("250")
        settings.pause().stop()
        assertEquals(250L, preferences.getLong("sentence_pause_ms", 0))

        // a new engine takes the stored speed and pitch when it starts
        val service = AppHost.startSpeechService()
        // Starting the service and making its engine ready must push the stored rate and pitch
        // onto the new engine.
        AppHost.engineReady(service)
        assertEquals(250, engineParams().getInt(TextToSpeech.Engine.KEY_PARAM_RATE))
        assertEquals(150, engineParams().getInt(TextToSpeech.Engine.KEY_PARAM_PITCH))

        // a screen whose service connection has not arrived stores the speed and lets go of its
        // bind when it stops
        shadowOf(app).declareComponentUnbindable(ComponentName(app, TextToSpeechService::class.java))
        // Speed position 1 must be stored as "Slow" with no engine connected, and stopping must
        // leave boundServiceConnections empty.
        val early = Robolectric.buildActivity(SingleFragmentActivity::class.java, settings.intent).setup()
        early.get().findViewById<SeekBar>(R.id.pref_tts_speed_seek).progress = 1
        early.pause().stop()
        assertEquals("Slow", preferences.getString("tts_speed", null))
        assertEquals(listOf<ServiceConnection>(), shadowOf(app).boundServiceConnections)
    }

    @Test
    fun keepScreenOnHoldsAWakeLockWhileReading() {
        // The two sentences give play something to read. With tts_keep_screen_on at its default, a
        // wake lock is held while reading.
        val note = AppHost.saveNote("Awake. Still")
        AppHost.launchMain()
        val reading = Intent(app, NoteActivity::class.java).putExtra("_id", note.id)
        Robolectric.buildActivity(NoteActivity::class.java, reading).setup().get()
            .findViewById<View>(R.id.btn_play).performClick()
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)

        preferences.edit().putBoolean("tts_keep_screen_on", false).commit()
        // reset() forgets the earlier lock, so a null latest lock shows the second play took none.
        ShadowPowerManager.reset()
        Robolectric.buildActivity(NoteActivity::class.java, reading).setup().get()
            .findViewById<View>(R.id.btn_play).performClick()
        assertNull(ShadowPowerManager.getLatestWakeLock())
    }

    @Test
    fun testPlayAndSystemSettings() {
        AppHost.musicVolume(5)
        val screen = openSettings().get()
        // The test button speaks a fixed sample sentence at volume 5.
        screen.findViewById<View>(R.id.pref_tts_test_play_button).performClick()
        assertEquals("This is an example of a text.", shadowOf(engine()).lastSpokenText)

        // The system speech settings entry starts the platform TTS_SETTINGS action.
        screen.findViewById<View>(R.id.pref_os_tts).performClick()
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(screen).nextStartedActivity.action)
    }

    @Test
    fun languageAndVoiceAreChosenFromTheEngine() {
        // There are two local German voices, one local US voice and, below, a German voice that
        // needs the network. Once German is chosen, only the two local German voices are offered.
        for (name in listOf("de-de-x-deb#male", "de-de-x-nfh#female", "en-us-x-sfg")) {
            val locale = if (name.startsWith("de")) Locale.GERMANY else Locale.US
            ShadowTextToSpeech.addVoice(Voice(name, locale, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, setOf()))
        }
        ShadowTextToSpeech.addVoice(Voice("de-de-network", Locale.GERMANY, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, true, setOf()))
        val screen = openSettings().get()
        // The info text puts the engine's default package into the pref_tts_info format.
        assertEquals(app.getString(R.string.pref_tts_info, engine().defaultEngine),
            screen.findViewById<TextView>(R.id.tts_info_text_view).text.toString())

        screen.findViewById<Spinner>(R.id.languages_spinner).setSelection(2)
        AppHost.idle()
        assertEquals(2, preferences.getInt("selected_language_index", 0))
        assertEquals(Locale.GERMANY, shadowOf(engine()).currentLanguage)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.voices_section).visibility)
        val voices = screen.findViewById<Spinner>(R.id.voices_spinner)
        val titles = (0 until voices.adapter.count).map { voices.adapter.getItem(it).toString() }
        // Titles put the gender, taken from the "#male" or "#female" suffix, before the voice
        // name, since the voices carry no features.
        assertEquals(setOf("Male, de-de-x-deb#male", "Female, de-de-x-nfh#female"), titles.toSet())

        val female = titles.indexOf("Female, de-de-x-nfh#female")
        // Selecting the other entry first makes picking the female voice a real change, because a
        // spinner reports no selection when set to the position it already shows.
        voices.setSelection(1 - female)
        AppHost.idle()
        voices.setSelection(female)
        AppHost.idle()
        // The chosen voice is stored by name and set on the engine.
        assertEquals("de-de-x-nfh#female", preferences.getString("ru.dorrovel.talker.tts_voice", null))
        assertEquals("de-de-x-nfh#female", shadowOf(engine()).currentVoice.name)
    }

    @Test
    fun privacyPolicyOpensACustomTabAndTheVersionShows() {
        val screen = openSettings().get()
        // The version line shows the app name, then the version name, then the version code in
        // brackets.
        assertEquals("Gasser 1.94 (94)", screen.findViewById<TextView>(R.id.textViewAppVersion).text)
        // The privacy policy opens as an ACTION_VIEW intent carrying the Custom Tabs session
        // extra.
        screen.findViewById<View>(R.id.menu_privacy_policy).performClick()
        val tab = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tab.action)
        assertEquals("https://privacy.example/policy", tab.dataString)
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"))
    }
}
