/*
 * Holds one group of a map: its id, name, icon URL, missions, and a location map keyed by
 * "latitude" and "longitude" that the getters read.
 */
package com.bralarix.models;

import java.util.ArrayList;
import java.util.HashMap;

public class Group
{
    public int id;
    public String name;
    public String icon_url;
    public HashMap<String,Float> location;

    public ArrayList<Mission> missions;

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
}
