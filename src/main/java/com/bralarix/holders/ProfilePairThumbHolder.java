package com.bralarix.holders;

import android.util.Pair;
import android.view.View;

import com.bralarix.R;
import com.bralarix.models.Mission;
import com.bralarix.views.FWProfilePictureThumbView;

/**
 * Shows two mission thumbnails side by side, one for each half of a Pair.
 */
public class ProfilePairThumbHolder
{
    private FWProfilePictureThumbView thumb_1;
    private FWProfilePictureThumbView thumb_2;

    public ProfilePairThumbHolder(View view)
    {
        //init thumb 1
        thumb_1 = (FWProfilePictureThumbView)view.findViewById(R.id.thumb_1);

        //init thumb 2
        thumb_2 = (FWProfilePictureThumbView)view.findViewById(R.id.thumb_2);
    }

    /**
     * pair must be non-null, but either half may be null. A null half hides its thumb with
     * INVISIBLE, not GONE, so the empty slot keeps its space.
     */
    public void setMissionPair(Pair<Mission,Mission> pair)
    {
        if(pair.first != null) {
            //set it will update itself with the mission data
            thumb_1.setMission(pair.first);
            thumb_1.setVisibility(View.VISIBLE);
        } else {
            thumb_1.setVisibility(View.INVISIBLE);
        }

        if(pair.second != null) {
            //set it will update itself with the mission data
            thumb_2.setMission(pair.second);
            thumb_2.setVisibility(View.VISIBLE);
        } else {
            thumb_2.setVisibility(View.INVISIBLE);
        }
    }
}
