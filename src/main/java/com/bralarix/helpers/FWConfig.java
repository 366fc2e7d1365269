package com.bralarix.helpers;

/**
 * Build switches read across the app.
 */
public class FWConfig
{
    /** Production host: the CDN in front of the partners' storage, else the storage itself */
    public static final boolean CLOUDFRONT_ROOT_URL = true;
    /** Points of interest on the map */
    public static final boolean POI_ENABLED = true;
    /** The partner's frame over the taken picture */
    public static final boolean CAMERA_SPECIAL_FRAME_ENABLED = true;
}
