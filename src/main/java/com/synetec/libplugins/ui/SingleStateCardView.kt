package com.synetec.libplugins.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.cardview.widget.CardView

/**
 * A card that shows one value of the drone's state, e.g. "Connected".
 */
class SingleStateCardView(context: Context, attrs: AttributeSet?) : CardView(context, attrs) {

    private val valueView = TextView(context).also { addView(it) }

    /**
     * There is no backing field: the TextView holds the value, so get returns the last value set
     * as a String.
     */
    var value: String
        get() = valueView.text.toString()
        set(value) {
            valueView.text = value
        }
}
