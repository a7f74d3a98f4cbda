/*
 * Theme color constants that the light and dark palettes draw from.
 */
package ru.dorrovel.gasser.ui.core.composable.theme

import androidx.compose.ui.graphics.Color

val Purple200 = Color(0xFFCC0000)
val Purple500 = Color(0xFFCC0000)
val Purple700 = Color(0xFFD32F2F)
val Teal200 = Color(0x88888888)
