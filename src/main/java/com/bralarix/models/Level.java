/*
 * Plain data for one level; Partner's level searches compare its quota against a count.
 */
package com.bralarix.models;

public class Level
{
    public int id;
    public int quota;
    public String name;
    public String description;
    public String badge_url;

}
