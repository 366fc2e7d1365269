/*
 * Shrinks the text until it fits the box. After each layout it measures the text with StaticLayout
 * at falling sizes and applies the first size whose height fits, never going below 8 px. Every
 * search starts from the size the view had when it was built.
 */
package com.bralarix.utils;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that shrinks its text size, down to MIN_TEXT_SIZE, until the text fits its box.
 */
public class FWAutoResizeTextView extends TextView {
    /**
     * In pixels, like getTextSize.
     */
    private static final float MIN_TEXT_SIZE = 8;

    /**
     * The size taken at construction. Every search starts from it, so the text can grow back when
     * the box grows.
     */
    private float maxTextSize;

    public FWAutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The box is the view's size less its compound padding, which covers both padding and
        // drawables.
        resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom());
    }

    /**
     * Picks the largest size, from the layout's one down, whose text is no higher than the box.
     */
    public void resizeText(int width, int height) {
        // Nothing is fitted before the view has a real size, or when there is no text.
        if (width <= 0 || height <= 0 || getText().length() == 0) {
            return;
        }
        // A copy of the paint, so the trial sizes do not change the drawn text.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        while (true) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), true);
            // Reaching MIN_TEXT_SIZE ends the loop even when the text still does not fit.
            if (layout.getHeight() <= height || size <= MIN_TEXT_SIZE) {
                break;
            }
            // Steps down 1 px at a time: from 24 px, with text that first fits at 20 px, the sizes
            // 24, 23, 22, 21 and 20 are tried.
            size = Math.max(MIN_TEXT_SIZE, size - 1);
        }
        // Set only when the size changed. Setting it asks for a new layout, which calls resizeText
        // again and stops here once the size is stable.
        if (size != getTextSize()) {
            super.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
