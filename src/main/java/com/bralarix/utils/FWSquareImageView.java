/*
 * Forces a square: the view's measured width is used as its height too.
 */
package com.bralarix.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view as high as it is wide.
 */
public class FWSquareImageView extends ImageView
{
    public FWSquareImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width comes from the normal measure just above; heightMeasureSpec is overruled, so a
        // tall parent can't stretch the view.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
