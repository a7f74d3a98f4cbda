/*
 * Wraps TextToSpeech.synthesizeToFile in an RxJava Single that runs on the io scheduler and emits
 * the path of the output file.
 */
package ru.dorrovel.gasser.services

import android.speech.tts.TextToSpeech
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import javax.inject.Singleton
import ru.dorrovel.gasser.utils.getFileName

@Singleton
class StorageService @Inject constructor() {

    /**
     * The path is joined directly to the generated file name, so it must end with a separator. The
     * text also serves as the utterance id.
     */
    fun cacheFile(textToSpeech: TextToSpeech, text: String, path: String): Single<String> {
        return Single.create<String> { emitter ->
            try {
                val params = HashMap<String, String>()
                try {
                    val fileName = getFileName()
                    params[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = text
                    val file = path + fileName
                    val result = textToSpeech.synthesizeToFile(text, params, file)
                    // synthesizeToFile is asynchronous, so SUCCESS only means the request was
                    // queued. The file may still be written after the path is emitted.
                    if (result == TextToSpeech.SUCCESS) {
                        emitter.onSuccess(file)
                    } else {
                        emitter.onError(Exception("Fail synthesizeToFile"))
                    }
                } catch (e: Exception) {
                    emitter.onError(e)
                }
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }.subscribeOn(Schedulers.io())
    }
}
