/*
 * Receives Firebase Cloud Messaging callbacks. Each incoming message is written to the debug log,
 * and a refreshed registration token is only passed on to the base implementation.
 */
package ru.dorrovel.gasser.services.firebase.messaging

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class TalkerFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        Log.d(null, "@@TalkerFirebaseMessagingService.onMessageReceived: $message")
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

    }
}
