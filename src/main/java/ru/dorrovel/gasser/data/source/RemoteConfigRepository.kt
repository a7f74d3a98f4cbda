/*
 * Loads a feedback email and a privacy policy URL from Firebase Remote Config once, at
 * construction, falling back to built-in defaults. It republishes both values through
 * BehaviorSubjects. Subscribers see nothing until the fetch completes. After that, each subscriber
 * gets the last value as soon as it subscribes.
 */
package ru.dorrovel.gasser.data.source

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RemoteConfigRepository @Inject constructor() : RemoteConfigDataSource {

    private val remoteConfig = Firebase.remoteConfig
    private val defaults = mapOf(
        "talker_feedback_email" to "feedback@mail.example",
        "talker_privacy_policy" to "https://privacy.example/policy"
    )
    /**
     * These subjects have no initial value, so subscribers wait for the completion listener.
     */
    private val feedbackEmailSubject: BehaviorSubject<String> = BehaviorSubject.create()
    private val privacyPolicyUrlSubject: BehaviorSubject<String> = BehaviorSubject.create()

    init {
        // The defaults call is not awaited. getString falls back to these defaults when no fetched
        // value is active.
        remoteConfig.setDefaultsAsync(defaults)
        // Both values are emitted whether or not the fetch succeeded, so subscribers always get
        // something once it completes; fetched values are activated before they are read.
        remoteConfig.fetchAndActivate().addOnCompleteListener {
            feedbackEmailSubject.onNext(remoteConfig.getString("talker_feedback_email"))
            privacyPolicyUrlSubject.onNext(remoteConfig.getString("talker_privacy_policy"))
        }
    }

    /**
     * The subject is exposed as an Observable, so callers see a stream to subscribe to rather than
     * a subject.
     */
    override val feedbackEmail: Observable<String>
        get() = feedbackEmailSubject

    override val privacyPolicyUrl: Observable<String>
        get() = privacyPolicyUrlSubject
}
