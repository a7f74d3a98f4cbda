/*
 * Extends the app-compat edit text so an optional callback hears about pastes made from its
 * context menu.
 */
package ru.dorrovel.gasser.ui.custom

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

class MonitoringEditText : AppCompatEditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    var onTextPasteListener: ((String) -> Unit)? = null

    override fun onTextContextMenuItem(id: Int): Boolean {
        // Super runs first, so the listener gets the whole field text with the paste already
        // applied, not only the pasted part.
        val consumed = super.onTextContextMenuItem(id)
        if(id == android.R.id.paste) onTextPasteListener?.invoke(text.toString())

        return consumed
    }


}
