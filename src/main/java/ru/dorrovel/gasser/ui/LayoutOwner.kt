/*
 * Contract for screens that supply the layout resource id to inflate.
 */
package ru.dorrovel.gasser.ui

interface LayoutOwner {

    val layout: Int
}
