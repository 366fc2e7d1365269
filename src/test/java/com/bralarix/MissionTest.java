/*
 * Walks a mission through its screens, each built by Robolectric from an Intent whose "mission"
 * extra holds the mission as JSON. Missions come from partner 1's first group, so every helper
 * that fetches one also makes partner 1 current. The camera and gallery tests share the static
 * CameraActivity.picture_uri as their output file, then read the mission's done path back through
 * FWHelper.getMissionsDone. settle() advances the looper by one second after each step, so
 * fragment changes, posted work and animations have completed before the assertions run.
 */
package com.bralarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralarix.activities.CongratsActivity;
import com.bralarix.activities.LevelUpActivity;
import com.bralarix.activities.PinActivity;
import com.bralarix.activities.TriviaActivity;
import com.bralarix.activities.camera.CameraActivity;
import com.bralarix.activities.camera.OFCameraFragment;
import com.bralarix.helpers.FWHelper;
import com.bralarix.models.Mission;
import com.bralarix.models.Partner;
import com.bralarix.utils.FWGradientStrokeTextView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** A mission: its card, the camera, the gallery and crop, congrats, level up and trivia */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MissionTest.PictureCamera.class)
public class MissionTest extends Hosted {
    /** The camera device: takes a 1200 x 1600 blue picture, with the flash mode it was set to */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * Static so the test can read it after the capture; every takePicture overwrites it.
         */
        static String flashMode;
        @RealObject
        private Camera realCamera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Read at capture time, so a flash mode chosen after the camera opened is what gets
            // recorded.
            flashMode = realCamera.getParameters().getFlashMode();
            Bitmap picture = Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.BLUE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Real JPEG bytes at quality 90, so the app can decode them as it would a device's
            // picture.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // Only the jpeg callback is called, synchronously inside the app's own takePicture
            // call; shutter and raw are ignored.
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    /**
     * Loads partner 1 afresh on every call, so each mission returned is a new object; an id
     * missing from the first group ends in an AssertionError carrying that id.
     */
    private static Mission mission(int id) throws Exception {
        Partner partner = usePartner(1);
        for (Mission mission : partner.maps.get(0).groups.get(0).missions)
            if (mission.id == id)
                return mission;
        throw new AssertionError(id);
    }

    private static Intent with(Mission mission) {
        // Serialised to a JSON string, so the screen gets its own copy; changes made afterwards
        // don't reach it.
        return new Intent().putExtra("mission", new Gson().toJson(mission));
    }

    private static void settle() {
        // Advances the main looper's clock by one second, running everything due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static CameraActivity camera(Mission mission) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 faces back and camera 1 faces front, so the switch test can watch the opened id
        // go from 0 to 1.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // Flash support is declared so that the flash test has a flash to turn on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, with(mission)).setup().get();
        settle();
        return activity;
    }

    /** The gallery button, and the picture that the gallery answers */
    private static void pick(CameraActivity activity, Uri picture) {
        // The gallery request is taken from the shadow and answered directly, as if the user had
        // picked the picture.
        activity.findViewById(R.id.button_gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // The picked URI comes back as the result's data, the way a gallery answers.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));
        settle();
    }

    /** The first and last columns that a view's drawing inks */
    private static int[] ink(View view) {
        // The view must already be laid out; a zero width or height would make createBitmap throw.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        int[] columns = {-1, -1};
        // Scans the columns left to right; the first pixel that isn't fully transparent marks its
        // column as inked and ends that column's scan.
        for (int x = 0; x < drawn.getWidth(); x++)
            for (int y = 0; y < drawn.getHeight(); y++)
                if (Color.alpha(drawn.getPixel(x, y)) != 0) {
                    // Only the first inked column sets the start, while the end moves with every
                    // inked column, so ink from column 12 to 140 gives {12, 140}.
                    columns[0] = columns[0] < 0 ? x : columns[0];
                    columns[1] = x;
                    break;
                }
        // {-1, -1} means nothing was drawn at all.
        return columns;
    }

    @Test
    public void pinCardShowsTheMissionAndOpensTheCamera() throws Exception {
        Mission lion = mission(11);
        // A long rules text, for the text size check below.
        lion.rules = "Take a picture of the lion from the bridge, then one from the gate, then one from the pool, then one from the shop.";
        ActivityController<PinActivity> card = Robolectric.buildActivity(PinActivity.class, with(lion)).setup();
        PinActivity activity = card.get();
        settle();
        assertEquals("The lion", text(activity, R.id.pin_mission_title_text_view));
        // The title draws whole whatever its gravity
        FWGradientStrokeTextView title = (FWGradientStrokeTextView) activity.findViewById(R.id.pin_mission_title_text_view);
        title.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        int[] centred = ink(title);
        // Centred, the ink must leave a margin on both sides: nothing on column 0 or on the last
        // column.
        assertTrue(centred[0] > 0 && centred[1] < title.getWidth() - 1);
        title.setGravity(Gravity.TOP | Gravity.START);
        // Left aligned, the ink must reach past 90% of the measured text width, so no trailing
        // letters are cut off.
        assertTrue(ink(title)[1] > 0.9 * title.getPaint().measureText("The lion"));
        TextView rules = (TextView) activity.findViewById(R.id.pin_mission_rules_text_view);
        // The rules text must come out smaller than 20 sp at this screen's density.
        assertTrue(rules.getTextSize() < TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, rules.getResources().getDisplayMetrics()));
        // All three images load asynchronously through the image loader.
        await(() -> ((ImageView) activity.findViewById(R.id.pin_background_image_view)).getDrawable() != null
                && ((ImageView) activity.findViewById(R.id.pin_animal_view)).getDrawable() != null
                && ((ImageView) activity.findViewById(R.id.pin_sample_view)).getDrawable() != null);

        activity.findViewById(R.id.pin_button_camera_view).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(11, new Gson().fromJson(camera.getStringExtra("mission"), Mission.class).id);
        // The card finishes itself once it opens the camera.
        assertTrue(activity.isFinishing());

        ActivityController<PinActivity> closed = Robolectric.buildActivity(PinActivity.class, with(lion)).setup();
        PinActivity other = closed.get();
        // Back doesn't finish the card at once; it closes only after posted work has run in
        // settle().
        other.onBackPressed();
        assertFalse(other.isFinishing());
        settle();
        assertTrue(other.isFinishing());
        // Once the cards are closed, no animal wobbles on (their images came from memory at once)
        card.pause().stop().destroy();
        closed.pause().stop().destroy();
        settle();
        // A next task time of zero means the main looper holds no scheduled work, so no animation
        // keeps running after destroy.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void captureKeepsAFramedSquareAndMarksTheMissionDone() throws Exception {
        CameraActivity activity = camera(mission(11));
        // With two cameras declared, the switch button is shown.
        assertEquals(View.VISIBLE, activity.switchCameraButton.getVisibility());
        // The capture frames its picture with frame.png, so the test waits until the image
        // loader's cache holds it.
        await(() -> FWHelper.lookingForBitmapWithUriInImageLoaderCache("frame.png") != null);

        // The flash button sets flash on, which the camera shadow records at capture.
        activity.findViewById(R.id.button_flash).performClick();
        activity.findViewById(R.id.button_capture).performClick();
        settle();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, PictureCamera.flashMode);

        // The 1200 x 1600 capture is saved at picture_uri as a 1024 x 1024 square.
        Bitmap saved = BitmapFactory.decodeFile(CameraActivity.picture_uri.getPath());
        assertEquals(1024, saved.getWidth());
        assertEquals(1024, saved.getHeight());
        // Red near the corner comes from the frame, and blue in the middle comes from the picture.
        assertTrue(Color.red(saved.getPixel(2, 2)) > 200);
        assertTrue(Color.blue(saved.getPixel(512, 512)) > 200);
        // The mission is marked done with a path to a file that exists.
        assertTrue(new File(FWHelper.getMissionsDone().get(11)).isFile());
        assertTrue(activity.isFinishing());
        Intent congrats = shadowOf(activity).getNextStartedActivity();
        assertEquals(CongratsActivity.class.getName(), congrats.getComponent().getClassName());
        // Congrats receives the same picture URI as a string extra.
        assertEquals(CameraActivity.picture_uri.toString(), congrats.getStringExtra("picture_uri"));
    }

    @Test
    public void switchOpensTheOtherCamera() throws Exception {
        CameraActivity activity = camera(mission(11));
        // In the camera's own action bar, under the mission's title
        assertTrue(activity.titleText.isShown());
        // The title ends with the mission's name in upper case.
        assertTrue(activity.titleText.getText().toString().endsWith("THE LION"));
        assertTrue(activity.switchCameraButton.isShown());
        // The back camera, id 0, is opened first.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // The click reopens the camera with the other id.
        activity.switchCameraButton.performClick();
        settle();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void galleryPictureIsRotatedCroppedAndSaved() throws Exception {
        CameraActivity activity = camera(mission(12));
        File picked = new File(Environment.getExternalStorageDirectory(), "picked.png");
        // A 300 x 200 landscape picture, wider than it is tall, serves as the gallery's answer.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(activity, Uri.fromFile(picked));
        // The crop fragment takes over from the camera and names itself in the title.
        assertEquals(activity.getString(R.string.title_crop_fragment), activity.titleText.getText().toString());
        ImageView preview = (ImageView) activity.findViewById(R.id.camera_preview);
        Drawable shown = preview.getDrawable();
        // Rotating replaces the preview's drawable with a new one.
        activity.rotateCameraButton.performClick();
        assertNotSame(shown, preview.getDrawable());

        // A tap on the picture hides the frame from the saved picture
        settle();
        // A short down and up at (50, 50) reads as a tap on the preview.
        long now = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 50, 50, 0));
        settle();
        assertFalse(activity.isFrameActivated);
        // The frame view is hidden along with its flag.
        assertEquals(View.GONE, activity.findViewById(R.id.camera_frame).getVisibility());

        // The preview is square, and the saved picture must match its size.
        assertEquals(preview.getWidth(), preview.getHeight());
        // A picture that can't be written leaves the crop open and the mission to do
        File output = new File(CameraActivity.picture_uri.getPath());
        // A directory at the output path makes the write fail.
        output.delete();
        output.mkdir();
        activity.findViewById(R.id.button_valid).performClick();
        // The failed save keeps the crop open and starts no other screen.
        assertFalse(activity.isFinishing());
        // The gallery's is still the latest screen started
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).peekNextStartedActivity().getAction());
        // No done entry is written for mission 12 while the save fails.
        assertFalse(FWHelper.getMissionsDone().containsKey(12));
        // Removing the directory lets the second attempt succeed.
        output.delete();

        activity.findViewById(R.id.button_valid).performClick();
        Bitmap saved = BitmapFactory.decodeFile(CameraActivity.picture_uri.getPath());
        // What the square view shows, at its size
        assertEquals(preview.getWidth(), saved.getWidth());
        assertEquals(saved.getWidth(), saved.getHeight());
        // The mission keeps a copy of its own: the next picture rewrites picture_uri
        String kept = FWHelper.getMissionsDone().get(12);
        // The done path differs from picture_uri, so a later capture can't overwrite the mission's
        // picture.
        assertNotEquals(CameraActivity.picture_uri.getPath(), kept);
        // The mission's copy has the same size as the saved picture.
        assertEquals(saved.getWidth(), BitmapFactory.decodeFile(kept).getWidth());
        assertEquals(CongratsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backFromCropReturnsToTheCamera() throws Exception {
        CameraActivity activity = camera(mission(12));
        // An unreadable URI is enough here, since only the way back is checked.
        pick(activity, Uri.parse("file:///missing.png"));
        // The action bar's up arrow goes back as the back key does
        ArrayList<View> up = new ArrayList<View>();
        // The up arrow is found by the content description that the action bar gives it.
        activity.getWindow().getDecorView().findViewsWithText(up, "Navigate up", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        up.get(0).performClick();
        settle();
        // Going back from the crop puts the camera fragment under its tag again.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT") instanceof OFCameraFragment);
        // The rotate button belongs to the crop, so it is hidden again.
        assertEquals(View.GONE, activity.rotateCameraButton.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void congratsSharesThenOpensLevelUpAndTrivia() throws Exception {
        Mission lion = mission(11);
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // A 64 x 64 JPEG at picture_uri plays the part of the captured picture.
        try (FileOutputStream out = new FileOutputStream(CameraActivity.picture_uri.getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Marked done first, as the capture would have done before opening congrats.
        FWHelper.helper().addMissionDone(11, CameraActivity.picture_uri.getPath());
        Intent intent = with(lion).putExtra("picture_uri", CameraActivity.picture_uri.toString());
        CongratsActivity activity = Robolectric.buildActivity(CongratsActivity.class, intent).setup().get();
        assertNotNull(((ImageView) activity.findViewById(R.id.congrats_image_view)).getDrawable());
        assertEquals(lion.congrats_message, text(activity, R.id.congrats_text_view));

        activity.findViewById(R.id.congrats_share_button).performClick();
        // The share intent is wrapped in a chooser; the inner one is read from EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream is the picture URI itself.
        assertEquals(CameraActivity.picture_uri, share.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.congrats_close_button).performClick();
        // Closing starts level up for a result first, carrying a level whose JSON contains
        // Explorer.
        Intent levelUp = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LevelUpActivity.class.getName(), levelUp.getComponent().getClassName());
        assertTrue(levelUp.getStringExtra("level").contains("Explorer"));
        // Trivia is started next, with the request code that congrats checks on return.
        ShadowActivity.IntentForResult trivia = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TriviaActivity.class.getName(), trivia.intent.getComponent().getClassName());
        assertEquals(TriviaActivity.TRIVIA_ACTIVITY_REQUEST_CODE, trivia.requestCode);

        // The code that trivia sets on close, 11 for this mission, makes congrats finish.
        shadowOf(activity).receiveResult(trivia.intent, 11, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void levelUpShowsTheLevel() throws Exception {
        Partner partner = usePartner(1);
        FWHelper.helper().addMissionDone(11, "/sdcard/lion.jpg");
        // The partner's second level, passed as JSON.
        Intent intent = new Intent().putExtra("level", new Gson().toJson(partner.levels.get(1)));
        LevelUpActivity activity = Robolectric.buildActivity(LevelUpActivity.class, intent).setup().get();
        assertEquals("Explorer", text(activity, R.id.badge_title_text_view));
        // With one mission done, the count reads in the singular.
        assertEquals("1 challenge done", text(activity, R.id.badge_challenges_count_text_view));
        // The badge image loads asynchronously.
        await(() -> ((ImageView) activity.findViewById(R.id.badge_image_view)).getDrawable() != null);
        activity.findViewById(R.id.badge_close_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void triviaShowsCreditsOnlyWithTextAndUrl() throws Exception {
        // Mission 11 has both a credits text and a URL, so both are shown.
        TriviaActivity lion = Robolectric.buildActivity(TriviaActivity.class, with(mission(11))).setup().get();
        assertEquals("Lion found!", text(lion, R.id.trivia_tip_title_text_view));
        assertEquals("Picture:", text(lion, R.id.trivia_credits_text_view));
        assertEquals(View.VISIBLE, lion.findViewById(R.id.trivia_credits_url_text_view).getVisibility());
        lion.findViewById(R.id.trivia_close_button).performClick();
        // Closing returns result code 11 for this mission.
        assertEquals(11, shadowOf(lion).getResultCode());
        assertTrue(lion.isFinishing());

        TriviaActivity tiger = Robolectric.buildActivity(TriviaActivity.class, with(mission(12))).setup().get();
        // Mission 12 lacks them, so the credits line is gone.
        assertEquals(View.GONE, tiger.findViewById(R.id.trivia_credits_text_view).getVisibility());
        // A touch anywhere on the screen closes trivia with a cancelled result.
        tiger.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tiger).getResultCode());
        assertTrue(tiger.isFinishing());
    }
}
