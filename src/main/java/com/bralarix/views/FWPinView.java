/*
 * Base class for map pins. It holds the creating context, the tile view and the shared image
 * loader for its subclasses. On any touch the pin registers itself with the tile view as the
 * touched view and returns false, so the event is handled elsewhere.
 */
package com.bralarix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralarix.utils.FWImageLoader;

public abstract class FWPinView extends RelativeLayout implements View.OnTouchListener {
    protected final Context context;
    protected final FWTileView tileView;
    protected FWImageLoader imageLoader;

    public FWPinView(Context context, AttributeSet attrs, FWTileView tileView) {
        super(context, attrs);

        this.context = context;
        this.tileView = tileView;
        imageLoader = FWImageLoader.getInstance();
    }

    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public boolean onTouchEvent (MotionEvent event) {
        tileView.setTouchableView(this);
        // Returning false means the later events of the gesture are not delivered to this view.
        return false;
    }
}
