package de.torralix.fleetbutler.helper

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

class KeyboardHelper {
    companion object {
        /**
         * Hides the soft keyboard shown for the window of the view. A null context or view does
         * nothing.
         */
        @JvmStatic
        fun hideKeyboard(context: Context?, view: View?) {
            if (context == null || view == null) return
            val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
        }

        /**
         * True only for a single digit 0-9.
         */
        @JvmStatic
        fun isValidNumberKey(key: String): Boolean {
            return key.length == 1 && key[0] in '0'..'9'
        }
    }
}
