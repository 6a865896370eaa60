package com.synetec.libplugins.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.cardview.widget.CardView

/**
 * A card that shows several values of the drone's state, one a line, e.g. latitude, longitude and altitude.
 */
class MultiStateCardView(context: Context, attrs: AttributeSet?) : CardView(context, attrs) {

    private val valuesView = TextView(context).also { addView(it) }

    var values: ArrayList<String> = ArrayList()
        set(values) {
            field = values
            // Each entry shows on its own line. Changing the list after assigning it does not
            // refresh the view; only assigning a new list does.
            valuesView.text = values.joinToString("\n")
        }
}
