/*
 * Callbacks an adapter implements to react when items are moved or dismissed by position.
 */
package ru.dorrovel.gasser.ui.adapters

interface ItemTouchHelperAdapter {

    fun onItemMove(fromPosition: Int, toPosition: Int)

    fun onItemDismiss(position: Int)
}
