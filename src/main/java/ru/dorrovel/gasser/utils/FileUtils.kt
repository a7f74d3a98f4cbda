package ru.dorrovel.gasser.utils

import android.content.Context
import java.io.File

/**
 * The app's external cache directory with a trailing separator, ready for a file name, or null
 * while external storage is unavailable. The file provider shares files from here.
 */
fun getExternalCacheDir(context: Context): String? {
    return context.externalCacheDir?.let { it.absolutePath + File.separator }
}

/**
 * A new name for a synthesized speech file.
 */
fun getFileName(): String {
    return "speech_" + System.currentTimeMillis() + ".wav"
}
