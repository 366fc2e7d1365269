/*
 * Title bar layout that inflates its children into itself and loads the current partner's header
 * image into the background image view.
 */
package com.bralarix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralarix.R;
import com.bralarix.helpers.FWHelper;
import com.bralarix.utils.FWImageLoader;

public class FWPMapTitleView extends RelativeLayout {
    private View view;

    private ImageView backgroundImageView;
    private FWImageLoader imageLoader;

    public FWPMapTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (layoutInflater != null) {
            // With attachToRoot true, the inflated views go inside this layout and the returned
            // view is this layout itself.
            view = layoutInflater.inflate(R.layout.map_title_view, this, true);
            backgroundImageView = (ImageView) view.findViewById(R.id.map_title_background_image_view);
        }

        imageLoader = FWImageLoader.getInstance();
        // Reads partner without a null check, so a partner must be set before this view is built.
        imageLoader.displayImage(FWHelper.helper().partner.header_image, backgroundImageView);
    }
}
