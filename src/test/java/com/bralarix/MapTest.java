/*
 * Drives the partner map screen under Robolectric. open() loads a sample partner, builds
 * PartnerActivity and keeps its controller and FWTileView in fields that the tests then use. Pins
 * are found by walking the tile view's direct children by class, and taps are synthesised at a
 * pin's centre in screen coordinates. After each change of scale, location or lifecycle, settle()
 * advances the main looper's clock so that posted and delayed work has finished before pins are
 * counted.
 */
package com.bralarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.bralarix.activities.PartnerActivity;
import com.bralarix.activities.PinActivity;
import com.bralarix.activities.ProfileActivity;
import com.bralarix.activities.TriviaActivity;
import com.bralarix.helpers.FWHelper;
import com.bralarix.views.FWGPSDialog;
import com.bralarix.views.FWPinGPSView;
import com.bralarix.views.FWPinGroupView;
import com.bralarix.views.FWPinMissionView;
import com.bralarix.views.FWPinPoiView;
import com.bralarix.views.FWTileView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The map screen of the current partner */
@RunWith(RobolectricTestRunner.class)
public class MapTest extends Hosted {
    /**
     * Set by open(); tests that pause or resume the screen need it, so each test opens the screen
     * first.
     */
    private ActivityController<PartnerActivity> controller;
    /**
     * Taken from the activity's layout; pins() and tap() read its children and its scroll.
     */
    private FWTileView tileView;

    private PartnerActivity open(int partnerId) throws Exception {
        usePartner(partnerId);
        // setup() runs the whole start of the lifecycle, so the map and its pins are built before
        // settle.
        controller = Robolectric.buildActivity(PartnerActivity.class).setup();
        tileView = (FWTileView) controller.get().findViewById(R.id.tileView);
        settle();
        return controller.get();
    }

    /** Lets the delayed posts, the reported zooms and the layout pass run */
    private static void settle() {
        // idleFor moves the looper's clock two seconds ahead, so delayed posts run without any
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private <T extends View> List<T> pins(Class<T> type) {
        List<T> pins = new ArrayList<T>();
        // Only direct children are checked, so a pin has to be added straight to the tile view to
        // be counted.
        for (int i = 0; i < tileView.getChildCount(); i++)
            if (type.isInstance(tileView.getChildAt(i)))
                pins.add(type.cast(tileView.getChildAt(i)));
        return pins;
    }

    /** A finger down and up on the pin, through the map view */
    private void tap(View pin) {
        // The pin's centre in the map's content, minus the current scroll, gives the point on
        // screen where the touch lands.
        float x = pin.getLeft() + pin.getWidth() / 2f - tileView.getScrollX();
        float y = pin.getTop() + pin.getHeight() / 2f - tileView.getScrollY();
        long now = SystemClock.uptimeMillis();
        // The same x and y with a 50 ms gap between down and up reads as a tap rather than a drag.
        tileView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        tileView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void titleAndScoreShowThePartner() throws Exception {
        usePartner(1);
        // Done before open() so that the score is built with one mission already done.
        FWHelper.helper().addMissionDone(11, "/sdcard/lion.jpg");
        PartnerActivity activity = open(1);
        // The title background image loads asynchronously, so the test waits for it before reading
        // the score.
        await(() -> ((ImageView) activity.findViewById(R.id.map_title_background_image_view)).getDrawable() != null);
        View score = activity.findViewById(R.id.score_layout);
        // The switcher is the score layout's second child.
        TextSwitcher switcher = (TextSwitcher) ((android.view.ViewGroup) score).getChildAt(1);
        // Robolectric's switcher keeps the second text in its hidden child: the text is read there
        assertEquals("1", ((TextView) switcher.getChildAt(1)).getText().toString());

        // A click on the score row opens the profile screen.
        score.performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mapDrawsTilesAndSwapsPinsWithZoom() throws Exception {
        // The tiles that the prefetch copies for the sample zoo
        File tiles = new File(Environment.getExternalStorageDirectory(), "BralaRix/assets_cache/1/map_1");
        // Files.copy throws if a target file already exists, so the folder is expected to start
        // empty.
        tiles.mkdirs();
        for (File tile : new File("stubs/assets/1/map_1").listFiles())
            Files.copy(tile.toPath(), new File(tiles, tile.getName()).toPath());
        open(1);
        // Below the zoom threshold the map shows one pin per group and no mission pins.
        assertEquals(2, pins(FWPinGroupView.class).size());
        assertEquals(0, pins(FWPinMissionView.class).size());
        Bitmap drawn = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        tileView.draw(new Canvas(drawn));
        // A pixel near the top right corner must have the colour of the copied tiles, which proves
        // the tiles were decoded from storage and drawn.
        assertEquals(0xFF64B464, drawn.getPixel(250, 5));

        // At the threshold, the group pins give way to their three missions and one point of
        // interest.
        tileView.setScale(tileView.zoomThreshold);
        settle();
        assertEquals(0, pins(FWPinGroupView.class).size());
        assertEquals(3, pins(FWPinMissionView.class).size());
        assertEquals(1, pins(FWPinPoiView.class).size());

        // Back below the threshold, the two group pins return.
        tileView.setScale(0.25);
        settle();
        assertEquals(2, pins(FWPinGroupView.class).size());
    }

    @Test
    public void tapsOnPinsZoomWobbleAndOpenMissions() throws Exception {
        PartnerActivity activity = open(1);
        // Tapping a group pin zooms the map to the threshold, which brings out that group's
        // missions.
        tap(pins(FWPinGroupView.class).get(0));
        settle();
        assertEquals(tileView.zoomThreshold, tileView.getScale(), 0.001);
        assertEquals(3, pins(FWPinMissionView.class).size());

        FWPinPoiView poi = pins(FWPinPoiView.class).get(0);
        tap(poi);
        // A tapped point of interest gets an animation rather than opening a screen.
        assertNotNull(poi.getAnimation());

        FWPinMissionView lion = pins(FWPinMissionView.class).get(0);
        tap(lion);
        // A mission that isn't done opens its card.
        assertEquals(PinActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back from the camera with the mission done
        FWHelper.helper().addMissionDone(lion.getMission().id, "/sdcard/lion.jpg");
        // The pause and resume cycle lets the screen pick up the mission marked done above; the
        // scale is then set to the threshold again so mission pins show.
        controller.pause().resume();
        settle();
        tileView.setScale(tileView.zoomThreshold);
        settle();
        tap(pins(FWPinMissionView.class).get(0));
        // A done mission opens its trivia instead of its card.
        assertEquals(TriviaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void filtersButtonPicksTheGroup() throws Exception {
        PartnerActivity activity = open(2);
        // Partner 2 has groups to filter, so the button shows the first group's name, and only
        // that group's two missions are pinned.
        assertEquals(View.VISIBLE, activity.filtersButton.getVisibility());
        assertEquals("Big cats", activity.filtersButton.getText().toString());
        assertEquals(2, pins(FWPinMissionView.class).size());

        activity.filtersButton.performClick();
        // The latest popup menu is the one that the click just showed.
        ShadowPopupMenu menu = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        assertEquals(2, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());
        // Picking the second item switches the filter to Birds, which leaves one mission pin.
        menu.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(1));
        settle();
        assertEquals("Birds", activity.filtersButton.getText().toString());
        assertEquals(1, pins(FWPinMissionView.class).size());
        assertEquals("The parrot", pins(FWPinMissionView.class).get(0).getMission().name);
    }

    @Test
    public void gpsButtonShowsTheUsersPosition() throws Exception {
        PartnerActivity activity = open(1);
        View gpsButton = activity.findViewById(R.id.gps_button_layout);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the button asks for it through FWGPSDialog rather than tracking the user.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        gpsButton.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FWGPSDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.gps_dialog_go_to_settings_button).performClick();
        // The dialog's settings button opens the system location settings.
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        ShadowDialog.getLatestDialog().findViewById(R.id.gps_dialog_close_button).performClick();
        // The close button dismisses the dialog.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS on, the click starts tracking; the first simulated fix adds one GPS pin.
        gpsButton.performClick();
        shadowOf(locationManager).simulateLocation(location(48.855, 2.34));
        settle();
        FWPinGPSView gps = pins(FWPinGPSView.class).get(0);
        int left = gps.getLeft();
        // A fix 0.005 degrees further east moves the same pin to the right instead of adding a
        // second one.
        shadowOf(locationManager).simulateLocation(location(48.855, 2.345));
        settle();
        assertEquals(1, pins(FWPinGPSView.class).size());
        assertTrue(gps.getLeft() > left);

        // Pausing the screen removes the GPS pin.
        controller.pause();
        assertEquals(0, pins(FWPinGPSView.class).size());
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Time and elapsed realtime are stamped with the current clocks, so the fix is as fresh as
        // the test can make it.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }
}

