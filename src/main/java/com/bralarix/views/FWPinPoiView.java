/*
 * Map pin for a point of interest: it reuses the group pin layout, shows the point's image as its
 * icon, and plays a wobble animation when clicked.
 */
package com.bralarix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bralarix.R;
import com.bralarix.models.Poi;

public class FWPinPoiView extends FWPinView {
    public View view;

    private Poi poi;

    private ImageView pin_icon_view;

    public FWPinPoiView(Context context, AttributeSet attrs, FWTileView tview) {
        super(context, attrs, tview);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            // Uses the group pin layout, so the same pin_icon_view id holds the icon.
            view = layoutInflater.inflate(R.layout.pin_group_view, this, true);
            pin_icon_view = (ImageView) view.findViewById(R.id.pin_icon_view);
        }
    }

    public void setPoi(Poi poi) {
        this.poi = poi;
        imageLoader.displayImage(this.poi.image_url, pin_icon_view);
    }

    public Poi getPoi() {
        return poi;
    }

    public void callClickedAction(int left, int top) {
        // A click only animates the inflated child view; it opens no screen.
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.wobble));
    }
}
