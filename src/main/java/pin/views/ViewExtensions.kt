package pin.views

import android.view.View

var View.isGone: Boolean
    get() = this.visibility == View.GONE
    set(value) {
        // true removes the view from layout; false shows it.
        this.visibility = if (value) View.GONE else View.VISIBLE
    }

/**
 * false gives INVISIBLE, which keeps the view's space. A GONE view also reads false here.
 */
var View.isVisible: Boolean
    get() = this.visibility == View.VISIBLE
    set(value) {
        this.visibility = if (value) View.VISIBLE else View.INVISIBLE
    }
