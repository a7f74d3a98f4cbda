package ru.dorrovel.gasser.ui.information

/**
 * Immutable information entry with an icon id, title, optional info text and link.
 */
data class InfoItem(
    val id: Int,
    val iconId: Int,
    val title: String,
    val info: String? = null,
    val link: String
)
