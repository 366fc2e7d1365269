/*
 * Shows one mission's picture as a tappable thumbnail. setMission stores the mission and loads its
 * local picture into the square image view, and the bulb icon is revealed only once that load
 * completes. A tap anywhere on the inflated view serializes the stored mission to JSON and opens
 * TriviaActivity with it.
 */
package com.bralarix.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralarix.R;
import com.bralarix.activities.TriviaActivity;
import com.bralarix.models.Mission;
import com.bralarix.utils.FWImageLoader;
import com.bralarix.utils.FWSquareImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class FWProfilePictureThumbView extends RelativeLayout {

    private final Context context;
    private View view;

    private FWSquareImageView imageView;
    private ImageView bulbImageView;

    private FWImageLoader imageLoader;
    private Mission currentMission;

    public FWProfilePictureThumbView(Context context, AttributeSet attrs){
        super(context, attrs);

        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            view = layoutInflater.inflate(R.layout.profile_picture_thumb, this,
                    true);
            // The listener field is already initialized when the constructor body runs, so the
            // click is wired before setMission is ever called.
            view.setOnClickListener(this.onClickListener);

            this.imageView = (FWSquareImageView) view.findViewById(R.id.square_image_view);
            this.bulbImageView = (ImageView) view.findViewById(R.id.bulb_image_view);
        }

        // get ImageLoader
        this.imageLoader = FWImageLoader.getInstance();
    }

    public void setMission(Mission mission){
        currentMission = mission;

        // The bulb is made visible only in the completion callback, so until a load completes it
        // stays as the layout declares it.
        imageLoader.displayImage(
                mission.picture_local_path,
                this.imageView, null,
                new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);

                        // make visible
                        bulbImageView.setVisibility(VISIBLE);
                    }
                }, false);
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // open trivia view
            Intent trivia_intent = new Intent(context, TriviaActivity.class);
            // Before setMission is called, currentMission is null and Gson writes it as the string
            // "null".
            trivia_intent.putExtra("mission", new Gson().toJson(currentMission));
            context.startActivity(trivia_intent);
        }
    };

}
