/*
 * Declares compile-time Play Store link constants; JvmName sets the Java class holding them.
 */
@file:JvmName("InformationComposeActivityKt")

package ru.dorrovel.gasser.ui.information

const val paso_play_store_uri = "https://play.google.com/store/apps/details?id=cool.antics.paso"

const val phrasebook_play_store_uri =
    "https://play.google.com/store/apps/details?id=ru.dorrovel.phrasebook"
