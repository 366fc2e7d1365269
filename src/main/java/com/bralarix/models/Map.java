/*
 * Holds a map's groups and points of interest, and finds a group by name.
 */
package com.bralarix.models;

import java.util.ArrayList;

public class Map
{
    public int id;
    public String name;
    public String image_url;

    public ArrayList<Group> groups;
    public ArrayList<Poi> pois;

    /**
     * Returns the first group in list order whose name equals the argument exactly, or null when
     * none does; groups and each group's name must be non-null.
     */
    public Group getGroupWithName(String name)
    {
        for(Group group : groups)
            if(group.name.equals(name))
                return group;

        return null;
    }
}
