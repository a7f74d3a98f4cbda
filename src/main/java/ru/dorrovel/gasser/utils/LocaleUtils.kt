/*
 * Helpers that turn locales into app values: a list index from an ISO 639-2 language code, a
 * sample sentence for speech tests, a voice label with a gender prefix, the device's current
 * locale, and voice names filtered by language. The functions share only the locale constants
 * above, which getTestText matches against.
 */
@file:JvmName("LocaleUtils")

package ru.dorrovel.gasser.utils

import android.content.Context
import android.os.Build
import android.speech.tts.Voice
import android.util.Log
import java.util.Locale
import ru.dorrovel.gasser.R

val RUSSIA = Locale("ru", "RU")
val SPAIN = Locale("es", "ES")
val UKRAINE = Locale("uk", "UA")
val PORTUGAL = Locale("pt", "PT")
val HINDI = Locale("hi", "IN")

/**
 * Unknown codes fall back to 0, the same index as "eng", so callers can't tell English apart from
 * an unsupported language.
 */
fun getLocaleIndex(iso3Language: String): Int {
    Log.d(null, "@@getLocaleIndex input = $iso3Language")
    return when(iso3Language){
        "eng" -> 0
        "rus" -> 1
        "deu" -> 2
        "spa" -> 3
        "fra" -> 4
        "ita" -> 5
        "ukr" -> 6
        "por" -> 7
        "hin" -> 8
        "jpn" -> 9
        "zho" -> 10
        else -> 0
    }
}

/**
 * The "#male" check runs first, and a title with neither tag is returned unchanged.
 */
fun getVoiceTitleWithGender(context: Context, voiceTitle: String): String {
    var voiceTitleWithGender : String = voiceTitle
    if(voiceTitle.contains("#male")) {
        voiceTitleWithGender = context.getString(R.string.tts_voice_male) + ", " + voiceTitle
    } else if (voiceTitle.contains("#female")) {
        voiceTitleWithGender = context.getString(R.string.tts_voice_female) + ", " + voiceTitle
    }
    return voiceTitleWithGender
}

fun getTestText(locale: Locale): String {
    // Locale equality also compares the country, so Locale("en", "US") is not Locale.ENGLISH and
    // falls through to the English default.
    return when(locale) {
        HINDI -> "यह एक पाठ का उदाहरण है।"
        Locale.ENGLISH -> "This is an example of a text."
        RUSSIA -> "Это пример текста."
        SPAIN -> "Este es un ejemplo de un texto."
        Locale.FRANCE -> "Ceci est un exemple de texte."
        Locale.ITALY -> "Questo è un esempio di testo."
        Locale.GERMANY -> "Dies ist ein Beispiel für einen Text."
        PORTUGAL -> "Este é um exemplo de um texto."
        Locale.JAPAN -> "テスト"
        Locale.CHINA -> "測試"
        UKRAINE -> "Це приклад тексту."
        else -> "This is an example of a text."
    }
}

fun getDefaultLocale(_context: Context): Locale {
    fun getLocale(): Locale {
        // From API 24 the configuration holds a list of locales, and the first entry is the
        // primary one.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            _context.resources.configuration.locales[0]
        } else {
            @Suppress("DEPRECATION")
            _context.resources.configuration.locale
        }
    }
    return getLocale()
}

fun List<Voice>.getVoiceNamesByLocale(locale: Locale): List<String> {
    val list = mutableListOf<String>()
    this.forEach {
        // Only the ISO3 language is compared, so an en-GB voice matches an en-US locale.
        if(it.locale.isO3Language == locale.isO3Language) {
            list.add(it.name)
        }
    }
    return list.toList()
}
