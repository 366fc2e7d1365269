/*
 * Holds the game state for the whole process behind a singleton made on first use: the current
 * partner and the done missions, both kept in SharedPreferences, plus the fonts and some bitmap
 * utilities. Done missions are stored for each partner as JSON mapping a mission id to its picture
 * path, and every read goes back to the settings. A map of shared Mission objects lets the pins
 * see their done state change in place. init must run first, since most methods use the settings
 * it opens.
 */
package com.bralarix.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.WindowManager;

import com.bralarix.models.Group;
import com.bralarix.models.Map;
import com.bralarix.models.Mission;
import com.bralarix.models.Partner;
import com.bralarix.rest.FWClient;
import com.bralarix.utils.FWImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * App-wide state: the current partner, the fonts, the missions done (kept in the settings, per
 * partner) and the bitmap helpers. init must run before any screen.
 */
public class FWHelper
{
    private static final String SETTINGS = "bralarix_settings";
    private static final String PARTNER_KEY = "partner";
    /**
     * Prefix of the key for each partner's done missions: the partner's id is appended, as in
     * missions_done_7, or 0 when no partner is set.
     */
    private static final String MISSIONS_DONE_KEY = "missions_done_";

    /**
     * Loaded once by init and read directly by the screens.
     */
    public static Typeface MIKADO_BOLD_FONT;
    public static Typeface MIKADO_REGULAR_FONT;
    public static Typeface MIKADO_LIGHT_FONT;
    public static Typeface AWESOME_FONT;

    private static FWHelper instance;

    /**
     * The current partner, or null when none is chosen, as on the partners list.
     */
    public Partner partner;

    private Context context;
    private SharedPreferences settings;
    /** The shared Mission of each id, held by the map's pins */
    private HashMap<Integer, Mission> missions = new HashMap<Integer, Mission>();

    /**
     * Creates the single instance on first use; its context and settings stay null until init
     * runs.
     */
    public static FWHelper helper()
    {
        if(instance == null)
            instance = new FWHelper();
        return instance;
    }

    /**
     * Loads the fonts and the partner kept in the settings.
     */
    public static void init(Context context)
    {
        FWHelper helper = helper();
        // The application context is kept, so this static instance does not keep a screen alive.
        helper.context = context.getApplicationContext();
        helper.settings = helper.context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        helper.missions.clear();
        // Gson returns null for a null string, so when nothing is saved the current partner stays
        // null.
        helper.partner = new Gson().fromJson(helper.settings.getString(PARTNER_KEY, null), Partner.class);

        MIKADO_BOLD_FONT = Typeface.createFromAsset(context.getAssets(), "fonts/mikado_bold.ttf");
        MIKADO_REGULAR_FONT = Typeface.createFromAsset(context.getAssets(), "fonts/mikado_regular.ttf");
        MIKADO_LIGHT_FONT = Typeface.createFromAsset(context.getAssets(), "fonts/mikado_light.ttf");
        AWESOME_FONT = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome.ttf");
    }

    public static float convertDpToPixel(float dp, Context context)
    {
        // densityDpi / 160 is the scale factor: 10 dp on a 480 dpi screen is 10 * 480 / 160 = 30
        // px.
        return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
    }

    public Point getDisplaySize()
    {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * The host's root, the one FWClient.configureHost chose.
     */
    public static String root_url()
    {
        return FWClient.getRootUrl();
    }

    /**
     * A path relative to the current partner's folder on the host becomes its full URL; a full URL
     * stays as it is.
     */
    public static String imageUrlForCurrentPartner(String path)
    {
        if(path == null || path.contains("://"))
            return path;
        return FWClient.getAbsoluteUrl(path);
    }

    /**
     * Keeps the partner in the settings and makes it the current one.
     */
    public static void savePartnerToSettings(Partner partner)
    {
        helper().partner = partner;
        // The shared missions belong to the previous partner, so they are dropped.
        helper().missions.clear();
        // commit writes before returning, so the partner is on disk once this call ends.
        helper().settings.edit().putString(PARTNER_KEY, new Gson().toJson(partner)).commit();
    }

    /**
     * The shared Mission for this id, registered on its first call and marked done when it is.
     */
    public Mission addMission(Mission mission)
    {
        // The first Mission seen for an id becomes the shared one, and later calls with that id
        // return it, so every pin points at one object.
        Mission shared = missions.get(mission.id);
        if(shared == null)
        {
            shared = mission;
            missions.put(mission.id, shared);
        }
        // The done state is read from the settings on every call. An id in the done map sets
        // is_done and the picture path; an absent id clears is_done, which also corrects a shared
        // Mission after a reset.
        String picture = getMissionsDone().get(shared.id);
        shared.is_done = picture != null;
        if(picture != null)
            shared.setPictureLocalPath(picture);
        return shared;
    }

    public void addMissionDone(int missionId, String picturePath)
    {
        // Reads, changes and writes back the whole map. Putting an id that is already done
        // replaces its picture but keeps its first place, as LinkedHashMap does.
        LinkedHashMap<Integer, String> done = getMissionsDone();
        done.put(missionId, picturePath);
        saveMissionsDone(done);
        // Only a Mission already registered through addMission is updated in place; any other one
        // picks up its state on its next addMission.
        Mission shared = missions.get(missionId);
        if(shared != null)
        {
            shared.is_done = true;
            shared.setPictureLocalPath(picturePath);
        }
    }

    /**
     * The current partner's done missions: mission id to picture path, in the order they were done.
     */
    public static LinkedHashMap<Integer, String> getMissionsDone()
    {
        // The key depends on the current partner, so switching partners switches the done map.
        String json = helper().settings.getString(missionsDoneKey(), null);
        // The TypeToken makes Gson rebuild a LinkedHashMap with Integer keys, in the order the
        // JSON holds them.
        LinkedHashMap<Integer, String> done = new Gson().fromJson(json, new TypeToken<LinkedHashMap<Integer, String>>(){}.getType());
        // When nothing is saved, the result is an empty map, never null.
        return done != null ? done : new LinkedHashMap<Integer, String>();
    }

    /**
     * The done Missions of the current partner's maps, with their pictures.
     */
    public ArrayList<Mission> getRealMissionsDone()
    {
        ArrayList<Mission> result = new ArrayList<Mission>();
        // Each level of maps, groups and missions is checked for null; a group without missions,
        // for example, is skipped.
        if(partner == null || partner.maps == null)
            return result;
        for(Map map : partner.maps)
            if(map.groups != null)
                for(Group group : map.groups)
                    if(group.missions != null)
                        for(Mission mission : group.missions)
                        {
                            // Going through addMission registers each mission and refreshes its
                            // state, so the result holds the shared objects, in map, group and
                            // mission order rather than the order they were done.
                            Mission shared = addMission(mission);
                            if(shared.is_done)
                                result.add(shared);
                        }
        return result;
    }

    public static void resetGameProgression()
    {
        // Putting a null value removes the key, so getMissionsDone then returns an empty map.
        helper().saveMissionsDone(null);
        // Shared missions are reset in place so the pins show as undone without being rebuilt;
        // their picture paths are not touched.
        for(Mission mission : helper().missions.values())
            mission.is_done = false;
    }

    public static void resetAllSettings()
    {
        // Removes every key in this settings file, including the saved partner and the done
        // missions of every partner.
        helper().settings.edit().clear().commit();
        helper().partner = null;
        helper().missions.clear();
    }

    private static String missionsDoneKey()
    {
        return MISSIONS_DONE_KEY + (helper().partner != null ? helper().partner.id : 0);
    }

    private void saveMissionsDone(LinkedHashMap<Integer, String> done)
    {
        settings.edit().putString(missionsDoneKey(), done != null ? new Gson().toJson(done) : null).commit();
    }

    //-------------------------------------
    // Bitmaps
    //-------------------------------------

    /**
     * Scales the bitmap down, keeping its ratio, until it fits in maxWidth x maxHeight. A bitmap
     * that fits already is returned as it is.
     */
    public static Bitmap limitBitmap(Bitmap bitmap, int maxWidth, int maxHeight)
    {
        // A null bitmap, or one that already fits, is returned as the same object.
        if(bitmap == null || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight))
            return bitmap;
        // The smaller ratio bounds both sides: a 4000 x 3000 bitmap limited to 1000 x 1000 uses
        // min(0.25, 0.333) = 0.25 and becomes 1000 x 750.
        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // Each side is kept at 1 pixel or more, so a very thin bitmap never gets a zero size.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees)
    {
        if(bitmap == null)
            return null;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // createBitmap fits the output to the rotated bounds, so 90 degrees turns a 400 x 300
        // bitmap into 300 x 400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The overlay drawn over the whole of the base, in a new bitmap of the base's size.
     */
    public static Bitmap mergeTwoBitmaps(Bitmap base, Bitmap overlay)
    {
        // The merged bitmap is always ARGB_8888, whatever the base's own config, so both layers
        // keep their alpha.
        Bitmap merged = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        canvas.drawBitmap(base, 0, 0, null);
        // A null source rect takes the whole overlay, stretched to the base's bounds whatever its
        // own size.
        canvas.drawBitmap(overlay, null, new Rect(0, 0, base.getWidth(), base.getHeight()), null);
        return merged;
    }

    /**
     * A partner image: its local copy as the image loader finds it, else the loader's memory
     * cache, else its disc cache. Null when it was never loaded.
     */
    public static Bitmap lookingForBitmapWithUriInImageLoaderCache(String uri)
    {
        if(uri == null)
            return null;
        FWImageLoader imageLoader = FWImageLoader.getInstance();
        // A non-null answer from bitmapAssetExists is used as it is, before either cache is
        // searched.
        Bitmap local = imageLoader.bitmapAssetExists(uri);
        if(local != null)
            return local;
        // The cache lookups below use the absolute URL, so a relative partner path is turned into
        // one first.
        String url = imageUrlForCurrentPartner(uri);
        // The memory cache may hold the same image at several sizes; the first one found is taken.
        List<Bitmap> bitmaps = MemoryCacheUtil.findCachedBitmapsForImageUri(url, imageLoader.getMemoryCache());
        if(!bitmaps.isEmpty())
            return bitmaps.get(0);
        File file = DiscCacheUtil.findInCache(url, imageLoader.getDiscCache());
        // The disc copy is decoded from its file at full size; no file gives null.
        return file != null ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }
}
