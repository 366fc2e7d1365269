/*
 * Draws the view's text twice: first as a stroked outline with a shadow, then filled with a
 * vertical color gradient, so the text appears outlined. The three colors come from the current
 * partner when all three are set, and otherwise stay at their defaults. Each setText clears a
 * flag, so the next draw widens the view by 15 pixels once to make room for the stroke. The method
 * draw never calls super, so this drawing replaces the normal TextView drawing.
 */
package com.bralarix.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.bralarix.helpers.FWHelper;

public class FWGradientStrokeTextView extends TextView {
    /**
     * Cleared by every setText and set by the first draw after it, so the 15-pixel widening
     * happens once per text change.
     */
    private boolean isResized;

    // Default color
    private int gradientColorStart = Color.parseColor("#ff8c00");
    private int gradientColorEnd = Color.parseColor("#ffcc00");
    private int shadowColor = Color.BLACK;
    private int strokeColor = Color.BLACK;
    private int strokeWidth = 10;

    public FWGradientStrokeTextView(Context context) {
        super(context);
        setup();
    }

    public FWGradientStrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        isResized = false;
    }

    private void setup() {
        // Partner colors are taken only when all three are present; otherwise every default stays.
        if (FWHelper.helper().partner != null && FWHelper.helper().partner.gradient_color_start != null
                && FWHelper.helper().partner.gradient_color_end != null && FWHelper.helper().partner.stroke_color != null) {
            strokeColor = FWHelper.helper().partner.stroke_color();
            gradientColorStart = FWHelper.helper().partner.gradient_color_start();
            gradientColorEnd = FWHelper.helper().partner.gradient_color_end();
        }
    }

    @Override
    public void draw (Canvas canvas) {
        if (!isResized) {
            this.setWidth(this.getWidth()+15);
            isResized = true;
        }

        int centerOffset = 0;
        // Other gravities draw each line from the left edge.
        Paint.Align align = Paint.Align.LEFT;
        int gravity = getGravity();
        // Any horizontal centering, whatever vertical flag comes with it.
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
            // With center alignment each line is drawn around the x the canvas is translated to,
            // so the origin moves to half the canvas width; a 400-pixel canvas gives an offset of
            // 200.
            centerOffset = canvas.getWidth() / 2;
            align = Paint.Align.CENTER;
        }

        Layout.Alignment mAlignment = Layout.Alignment.ALIGN_NORMAL;

        TextPaint mTextPaint = new TextPaint();
        mTextPaint.setTextAlign(align);
        mTextPaint.setColor(strokeColor);
        mTextPaint.setTextSize(getTextSize());
        mTextPaint.setTypeface(getTypeface());

        mTextPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setStrokeWidth(strokeWidth);

        // Only the outline pass gets a shadow: blur radius 4, offset 1 pixel right and 1 down.
        mTextPaint.setShadowLayer(4, 1, 1, shadowColor);

        mTextPaint.setAntiAlias(true);

        // Both layouts wrap at the full canvas width with the same settings, so lines break at the
        // same places and the fill lands on the outline.
        StaticLayout mTextLayout1 = new StaticLayout(this.getText(), mTextPaint,
                canvas.getWidth(), mAlignment, 1.0f, 0.0f, false);

        canvas.save();

        // Centers the text block vertically: a 100-pixel view with a 60-pixel layout is shifted
        // down by 20.
        final int dy1 = (this.getHeight() - mTextLayout1.getHeight()) / 2;
        canvas.translate(centerOffset, dy1);
        mTextLayout1.draw(canvas);
        canvas.restore();

        // Height of one line, as the layout height divided by the line count; 120 pixels over 3
        // lines gives 40.
        int h1 = mTextLayout1.getHeight()/mTextLayout1.getLineCount();
        mTextPaint = new TextPaint();
        mTextPaint.setTextAlign(align);
        mTextPaint.setTextSize(getTextSize());
        mTextPaint.setTypeface(getTypeface());
        mTextPaint.setAntiAlias(true);
        // The gradient spans one line height from y=0 and repeats, so every line gets the same
        // top-to-bottom sweep in the translated layout coordinates.
        mTextPaint.setShader(new LinearGradient(0, 0, 0, h1, gradientColorStart,
                gradientColorEnd, Shader.TileMode.REPEAT));

        StaticLayout mTextLayout2 = new StaticLayout(this.getText(), mTextPaint,
                canvas.getWidth(), mAlignment, 1.0f, 0.0f, false);

        canvas.save();

        // Same offsets as the outline pass, so the fill sits over the outline.
        canvas.translate(centerOffset, dy1);
        mTextLayout2.draw(canvas);
        canvas.restore();
    }
}
