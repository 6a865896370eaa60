/*
 * An abstract view that slides a subclass-supplied layout in at the bottom of an activity and out
 * again. Construction inflates the shared container, finds its frame, inflates getContentView()
 * into it, then calls onLoadedContentView(). show() attaches the view if it has no parent and
 * plays the in animation. dismiss() plays the out animation and detaches the view shortly after.
 * The isVisible flag turns repeated calls into no-ops and lets a show() keep a view that is being
 * dismissed.
 */
package app.snackbar

import android.app.Activity
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.library.R

abstract class SnackBarContainer @JvmOverloads constructor(val activity: Activity, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(activity, attrs, defStyle) {

    /**
     * Called from the superclass init, so subclass implementations run before the subclass's own
     * property initializers.
     */
    abstract fun getContentView(): Int

    abstract fun onLoadedContentView()

    private var isVisible = false

    /**
     * Assigned in loadView before loadContentView inflates into it; reversing that order would
     * throw on access.
     */
    private lateinit var containerFrameLayout: FrameLayout


    init {
        loadView()
    }

    private fun loadContentView() {
        View.inflate(context, getContentView(), containerFrameLayout)

        requestLayout()

        onLoadedContentView()
    }

    private fun loadView() {
        View.inflate(context, R.layout.snackbar_container, this)

        containerFrameLayout = findViewById(R.id.snack_bar_content_view_frame_layout)

        loadContentView()
    }

    fun dismiss() {
        if (!isVisible) {
            return
        }

        isVisible = false

        val animation = AnimationUtils.loadAnimation(context, R.anim.snack_bar_container_out)

        // Keeping the last frame holds the view hidden during the delay before its removal.
        animation.fillAfter = true
        animation.isFillEnabled = true

        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                // Removal waits 500 ms past the animation end; a null parent means the view is
                // already detached, and a show() in between keeps it, so nothing happens.
                postDelayed({
                    if (!isVisible) (parent as ViewGroup?)?.removeView(this@SnackBarContainer)
                }, 500)

            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })

        startAnimation(animation)

    }

    fun show() {
        if (isVisible) {
            return
        }

        isVisible = true

        // Full width and content height, pinned to the bottom of the view it is added to.
        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.BOTTOM

        val animation = AnimationUtils.loadAnimation(context, R.anim.snack_bar_container_in)

        animation.fillAfter = true
        animation.isFillEnabled = true

        // Still attached while a dismiss() is animating or waiting for its removal.
        if (parent == null) activity.addContentView(this, layoutParams)

        startAnimation(animation)
    }

}
