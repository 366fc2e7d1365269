/*
 * Map pin for a mission. Its background is the partner's done or normal pin image, depending on
 * the mission's state, and its icon is the mission's own. setMission must be called before
 * setMissionDone or a click, since both read the mission. A click turns the mission into JSON with
 * Gson and opens the pin screen for an unfinished mission or the trivia screen for a finished one.
 */
package com.bralarix.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bralarix.R;
import com.bralarix.activities.PinActivity;
import com.bralarix.activities.TriviaActivity;
import com.bralarix.helpers.FWHelper;
import com.bralarix.models.Group;
import com.bralarix.models.Mission;
import com.google.gson.Gson;

public class FWPinMissionView extends FWPinView {
    public View view;

    private Mission mission;
    private Group parent_group;

    private ImageView backgroundView;
    private ImageView pinIconImageView;

    public FWPinMissionView(Context context, AttributeSet attrs, FWTileView tview) {
        super(context, attrs, tview);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            view = layoutInflater.inflate(R.layout.pin_mission_view, this, true);
            backgroundView = (ImageView)view.findViewById(R.id.pin_background_view);
            pinIconImageView = (ImageView)view.findViewById(R.id.pin_icon_view);
        }
    }

    public Mission getMission() {
        return mission;
    }

    public Group getGroup() {
        return parent_group;
    }

    public void setMissionDone(boolean is_done) {
        // Writes the flag into the Mission object itself, so every other holder of that object
        // sees the change.
        mission.is_done = is_done;
        if (mission.is_done) {
            imageLoader.displayImage(FWHelper.helper().partner.pin_done_image, backgroundView);
        } else {
            imageLoader.displayImage(FWHelper.helper().partner.pin_image, backgroundView);
        }
    }

    public void setMission(Mission mission, Group parent_group) {
        this.mission = mission;
        this.parent_group = parent_group;
        // Same background choice as setMissionDone, made without changing the flag.
        if (mission.is_done) {
            imageLoader.displayImage(FWHelper.helper().partner.pin_done_image, backgroundView);
        } else {
            imageLoader.displayImage(FWHelper.helper().partner.pin_image, backgroundView);
        }
        imageLoader.displayImage(this.mission.icon_url, pinIconImageView);
    }

    public void callClickedAction(int left, int top) {
        if (!mission.is_done) {
            Intent pin_intent = new Intent(context, PinActivity.class);
            // Sent as a JSON string under the extra key mission; the receiving activity must parse
            // it with the same field names.
            pin_intent.putExtra("mission", new Gson().toJson(mission));
            context.startActivity(pin_intent);
        } else {
            Intent trivia_intent = new Intent(context, TriviaActivity.class);
            trivia_intent.putExtra("mission", new Gson().toJson(mission));
            context.startActivity(trivia_intent);
        }
    }
}
