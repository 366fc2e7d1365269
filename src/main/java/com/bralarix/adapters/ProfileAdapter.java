/*
 * Turns a list of done missions into rows of two thumbnails. Row p holds missions 2p and 2p + 1,
 * and each row's view is filled by a ProfilePairThumbHolder.
 */
package com.bralarix.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bralarix.R;
import com.bralarix.holders.ProfilePairThumbHolder;
import com.bralarix.models.Mission;

import java.util.ArrayList;

/**
 * The done missions two by two: each row is a pair of thumbnails, the last one may have a single
 * mission.
 */
public class ProfileAdapter extends BaseAdapter
{
    private final Context context;
    private final ArrayList<Mission> missions;

    public ProfileAdapter(Context context, ArrayList<Mission> missions)
    {
        this.context = context;
        // The list is held, not copied, and every call reads it again.
        this.missions = missions;
    }

    @Override
    public int getCount()
    {
        // Rounds up so that an odd count gets a last half row: 5 missions give (5 + 1) / 2 = 3
        // rows, 4 give 2, and none give 0.
        return (missions.size() + 1) / 2;
    }

    @Override
    public Pair<Mission, Mission> getItem(int position)
    {
        // The second slot is null when 2p + 1 is past the end; with 5 missions, row 2 pairs
        // mission 4 with null.
        Mission second = 2 * position + 1 < missions.size() ? missions.get(2 * position + 1) : null;
        return new Pair<Mission, Mission>(missions.get(2 * position), second);
    }

    @Override
    public long getItemId(int position)
    {
        // A row's id is its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Recycled views keep their holder in the tag; only new views are inflated.
        if(convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.profile_adapter, parent, false);
            convertView.setTag(new ProfilePairThumbHolder(convertView));
        }
        ((ProfilePairThumbHolder) convertView.getTag()).setMissionPair(getItem(position));
        return convertView;
    }
}
