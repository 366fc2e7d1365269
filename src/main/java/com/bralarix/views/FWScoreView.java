/*
 * Shows the number of missions FWHelper reports as done over the partner's profile image, and
 * opens ProfileActivity when tapped. The constructor inflates the layout, builds an FWTextSwitcher
 * in code and places it, schedules the score through setText, and then adds the switcher.
 */
package com.bralarix.views;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralarix.R;
import com.bralarix.activities.ProfileActivity;
import com.bralarix.helpers.FWHelper;
import com.bralarix.utils.FWImageLoader;

/**
 * The score view
 * <hr>
 */
public class FWScoreView extends RelativeLayout {

    private final Context context;
    private View view;

    private ImageView backgroundImageView;
    private FWTextSwitcher scoreTextSwitcher;

    private FWImageLoader imageLoader;

    /**
     * {@link FWScoreView} constructor
     * @param context
     * @param attrs
     */
    public FWScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // obtain the layout inflater
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            // inflate the view
            this.view = layoutInflater.inflate(R.layout.score_view, this, true);

            // load background image
            this.backgroundImageView = (ImageView) this.view.findViewById(R.id.score_background_image_view);

            // set on click event
            this.view.setOnClickListener(this.onClickListener);

            // add text switcher
            this.scoreTextSwitcher = new FWTextSwitcher(context);
            // The switcher is created in code, so its placement is set here: centered vertically,
            // 70 dp from the left edge, with the pixel value truncated by the int cast.
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.setMargins((int) FWHelper.convertDpToPixel(70.0f,this.context), 0, 0, 0);
            this.scoreTextSwitcher.setLayoutParams(params);
            int score = FWHelper.getMissionsDone().size();
            // setText only schedules the change, so the switcher is added below before the text
            // arrives.
            this.setText("" + score);

            // add score views
            this.addView(this.scoreTextSwitcher);
        }

        // The background loads only when a partner is set; otherwise imageLoader stays null.
        if (FWHelper.helper().partner != null) {
            // instance the image loader
            this.imageLoader = FWImageLoader.getInstance();
            this.imageLoader.displayImage(FWHelper.helper().partner.profile_image, this.backgroundImageView);
        }
    }

    /**
     * On click listener
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // open profile view
            Intent profile_intent = new Intent(context, ProfileActivity.class);
            context.startActivity(profile_intent);

        }
    };

    public void setText(final String text) {
        // The Handler binds to the Looper of the calling thread, so the delayed update runs on
        // that thread, normally the UI thread.
        Handler handler = new Handler();
        // Each call posts its own update about 1000 ms later. For example, a score of 5 appears as
        // "5" one second after construction, using the switcher's in and out animations.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scoreTextSwitcher.setText(text);
            }
        }, 1000);

    }
}
