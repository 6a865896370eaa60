/*
 * Checks PinView's drawing on a canvas that paints nothing but records each string and each path's
 * bounds, across a digit, a selection and a relayout.
 */
package pin.views

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PinViewTest {

    /** Records what the view draws. */
    class RecordingCanvas : Canvas() {
        val texts = mutableListOf<String>()
        val checkMarks = mutableListOf<RectF>()
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
            texts += text
        }
        override fun drawPath(path: Path, paint: Paint) {
            // Only the path's bounds are kept, so any path the view draws counts here as a check
            // mark.
            checkMarks += RectF().also { path.computeBounds(it, true) }
        }
    }

    @Test
    fun drawsItsDigitThenTheCheckMarkOnceSelected() {
        val pin = PinView(RuntimeEnvironment.getApplication())
        pin.layout(0, 0, 100, 100)
        val canvas = RecordingCanvas()

        pin.number = 7
        pin.draw(canvas)
        assertEquals(listOf("7"), canvas.texts)

        // From here on no text is drawn, so texts stays as the single "7".
        pin.isSelected = true
        pin.draw(canvas)
        pin.layout(0, 0, 200, 200)
        pin.draw(canvas)
        // one check mark per draw, centred in the view as it is now (not joined to the earlier ones)
        assertEquals(listOf("7"), canvas.texts)
        assertEquals(listOf(50f, 100f), canvas.checkMarks.map { it.centerX() })
        // Equal widths show two things: the mark keeps its size from 100 to 200 pixels, and the
        // second path holds nothing of the first, which would widen it by 50.
        assertEquals(canvas.checkMarks[0].width(), canvas.checkMarks[1].width(), 0.01f)
    }
}
