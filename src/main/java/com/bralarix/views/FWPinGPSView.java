/*
 * Map pin for the GPS position: it inflates its own layout into itself and does nothing when
 * clicked.
 */
package com.bralarix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.bralarix.R;

public class FWPinGPSView extends FWPinView {
    public View view;

    public FWPinGPSView(Context context, AttributeSet attrs, FWTileView tview) {
        super(context, attrs, tview);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            view = layoutInflater.inflate(R.layout.gps_pin, this, true);
        }
    }

    /**
     * Left empty, so taps on this pin trigger no action.
     */
    public void callClickedAction(int left, int top) {
    }
}
