/*
 * Wraps PopupWindow so that a layout resource can be shown below an anchor view, sized by the
 * width and height written on the layout's root element.
 */
package com.bralarix.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * A popup window showing a layout under its anchor. A touch outside closes it.
 */
public class FWPopover extends PopupWindow {
    private final Context context;

    public FWPopover(Context context) {
        // WRAP_CONTENT holds only until setContentView(int) replaces it with the size the layout
        // asks for.
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        // A background lets a touch outside dismiss the window
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    /** The window takes the size that the layout's root gives */
    public void setContentView(int layoutResId) {
        // The throwaway FrameLayout parent makes the inflater build the root's layout params from
        // its XML attributes; attachToRoot false keeps the view free for the popup to own.
        View view = LayoutInflater.from(context).inflate(layoutResId, new FrameLayout(context), false);
        // These may be exact pixels or the MATCH_PARENT and WRAP_CONTENT constants, which are
        // passed on as they are.
        setWidth(view.getLayoutParams().width);
        setHeight(view.getLayoutParams().height);
        setContentView(view);
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
