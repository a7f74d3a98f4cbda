package ru.dorrovel.gasser.utils.tts

import android.content.Context
import ru.dorrovel.gasser.R

const val ACTION_TTS_SETTINGS = "com.android.settings.TTS_SETTINGS"
const val TTS_TOKEN_DELIMS = "!?.;\n"
const val DEFAULT_TTS_SPEED = 1f
const val MIN_PITCH = 0.25f
const val NORMAL_PITCH = 1f

fun getTtsRate(_context: Context, value: String) : Float {
    val ttsValues = _context.resources.getStringArray(R.array.pr_tts_speed).toList()
    // Rate depends on the position of the value in the speed preference entries
    return when (ttsValues.indexOf(value)) {
        0 -> 0.2f
        1 -> 0.5f
        3 -> 2.5f
        else -> DEFAULT_TTS_SPEED
    }
}

fun Int.getPitch() : Float {
    // For example, 2 gives 1.0, which is NORMAL_PITCH, and 0 gives 0.
    return this * 0.5f
}
