/*
 * Popover that shows a line of text over the partner's notification background image. The
 * constructor inflates the layout, finds the views, applies the bold font and starts loading the
 * background. showWithText then sets the text and shows the popover at the anchor. The popover is
 * made focusable and touchable.
 */
package com.bralarix.views;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralarix.R;
import com.bralarix.helpers.FWHelper;
import com.bralarix.utils.FWImageLoader;

public class FWNotificationPopover extends FWPopover {
    protected RelativeLayout content;
    protected ImageView backgroundImageView;
    protected TextView textView;

    protected DisplayMetrics metrics;

    public FWNotificationPopover(Context context) {
        super(context);

        setContentView(R.layout.notification_popover_layout);

        content = (RelativeLayout)getContentView().findViewById(R.id.content);
        backgroundImageView = (ImageView)getContentView().findViewById(R.id.background_image_view);
        textView = (TextView)getContentView().findViewById(R.id.text_view);
        textView.setTypeface(FWHelper.MIKADO_BOLD_FONT);

        metrics = context.getResources().getDisplayMetrics();

        FWImageLoader imageLoader = FWImageLoader.getInstance();

        // Reads partner without a null check, so a partner must be set before this popover is
        // built; the image first goes through the loader's partner asset check.
        imageLoader.displayImage(FWHelper.helper().partner.notification_image, backgroundImageView);

        setFocusable(true);
        setTouchable(true);
    }

    public void showWithText(String text, View anchor) {
        textView.setText(text);
        this.show(anchor);
    }
}
