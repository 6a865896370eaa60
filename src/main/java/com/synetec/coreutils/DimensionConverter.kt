/*
 * Converts dp and sp lengths to pixels with the display metrics of the given context's resources.
 */
package com.synetec.coreutils

import android.content.Context
import android.util.TypedValue

object DimensionConverter {

    fun dpToPx(dp: Float, context: Context): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    fun spToPx(sp: Float, context: Context): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics)
}
