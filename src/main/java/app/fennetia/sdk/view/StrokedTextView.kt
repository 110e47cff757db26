/*
 * Draws text with an outline by drawing it twice: first as a stroke in strokeColor at strokeWidth
 * pixels, then as a normal fill in the original text color on top. Both values are read from
 * styled attributes, and the stroke pass is skipped when the width is 0 or less.
 */
package app.fennetia.sdk.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.fennetia.sdk.StyleableIds

internal class StrokedTextView(
    context: Context, attrs: AttributeSet?,
) : AppCompatTextView(context, attrs) {
    var strokeWidth = 0
    /**
     * Defaults to the text color, so an outline with no color attribute matches the fill.
     */
    var strokeColor = this.currentTextColor

    init {
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, StyleableIds.styleableValues)
            strokeColor = ta.getColor(StyleableIds.VALUE_ZERO, currentTextColor)
            strokeWidth =
                ta.getDimensionPixelSize(StyleableIds.VALUE_ONE, strokeWidth)
            ta.recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (strokeWidth > 0) {
            // The color is saved before being replaced, so the fill pass can restore it.
            val currentTextColor = currentTextColor
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth.toFloat()
            this.setTextColor(strokeColor)
            super.onDraw(canvas)
            paint.style = Paint.Style.FILL
            // Restoring the color before the second pass also makes currentTextColor report the
            // fill color outside onDraw.
            setTextColor(currentTextColor)
            super.onDraw(canvas)
        } else {
            super.onDraw(canvas)
        }
    }
}
