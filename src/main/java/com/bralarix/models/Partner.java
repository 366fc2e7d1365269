/*
 * Describes one partner: image file names, colour strings, map size and corner coordinates in
 * keyed maps, and its levels and maps. Helpers turn colour strings into packed ints with
 * Color.parseColor, build the preview image URL under the partner's id, and pick a level by
 * comparing quotas in list order.
 */
package com.bralarix.models;

import android.graphics.Color;

import com.bralarix.helpers.FWHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class Partner
{
    public String name;
    public String preview_image;
    public String alert_image;
    public String downsample_image;
    public String gradient_color_start;
    public String gradient_color_end;
    public String stroke_color;
    public Boolean gps_enabled;
    public String notification_image;
    public String pin_image;
    public String pin_done_image;
    public String header_image;
    public String medal_header_image;
    public String frame_image;
    public String profile_image;
    public String filters_image;
    public float zoom_threshold;
    public int id;
    public String desc;
    public String list_mode;
    public HashMap<String,Integer> map_size;
    public HashMap<String,Float> map_top_left_coord;
    public HashMap<String,Float> map_bottom_right_coord;

    public ArrayList<Level> levels;
    public ArrayList<Map> maps;


    /**
     * These defaults stay in place until the fields are assigned: list mode "normal", GPS off, and
     * a fixed downsample image path.
     */
    public Partner()
    {
        this.list_mode = "normal";
        this.gps_enabled = false;

        this.downsample_image = "map_1/downsample.jpg";
    }

    /**
     * True only when both gradient strings are non-null and non-empty; a start of "#FF0000" with
     * an empty end gives false.
     */
    public boolean isFullVersion()
    {
        return (this.gradient_color_end != null && !this.gradient_color_end.isEmpty()
                && this.gradient_color_start != null && !this.gradient_color_start.isEmpty());
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
     * IllegalArgumentException for an unknown colour, so check isFullVersion first where the
     * strings may be empty.
     */
    public int gradient_color_start()
    {
        return Color.parseColor(this.gradient_color_start);
    }

    public int gradient_color_end()
    {
        return Color.parseColor(this.gradient_color_end);
    }

    public int stroke_color() { return Color.parseColor(this.stroke_color); }

    /**
     * Joins the root URL, id and file name: id 3 and "p.jpg" give the root followed by "3/p.jpg".
     */
    public String preview_image()
    {
        return FWHelper.root_url() + id + "/" + preview_image;
    }

    /**
     * Returns null when map_size lacks the key; the corner getters below behave the same way for
     * their maps.
     */
    public Integer getMapHeight()
    {
        return map_size.get("height");
    }

    public Integer getMapWidth()
    {
        return map_size.get("width");
    }

    public Float getTopLeftLatitude()
    {
        return map_top_left_coord.get("latitude");
    }

    public Float getTopLeftLongitude()
    {
        return map_top_left_coord.get("longitude");
    }

    public Float getBottomRightLatitude()
    {
        return map_bottom_right_coord.get("latitude");
    }

    public Float getBottomRightLongitude()
    {
        return map_bottom_right_coord.get("longitude");
    }

    /**
     * Returns the first level in list order whose quota is at most the count, so the order
     * matters: quotas 10, 5, 0 with count 7 give the 5 level. Null when levels is null or nothing
     * matches.
     */
    public Level searchForLevelWithQuota(int quota)
    {
        if(levels != null)
            for(Level level : levels)
                if(level.quota <= quota)
                    return level;

        return null;
    }

    /**
     * Same scan, but only an equal quota matches.
     */
    public Level searchForLevelWithExactlyQuota(int quota)
    {
        if(levels != null)
            for(Level level : levels)
                if(level.quota == quota)
                    return level;

        return null;
    }

    /**
     * Returns the first level in list order whose quota exceeds the count: quotas 0, 5, 10 with
     * count 7 give the 10 level.
     */
    public Level searchForNextLevelWithQuota(int quota)
    {
        if(levels != null)
            for(Level level : levels)
                if(level.quota > quota)
                    return level;

        return null;
    }
}
