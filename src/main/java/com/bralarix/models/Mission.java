/*
 * Holds one mission's texts, image URLs, done flag and location, plus a local picture path stored
 * as a file URI.
 */
package com.bralarix.models;

import java.util.HashMap;

public class Mission
{
    public int id;

    public String picture_local_path;
    public String name;
    public String icon_url;
    public String header_url;
    public String rules;
    public String win_tip;
    public String win_title;
    public String win_video;
    public String win_pic;
    public String congrats_message;
    public String credits_text;
    public String credits_url;
    public HashMap<String,Float> location;
    public boolean is_done;


    public void setPictureLocalPath(String path)
    {
        picture_local_path = "file://" + path;
    }

    /**
     * Returns null when the location map has no "latitude" key.
     */
    public Float getLatitude()
    {
        return location.get("latitude");
    }

    public Float getLongitude()
    {
        return location.get("longitude");
    }
}
