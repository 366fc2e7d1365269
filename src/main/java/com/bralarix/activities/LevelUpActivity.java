/*
 * Celebrates a level just reached. It decodes the Level from the intent, shows the level's name,
 * its badge (through the shared image loader) and the current count of done missions, and closes
 * on its button. It reads FWHelper's fonts and done missions, so FWHelper.init must already have
 * run.
 */
package com.bralarix.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralarix.R;
import com.bralarix.helpers.FWHelper;
import com.bralarix.models.Level;
import com.bralarix.utils.FWImageLoader;
import com.google.gson.Gson;

import java.text.MessageFormat;

/**
 * The level of the "level" extra (Gson JSON): its badge, its name and the count of done missions.
 */
public class LevelUpActivity extends OFCustomActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.level_up_activity);
        Level level = new Gson().fromJson(getIntent().getStringExtra("level"), Level.class);

        TextView youAreNowTextView = (TextView) findViewById(R.id.badge_you_are_now_text_view);
        youAreNowTextView.setTypeface(FWHelper.MIKADO_BOLD_FONT);

        TextView titleTextView = (TextView) findViewById(R.id.badge_title_text_view);
        titleTextView.setTypeface(FWHelper.MIKADO_BOLD_FONT);
        titleTextView.setText(level.name);

        TextView countTextView = (TextView) findViewById(R.id.badge_challenges_count_text_view);
        countTextView.setTypeface(FWHelper.MIKADO_BOLD_FONT);
        // challenges_pluralize is a MessageFormat pattern that takes the count as argument 0, and
        // " done" is appended after it. The count is the current partner's total of done missions,
        // not the level's quota.
        countTextView.setText(MessageFormat.format(getString(R.string.challenges_pluralize), FWHelper.getMissionsDone().size()) + " done");

        // Uses the default options set in FWApplication, so the badge is cached in memory and on
        // disc.
        FWImageLoader.getInstance().displayImage(level.badge_url, (ImageView) findViewById(R.id.badge_image_view));

        Button closeButton = (Button) findViewById(R.id.badge_close_button);
        closeButton.setTypeface(FWHelper.MIKADO_BOLD_FONT);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closing returns to the screen below; when opened from CongratsActivity, that is
                // the trivia.
                finish();
            }
        });
    }
}
