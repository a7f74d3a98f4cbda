/*
 * Shows the InfoScreen composable as this activity's entire content, set in onCreate
 * instead of an XML layout.
 */
package ru.dorrovel.gasser.ui.information

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class InformationComposeActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            InfoScreen()
        }
    }
}

const val paso_play_store_uri = "https://play.google.com/store/apps/details?id=cool.antics.paso"

const val phrasebook_play_store_uri =
    "https://play.google.com/store/apps/details?id=ru.dorrovel.phrasebook"
