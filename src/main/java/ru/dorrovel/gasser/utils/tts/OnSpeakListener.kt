/*
 * Callback that receives the text to be spoken, usable as a lambda.
 */
package ru.dorrovel.gasser.utils.tts

fun interface OnSpeakListener {
    fun onSpeak(text: String)
}
