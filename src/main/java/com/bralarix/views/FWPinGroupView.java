/*
 * Map pin for a group: it shows the group's icon and, when clicked, zooms the tile view in on the
 * pin's center.
 */
package com.bralarix.views;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bralarix.R;
import com.bralarix.models.Group;

public class FWPinGroupView extends FWPinView {
    public View view;

    private Group group;

    private ImageView pin_icon_view;

    public FWPinGroupView(Context context, AttributeSet attrs, FWTileView tview) {
        super(context, attrs, tview);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            view = layoutInflater.inflate(R.layout.pin_group_view, this, true);
            pin_icon_view = (ImageView) view.findViewById(R.id.pin_icon_view);
        }
    }

    public void setGroup(Group group) {
        this.group = group;
        // The icon loads asynchronously; group must not be null, since its icon_url is read at
        // once.
        imageLoader.displayImage(this.group.icon_url, pin_icon_view);
    }

    public Group getGroup() {
        return group;
    }

    public void callClickedAction(int left, int top) {
        int[] location = new int[2];
        getLocationInWindow(location);

        // Center of the pin in window coordinates: at window (100, 200) with size 40x60 the point
        // is (120, 230).
        Point p = new Point(location[0] + this.getWidth() / 2, location[1] + this.getHeight() / 2);
        // Zooms to the tile view's threshold scale around that point.
        tileView.zoomAndCenter(p, tileView.zoomThreshold);
    }
}
