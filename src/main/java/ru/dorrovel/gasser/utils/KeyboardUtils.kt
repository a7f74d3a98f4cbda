package ru.dorrovel.gasser.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {

    /**
     * Hides the keyboard opened for the focused view; does nothing when no view has focus.
     */
    fun hideSoftKeyboard(activity: Activity) {
        activity.currentFocus?.let { hideSoftKeyboard(activity, it) }
    }

    fun hideSoftKeyboard(context: Context, view: View) {
        val inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
