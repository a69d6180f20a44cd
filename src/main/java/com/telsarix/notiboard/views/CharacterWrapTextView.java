/*
 * Breaks the view's text into lines that fit the width one character at a time, using
 * Paint.breakText instead of word wrapping, and draws those lines itself. wrapText fills m_lines
 * and works out the height. onMeasure, onSizeChanged and onTextChanged each call wrapText. onDraw
 * only reads m_lines and m_drawingPaint, so wrapText has to run before the first draw.
 */
package com.telsarix.notiboard.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

public class CharacterWrapTextView extends AppCompatTextView {
    /**
     * Text width left after horizontal padding, set on each wrapText call with a positive width.
     */
    public int m_wrapWidth = 0;
    /**
     * Lines from the last wrap, each a prefix cut from the remaining text; cleared and refilled
     * only when the width passed in is positive.
     */
    public List<String> m_lines = new ArrayList<String>();
    public Paint m_drawingPaint;


    public CharacterWrapTextView(Context context) {
        super(context);
    }

    public CharacterWrapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CharacterWrapTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns a height including vertical padding. With maxHeight 0 it adds one line height per
     * line, so 3 lines at 40 px with 8 px padding top and bottom give 0 + 120 + 16 = 136. A
     * nonzero maxHeight is kept as is. A width of 0 or less leaves m_lines untouched.
     */
    public final int wrapText(String text, int availableWidth, int maxHeight) {
        m_drawingPaint = getPaint();

        // Set color and size
        int color = getTextColors().getDefaultColor();
        m_drawingPaint.setColor(color);
        m_drawingPaint.setTextSize(getTextSize());

        if (availableWidth > 0) {
            m_wrapWidth = availableWidth - getPaddingLeft() - getPaddingRight();
            int measuredHeight = maxHeight;
            m_lines.clear();

            int index = 0;
            do {
                // Counts how many leading characters fit in m_wrapWidth; 0 on empty text ends the
                // loop.
                index = m_drawingPaint.breakText(text, true, m_wrapWidth, null);
                if (index > 0) {
                    String substring = text.substring(0, index);

                    // End the line right after the first newline it contains
                    if( substring.contains("\n") )
                    {
                        // A newline inside the fitted part ends the line right after it, so
                        // "ab\ncd" gives the line "ab\n" and leaves "cd".
                        index = text.indexOf("\n");
                        index += 1;
                    }

                    m_lines.add(text.substring(0, index));
                    text = text.substring(index);
                    // Lines add height only when the caller gave no height.
                    if (maxHeight == 0) {
                        measuredHeight += getLineHeight();
                    }
                }
            } while (index > 0);
            maxHeight = measuredHeight;
        }

        return maxHeight + getPaddingTop() + getPaddingBottom();
    }


    @Override
    public void onDraw(Canvas canvas) {
        // No super call; the wrapped lines are drawn by hand
        int x = getPaddingLeft();
        // y is a text baseline, so the first line sits one line height below the top padding.
        int y = getPaddingTop() + getLineHeight();
        for (String line : m_lines) {
            canvas.drawText(line, x, y, m_drawingPaint);
            y += getLineHeight();
        }
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A spec size of 0 means no height was given, so the wrapped height is used instead.
        int measuredHeight = wrapText(getText().toString(), width, height);
        if (height == 0) {
            height = measuredHeight;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight)  {
        // Only rewrap if the width changed
        if (width != oldWidth) {
            // Height is passed through, so only the lines are rebuilt and the returned height is
            // ignored.
            wrapText(getText().toString(), width, height);
        }
    }

    @Override
    public void onTextChanged(final CharSequence text, final int start,
        final int before, final int after) {
        // Before layout, getWidth() is 0, so wrapText leaves the lines as they are.
        wrapText(text.toString(), getWidth(), getHeight());
    }
}
