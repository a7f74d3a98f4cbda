/*
 * Callbacks a view holder implements for when its item is selected and later cleared.
 */
package ru.dorrovel.gasser.ui.adapters

interface ItemTouchHelperViewHolder {

    fun onItemSelected()

    fun onItemClear()
}
