/*
 * Holds a point of interest with a name, image URL, location and dimensions, read through
 * keyed-map getters.
 */
package com.bralarix.models;

import java.util.HashMap;

public class Poi
{
    public int id;
    public String name;
    public String image_url;
    public HashMap<String,Float> location;
    public HashMap<String,Integer> dimensions;

    /**
     * Helper methods
     */
    public Float getLatitude()
    {
        return location.get("latitude");
    }

    public Float getLongitude()
    {
        return location.get("longitude");
    }

    /**
     * intValue unboxes, so a missing "height" key throws NullPointerException rather than
     * returning null; the same holds for "width".
     */
    public int getDimensionHeight()
    {
        return dimensions.get("height").intValue();
    }

    public int getDimensionWidth()
    {
        return dimensions.get("width").intValue();
    }
}
