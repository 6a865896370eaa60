/*
 * Draws one PIN digit as a filled circle, sized to fit the widest digit 0–9 plus padding. On top
 * of the circle it draws either the current digit or, when the view is selected, a check mark. The
 * init block reads XML attributes into the paints and properties, then measures the digit extents
 * once. onMeasure and the draw helpers reuse those fixed extents. Property setters call invalidate
 * so each change redraws.
 */
package pin.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.ColorUtils
import com.synetec.coreutils.DimensionConverter
import pin.R

class PinView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    // paints
    private val circlePaint = Paint()
    private val textPaint = Paint()
    private val checkMarkPaint = Paint()

    // pin check mark
    private val checkedPath = Path()

    // calculated once
    private val biggestNumberWidth: Float
    private val biggestNumberHeight: Float

    public var selectedColor: Int = Color.GRAY
        set(value) {
            field = value
            this.invalidate()
        }

    public var color: Int = Color.GREEN
        set(value) {
            field = value
            this.invalidate()
        }
    public var number: Int = 0
        set(value) {
            // Clamps to a single digit, so 12 becomes 9 and -3 becomes 0.
            field = Math.max(0, Math.min(9, value))
            this.invalidate()
        }
    public var numberColor: Int
        get() = textPaint.color
        set(value) {
            textPaint.color = value
            // The number colour is shared by the digit text and the check mark stroke.
            checkMarkPaint.color = value
            this.invalidate()
        }

    public var numberPadding: Float = 0f
        set(value) {
            field = value
            this.invalidate()
        }

    init {
        circlePaint.isAntiAlias = true
        textPaint.isAntiAlias = true

        checkMarkPaint.isAntiAlias = true
        checkMarkPaint.strokeWidth = DimensionConverter.dpToPx(2f, context)
        checkMarkPaint.style = Paint.Style.STROKE

        // read xml attributes and assign
        extractXmlAttributes(context, attrs)

        // This must run after extractXmlAttributes, because the measurement depends on the text
        // size set there; the extents are never recomputed afterwards.
        biggestNumberWidth = calculateBiggestNumberWidth()
        // ascent() is negative, so negating it and adding descent gives the full line height.
        biggestNumberHeight = -textPaint.ascent() + textPaint.descent()

        if (isInEditMode)
            this.number = 8
    }

    // Measures every digit and keeps the widest, so the circle does not change size when the digit
    // changes.
    private fun calculateBiggestNumberWidth(): Float = (0..9).map { number: Int -> textPaint.measureText(number.toString()) }.max() ?: 0f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        drawPin(canvas)
        if (isSelected)
            drawCheckedPath(canvas)
        else
            drawText(canvas)


    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // measure the content given the constraints
        val contentSize = Math.max(biggestNumberWidth, biggestNumberHeight) + numberPadding * 2
        // The content is a square whose side is the larger digit extent plus padding on both
        // sides. For example, width 30, height 40 and padding 6 give a side of 52.
        val contentWidth = Math.round(paddingLeft + contentSize + paddingRight)
        val contentHeight = Math.round(contentSize + paddingTop + paddingBottom)
        setMeasuredDimension(reconcileSize(contentWidth, widthMeasureSpec), reconcileSize(contentHeight, heightMeasureSpec))
    }

    private fun extractXmlAttributes(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PinView)

        color = typedArray.getColor(R.styleable.PinView_color, Color.GRAY)
        selectedColor = typedArray.getColor(R.styleable.PinView_selectedColor, Color.GREEN)

        numberColor = typedArray.getColor(R.styleable.PinView_numberColor, Color.WHITE)
        number = typedArray.getInt(R.styleable.PinView_number, 0)

        textPaint.textSize = typedArray.getDimensionPixelSize(R.styleable.PinView_numberFontSize, DimensionConverter.spToPx(DEFAULT_FONT_SIZE, context).toInt()).toFloat()

        numberPadding =
                typedArray.getDimensionPixelSize(R.styleable.PinView_numberPadding,
                        DimensionConverter.dpToPx(DEFAULT_NUMBER_PADDING, context).toInt()).toFloat()

        typedArray.recycle()
    }

    private fun drawPin(canvas: Canvas) {
        val contentSize = Math.max(biggestNumberWidth, biggestNumberHeight) + numberPadding * 2
        val radius = contentSize / 2

        // Algebraically this reduces to width / 2, so the circle is centred in the whole view and
        // view padding is ignored.
        val horizontalCenter = radius + (width - contentSize) / 2
        val verticalCenter = radius + (height - contentSize) / 2

        circlePaint.color = if (isSelected) selectedColor else color
        // Alpha 38 out of 255 fades the circle while the view is disabled.
        circlePaint.color =
                if (isEnabled) circlePaint.color else ColorUtils.setAlphaComponent(circlePaint.color, 38) // about 15% opacity
        canvas.drawCircle(horizontalCenter, verticalCenter, radius, circlePaint)
    }

    private fun drawText(canvas: Canvas) {
        // This offsets by the widest digit's width, so narrower digits start at the same x and sit
        // slightly left of centre.
        val horizontalCenter = (width - biggestNumberWidth) / 2f
        // This puts the bottom of a centred line-height box here; drawText then subtracts descent
        // to reach the baseline.
        val verticalCenter = biggestNumberHeight + (height - biggestNumberHeight) / 2f
        canvas.drawText(number.toString(), horizontalCenter, verticalCenter - textPaint.descent(), textPaint)
    }

    private fun drawCheckedPath(canvas: Canvas) {
        val contentSize = Math.max(biggestNumberWidth, biggestNumberHeight)
        val horizontalCenter = width.toFloat() / 2f
        val verticalCenter = height.toFloat() / 2f
        // This local shadows View.width; it is the half-extent of the check mark. For example,
        // contentSize 40 gives 40 / 1.414 / 2 ≈ 14.1.
        val width = contentSize / Math.sqrt(2.0).toFloat() / 2

        // The path is reused on each draw, so it is reset to keep segments from accumulating.
        checkedPath.reset()
        checkedPath.moveTo(horizontalCenter - width, verticalCenter)
        checkedPath.lineTo(horizontalCenter, verticalCenter + width)
        checkedPath.lineTo(horizontalCenter + width, verticalCenter - width)

        canvas.drawPath(checkedPath, checkMarkPaint)
    }

    @Suppress("SameParameterValue")
    private fun reconcileSize(contentSize: Int, measureSpec: Int): Int {
        val mode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        return when (mode) {
            MeasureSpec.EXACTLY -> specSize
            // AT_MOST takes whichever is smaller, the content size or the limit.
            MeasureSpec.AT_MOST -> if (contentSize < specSize) contentSize else specSize
            MeasureSpec.UNSPECIFIED -> contentSize
            else -> contentSize
        }
    }

    // The defaults are in sp and dp and are converted to pixels when the attributes are read.
    companion object {
        @JvmStatic
        var DEFAULT_FONT_SIZE = 24f
            private set

        @JvmStatic
        var DEFAULT_NUMBER_PADDING = 6f
            private set
    }
}
