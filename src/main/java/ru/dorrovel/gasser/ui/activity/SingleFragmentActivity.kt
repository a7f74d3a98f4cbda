/*
 * Hosts one fragment, chosen by the launching intent's action, on a screen with a toolbar.
 * onCreate relies on BaseActivity to inflate the layout, then sets up the toolbar with an up arrow
 * and the settings title. On first creation it maps the action to a fragment and places it in the
 * container. It also sets the open and close animation pairs for entering and leaving.
 */
package ru.dorrovel.gasser.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.annotation.StringDef
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import kotlin.annotation.AnnotationRetention
import ru.dorrovel.gasser.R
import ru.dorrovel.gasser.settings.SettingsFragment

class SingleFragmentActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initToolbar()

        // With no intent, nothing is placed in the container and the enter animation override
        // below is skipped.
        intent ?: return

        // Runs only on first creation, because after recreation the fragment manager restores the
        // earlier fragment and a new instance would replace it.
        if (savedInstanceState == null && intent.action != null) {

            // Any other action, ACTION_NOTE_EDIT included, yields null and leaves the container
            // empty.
            val fragmentToShow: Fragment? = when (intent.action) {
                ACTION_SETTINGS -> SettingsFragment.newInstance()
                else -> null
            }

            fragmentToShow?.apply {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.single_container, this)
                    .commitAllowingStateLoss()
            }
        }

        // Enter animation for this screen; onPause sets the mirrored pair used when leaving.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onPause() {
        super.onPause()
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate)
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setHomeAsUpIndicator(R.drawable.ic_arrow_left_black)
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.settings_title)
        }
    }

    /**
     * Source-only check for string parameters meant to hold an action; only ACTION_SETTINGS is
     * allowed.
     */
    @Retention(AnnotationRetention.SOURCE)
    @StringDef(ACTION_SETTINGS)
    annotation class ActionName

    override val layout: Int
        get() = R.layout.activity_single_fragment

    companion object {
        const val ACTION_NOTE_EDIT = "action_note_edit"
        const val ACTION_SETTINGS = "action_settings"
    }
}
