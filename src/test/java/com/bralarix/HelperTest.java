/*
 * Checks FWHelper's static bitmap routines on real bitmaps, using the native graphics mode that
 * Hosted turns on, and the mission registry that FWHelper.helper() keeps for the current partner.
 */
package com.bralarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bralarix.helpers.FWHelper;
import com.bralarix.models.Mission;
import com.bralarix.models.Partner;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FWHelper's rules: the bitmap helpers and the shared, done missions */
@RunWith(RobolectricTestRunner.class)
public class HelperTest extends Hosted {
    @Test
    public void bitmapHelpersKeepRatioTurnAndOverlay() {
        Bitmap small = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        // Already within 100 x 100, so the same instance comes back rather than a scaled copy.
        assertSame(small, FWHelper.limitBitmap(small, 100, 100));
        // 400 x 200 scales by its larger side: 100 / 400 = 0.25, giving 100 x 50.
        Bitmap limited = FWHelper.limitBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), 100, 100);
        assertEquals(100, limited.getWidth());
        assertEquals(50, limited.getHeight());

        // A 90 degree turn swaps the sides, from 80 x 40 to 40 x 80.
        Bitmap turned = FWHelper.rotateBitmap(small, 90);
        assertEquals(40, turned.getWidth());
        assertEquals(80, turned.getHeight());

        small.eraseColor(Color.BLUE);
        Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        frame.setPixel(0, 0, Color.RED);
        // The result keeps the picture's width of 80; the frame's red corner shows at (1, 1), and
        // the picture's blue shows at (60, 30), where the frame is transparent.
        Bitmap merged = FWHelper.mergeTwoBitmaps(small, frame);
        assertEquals(80, merged.getWidth());
        assertEquals(Color.RED, merged.getPixel(1, 1));
        assertEquals(Color.BLUE, merged.getPixel(60, 30));
    }

    @Test
    public void missionsAreSharedAndDonePerPartner() throws Exception {
        Partner zoo = usePartner(1);
        Mission lion = zoo.maps.get(0).groups.get(0).missions.get(0);
        Mission shared = FWHelper.helper().addMission(lion);
        // A copy with the same id, made by a Gson round trip, maps back to the instance that was
        // added first.
        assertSame(shared, FWHelper.helper().addMission(new Gson().fromJson(new Gson().toJson(lion), Mission.class)));
        assertFalse(shared.is_done);

        FWHelper.helper().addMissionDone(lion.id, "/sdcard/lion.jpg");
        assertTrue(shared.is_done);
        assertEquals("file:///sdcard/lion.jpg", FWHelper.helper().getRealMissionsDone().get(0).picture_local_path);

        usePartner(2);
        // Done missions are kept per partner: partner 2 sees none, and partner 1 still has its one
        // on return.
        assertEquals(0, FWHelper.getMissionsDone().size());
        usePartner(1);
        assertEquals(1, FWHelper.getMissionsDone().size());
    }
}
