/*
 * Shows the outcome of a finished mission. It reads the mission (Gson JSON) and the picture's URI
 * from the intent extras, then shows the congrats text and the picture. Share hands the picture's
 * URI through the system chooser to any app that takes a JPEG. Close starts TriviaActivity for a
 * result and, when a level's quota equals the current done count, also opens LevelUpActivity. The
 * screen finishes only when the trivia returns the mission's id as its result code.
 */
package com.bralarix.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralarix.R;
import com.bralarix.helpers.FWHelper;
import com.bralarix.models.Level;
import com.bralarix.models.Mission;
import com.google.gson.Gson;

/**
 * The picture just taken for the mission, with its congrats message. Share sends the picture;
 * close opens the mission's trivia, under the level reached where the done count meets one.
 */
public class CongratsActivity extends OFCustomActivity
{
    /**
     * Decoded from the "mission" extra. It is sent on to the trivia as JSON, and its id is matched
     * against the trivia's result code.
     */
    private Mission mission;
    /**
     * Parsed from the "picture_uri" extra. Its path must name a local file, because the picture is
     * decoded with BitmapFactory.decodeFile.
     */
    private Uri picture_uri;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.congrats_activity);
        // The caller must set the "mission" extra, since every later step reads fields of this
        // object.
        mission = new Gson().fromJson(getIntent().getStringExtra("mission"), Mission.class);
        picture_uri = Uri.parse(getIntent().getStringExtra("picture_uri"));

        TextView titleTextView = (TextView) findViewById(R.id.congrats_title_textView);
        titleTextView.setTypeface(FWHelper.MIKADO_BOLD_FONT);

        TextView messageTextView = (TextView) findViewById(R.id.congrats_text_view);
        messageTextView.setTypeface(FWHelper.MIKADO_REGULAR_FONT);
        messageTextView.setText(mission.congrats_message);

        // Read from the file itself: the same path holds each new picture
        ((ImageView) findViewById(R.id.congrats_image_view)).setImageBitmap(BitmapFactory.decodeFile(picture_uri.getPath()));

        Button shareButton = (Button) findViewById(R.id.congrats_share_button);
        shareButton.setTypeface(FWHelper.MIKADO_BOLD_FONT);
        shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent share_intent = new Intent(Intent.ACTION_SEND);
                share_intent.setType("image/jpeg");
                // Receiving apps read the image through this URI, the same one the picture on
                // screen was decoded from.
                share_intent.putExtra(Intent.EXTRA_STREAM, picture_uri);
                share_intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_extra_subject));
                share_intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_extra_text));
                // The chooser makes the user pick the target app each time, titled with the share
                // subject.
                startActivity(Intent.createChooser(share_intent, getString(R.string.share_extra_subject)));
            }
        });

        Button closeButton = (Button) findViewById(R.id.congrats_close_button);
        closeButton.setTypeface(FWHelper.MIKADO_BOLD_FONT);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent trivia_intent = new Intent(CongratsActivity.this, TriviaActivity.class);
                trivia_intent.putExtra("mission", new Gson().toJson(mission));
                // Started for a result so that onActivityResult can close this screen once the
                // trivia is done.
                startActivityForResult(trivia_intent, TriviaActivity.TRIVIA_ACTIVITY_REQUEST_CODE);

                // Only a level whose quota is exactly the current done count matches. With a level
                // of quota 5, a count of 5 opens the level-up screen; counts of 4 or 6 do not.
                Level level = FWHelper.helper().partner.searchForLevelWithExactlyQuota(FWHelper.getMissionsDone().size());
                if(level != null)
                {
                    // Started after the trivia, so this screen sits on top and is seen first;
                    // closing it leads back to the trivia.
                    Intent level_intent = new Intent(CongratsActivity.this, LevelUpActivity.class);
                    level_intent.putExtra("level", new Gson().toJson(level));
                    startActivity(level_intent);
                }
            }
        });
    }

    /**
     * The trivia answers with the mission's id once it is read: the mission is over.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code carries the mission's id rather than RESULT_OK. Only the trivia for this
        // very mission closes the screen, and any other code leaves it open.
        if(requestCode == TriviaActivity.TRIVIA_ACTIVITY_REQUEST_CODE && resultCode == mission.id)
            finish();
    }
}
