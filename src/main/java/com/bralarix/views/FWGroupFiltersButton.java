/*
 * Button that shows a group's name, with the group icon on the left and, when the partner defines
 * one, a shared filters background. setGroup sets the text at once and starts asynchronous loads
 * through the shared image loader. On completion, each load passes its bitmap through the helper's
 * limit, installs it and redraws. The constructor fixes text size, color, font and padding.
 */
package com.bralarix.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.bralarix.R;
import com.bralarix.helpers.FWHelper;
import com.bralarix.models.Group;
import com.bralarix.utils.FWImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class FWGroupFiltersButton extends Button {
    private Drawable bgDrawable;
    private Drawable leftDrawable;

    private final Context context;
    private FWImageLoader imageLoader;

    public FWGroupFiltersButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        imageLoader = FWImageLoader.getInstance();
        setTextSize(14.0f);
        setTextColor(getResources().getColor(R.color.black));
        setTypeface(FWHelper.MIKADO_BOLD_FONT);
        // The negative drawable padding pulls the text 25 dp toward the left icon.
        setCompoundDrawablePadding((int)FWHelper.convertDpToPixel(-25.0f, context));
        setPadding(0, 0, (int)FWHelper.convertDpToPixel(10.0f, context), 0);
    }

    public void setGroup(Group g) {
        if (FWHelper.helper().partner != null && FWHelper.helper().partner.filters_image != null) {
            imageLoader.loadImage(FWHelper.helper().partner.filters_image, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    float width = FWHelper.convertDpToPixel(200.0f, context);
                    // Passes a 200 dp width and the image's own height to the helper's limit.
                    bgDrawable = new BitmapDrawable(getResources(), FWHelper.limitBitmap(loadedImage, (int) width, loadedImage.getHeight()));
                    setBackgroundDrawable(bgDrawable);
                    invalidate();
                }
            });
        }

        // The icon gets a 50 dp square bound; this load runs for every group, and the background
        // load runs only when the partner has a filters image.
        imageLoader.loadImage(g.icon_url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                float width = FWHelper.convertDpToPixel(50.0f, context);
                leftDrawable = new BitmapDrawable(getResources(), FWHelper.limitBitmap(loadedImage, (int) width, (int) width));
                setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
                invalidate();
            }
        });

        // The text is set before either image arrives, so the name shows first.
        setText(g.name);
    }
}
