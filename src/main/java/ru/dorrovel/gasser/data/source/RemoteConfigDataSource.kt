/*
 * Declares two remote settings, each delivered as a string stream.
 */
package ru.dorrovel.gasser.data.source

import io.reactivex.Observable

interface RemoteConfigDataSource {
    val feedbackEmail: Observable<String>
    val privacyPolicyUrl: Observable<String>
}
