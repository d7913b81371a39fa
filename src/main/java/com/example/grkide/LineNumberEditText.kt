package com.example.grkide

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * An EditText that numbers each program line in a gutter at its left; a line that wraps is
 * numbered once.
 */
class LineNumberEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    private val numberPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val gap = 6 * resources.displayMetrics.density

    override fun onDraw(canvas: Canvas) {
        val textLayout = layout
        if (textLayout != null) {
            val source = text?.toString() ?: ""
            numberPaint.textSize = textSize
            numberPaint.color = currentTextColor
            numberPaint.alpha = 128
            // The gutter is as wide as the widest number, so the padding grows with the count.
            val gutter = (numberPaint.measureText((source.count { it == '\n' } + 1).toString()) + 2 * gap).toInt()
            if (paddingLeft != gutter) setPadding(gutter, paddingTop, paddingRight, paddingBottom)
            var number = 1
            for (i in 0 until textLayout.lineCount) {
                val start = textLayout.getLineStart(i)
                if (start == 0 || source[start - 1] == '\n') {
                    val y = textLayout.getLineBaseline(i) + extendedPaddingTop.toFloat()
                    canvas.drawText((number++).toString(), gap, y, numberPaint)
                }
            }
        }
        super.onDraw(canvas)
    }
}
