/*
 * Builds the profile screen's header. The constructor inflates the header layout into this view,
 * applies fonts and click listeners, and then calls setHeader once to fill it. setHeader counts
 * the missions FWHelper reports as done and shows either a placeholder or that count. It then
 * looks up the partner's level for the count and shows the level's name and badge. The level it
 * finds is kept in badge_lvl, which the badge click listener passes to LevelUpActivity, and the
 * close button expects the context to be a ProfileActivity.
 */
package com.bralarix.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralarix.R;
import com.bralarix.activities.LevelUpActivity;
import com.bralarix.activities.ProfileActivity;
import com.bralarix.helpers.FWHelper;
import com.bralarix.models.Level;
import com.bralarix.utils.FWGradientStrokeTextView;
import com.bralarix.utils.FWImageLoader;
import com.google.gson.Gson;

import java.text.MessageFormat;

public class FWProfileHeaderView extends RelativeLayout {

    private final Context context;
    private View view;

    private Button settingsButton;
    private Button closeButton;
    private TextView placeholderTextView;
    private ImageView backgroundImageView;
    private FWGradientStrokeTextView medalTitleTextView;
    private TextView youAreTextView;
    private ImageView badgeImageView;
    private FWImageLoader imageLoader;
    private TextView challengesDoneTextView;
    private String challenges_pluralize;
    /**
     * Holds the level matched to the done-mission count in setHeader. It stays null when no level
     * matches or no mission list exists, and then the badge click does nothing.
     */
    private Level badge_lvl;

    public FWProfileHeaderView(Context context, AttributeSet attrs){
        super(context, attrs);

        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            view = layoutInflater.inflate(R.layout.profile_header_view, this,
                    true);

            this.settingsButton = (Button) view.findViewById(R.id.profile_header_settings_button);
            this.settingsButton.setTypeface(FWHelper.AWESOME_FONT);
            // The listener fields are initialized before this constructor body runs, so they are
            // already non-null here.
            this.settingsButton.setOnClickListener(this.onSettingsClickListener);

            this.closeButton = (Button) view.findViewById(R.id.profile_header_close_button);
            this.closeButton.setTypeface(FWHelper.MIKADO_BOLD_FONT);
            this.closeButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((ProfileActivity) context).finish();
                }
            });

            this.placeholderTextView = (TextView) view.findViewById(R.id.profile_header_placeholder_text_view);
            this.placeholderTextView.setTypeface(FWHelper.MIKADO_BOLD_FONT);

            this.backgroundImageView = (ImageView) view.findViewById(R.id.profile_header_background_image_view);

            this.youAreTextView = (TextView) view.findViewById(R.id.profile_you_are_placeholder_text_view);
            this.youAreTextView.setTypeface(FWHelper.MIKADO_BOLD_FONT);

            this.badgeImageView = (ImageView) view.findViewById(R.id.profile_header_badge_image_view);
            this.badgeImageView.setOnClickListener(this.badgeOnClickListener);

            this.medalTitleTextView = (FWGradientStrokeTextView) view.findViewById(R.id.profile_header_badge_title_text_view);
            this.medalTitleTextView.setTypeface(FWHelper.MIKADO_BOLD_FONT);

            this.challengesDoneTextView = (TextView) view.findViewById(R.id.profile_challenges_done_text_view);
            this.challengesDoneTextView.setTypeface(FWHelper.MIKADO_BOLD_FONT);

            this.imageLoader = FWImageLoader.getInstance();
            // The pattern is read once, and setHeader passes the mission count to it as argument
            // 0.
            this.challenges_pluralize = context.getResources().getString(R.string.challenges_pluralize);

            // This call must follow every findViewById above, because setHeader writes to these
            // views.
            this.setHeader();
        }
    }

    private OnClickListener onSettingsClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // create settings dialog
            FWSettingsDialog settingsDialog = new FWSettingsDialog(context);
            settingsDialog.show();
        }
    };

    private OnClickListener badgeOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (badge_lvl == null) return;

            // open badge activity
            Intent profile_intent = new Intent(context, LevelUpActivity.class);
            // The level is passed as a JSON string in the "level" extra.
            profile_intent.putExtra("level", new Gson().toJson(badge_lvl));
            context.startActivity(profile_intent);
        }
    };

    private void setHeader() {
        // With no mission list, the placeholder, count and badge keep their layout defaults, and
        // only the background image is loaded.
        if (FWHelper.getMissionsDone() != null) {

            int quota = FWHelper.getMissionsDone().size();
            // For example, three missions done gives quota 3, so the count view shows the pattern
            // formatted with 3 followed by " done". With zero, the "you are" label is hidden and
            // the placeholder is shown instead.
            if (quota == 0) { // no medal
                this.youAreTextView.setVisibility(GONE);
                this.placeholderTextView.setVisibility(VISIBLE);
            } else { // medal yeahhh
                this.challengesDoneTextView.setVisibility(VISIBLE);
                this.challengesDoneTextView.setText(MessageFormat.format(challenges_pluralize, quota) + " done");
            }

            // The search also runs for quota 0, so a level the partner matches to zero missions
            // still shows its badge.
            this.badge_lvl =  FWHelper.helper().partner.searchForLevelWithQuota(quota);
            if (badge_lvl != null) {
                this.medalTitleTextView.setText(badge_lvl.name);
                this.medalTitleTextView.setVisibility(VISIBLE);

                imageLoader.displayImage(badge_lvl.badge_url, this.badgeImageView);
                this.badgeImageView.setVisibility(VISIBLE);
            }
        }

        // The background loads whether or not the mission list exists.
        imageLoader.displayImage(FWHelper.helper().partner.medal_header_image, this.backgroundImageView);
    }
}
