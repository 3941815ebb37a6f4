/*
 * Draws a filled circle as a list bullet in the leading margin of a paragraph, and reserves twice
 * the radius plus the gap as the margin width. The circle is drawn only on the first line of the
 * span. With hardware acceleration it reuses a cached circle path moved to the bullet centre;
 * otherwise it draws the circle directly.
 */
package com.galmerel.mbscommon

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.text.Layout
import android.text.Spanned
import android.text.style.LeadingMarginSpan

class CircleBulletSpan @JvmOverloads constructor(
    private val radius: Int = 4,
    private val gap: Int = 2,
    private val color: Int = 0
) : LeadingMarginSpan {
    /**
     * Circle centred on the origin, built on the first hardware-accelerated draw and reused for
     * every later one.
     */
    private var circlePath: Path? = null

    override fun drawLeadingMargin(
        canvas: Canvas,
        paint: Paint,
        x: Int, dir: Int,
        top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int,
        first: Boolean, layout: Layout?
    ) {

        // Android calls this for every line of the paragraph, so only the line where this span
        // begins gets a bullet.
        if ((text as Spanned).getSpanStart(this) == start) {
            val style = paint.style
            paint.style = Paint.Style.FILL

            // With a layout, the centre sits two radii above the line's baseline; without one it
            // falls back to the vertical middle of the line.
            val y: Float = layout?.let {
                val line: Int = it.getLineForOffset(start)
                it.getLineBaseline(line) - radius * 2f
            } ?: ((top + bottom) / 2f)

            // dir is 1 or -1 for text direction, so the centre lies one radius inward from the
            // margin edge; e.g. x = 0, dir = 1, radius 4 gives 4.
            val cx = (x + dir * radius).toFloat()
            if (canvas.isHardwareAccelerated) {
                if (circlePath == null) {
                    circlePath = Path()
                    circlePath!!.addCircle(0f, 0f, radius.toFloat(), Path.Direction.CW)
                }

                canvas.save()

                canvas.translate(cx, y)
                canvas.drawPath(circlePath!!, paint)

                canvas.restore()
            } else {
                canvas.drawCircle(
                    cx, y,
                    radius.toFloat(), paint
                )
            }
            // Puts back the caller's paint style so later drawing with this shared Paint is not
            // left in FILL mode.
            paint.style = style
        }
    }

    override fun getLeadingMargin(first: Boolean): Int {
        // With the default radius 4 and gap 2, the margin is 10 pixels.
        return 2 * radius + gap
    }
}
