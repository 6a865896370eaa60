package pin.views

import android.view.View

var View.isGone: Boolean
    get() = this.visibility == View.VISIBLE
    set(value) {
        // true shows the view; false removes it from layout.
        this.visibility = if (value) View.VISIBLE else View.GONE
    }

var View.isVisible: Boolean
    get() = this.visibility == View.VISIBLE
    set(value) {
        this.visibility = if (value) View.VISIBLE else View.INVISIBLE
    }
