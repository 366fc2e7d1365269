/*
 * Exercises the profile screen, its settings dialog, the map's popover and the web view under
 * Robolectric. Each test records missions through FWHelper.helper().addMissionDone, using a JPEG
 * that picture() writes, before building the activity that must show them, and profile() builds a
 * ProfileActivity and then drains the main looper so posted work has run. The settings test
 * depends on its order: links first, then reset progression while a mission exists, then reset all
 * data, which clears the partner and restarts at the list.
 */
package com.bralarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralarix.activities.LevelUpActivity;
import com.bralarix.activities.PartnerActivity;
import com.bralarix.activities.PartnersListActivity;
import com.bralarix.activities.ProfileActivity;
import com.bralarix.activities.TriviaActivity;
import com.bralarix.activities.WebViewActivity;
import com.bralarix.helpers.FWHelper;
import com.bralarix.views.FWSettingsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The profile, its settings, the map's notification and the web view */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends Hosted {
    /**
     * Writes a blank 40x40 JPEG at quality 90 to external storage and returns its path, so a done
     * mission has a real picture to show.
     */
    private static String picture(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    private static ProfileActivity profile() {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void profileShowsDoneMissionsAndTheirLevel() throws Exception {
        usePartner(1);
        // Two done missions of partner 1, 11 and 21, give the count "2 challenges done" and the
        // level Ranger checked below.
        FWHelper.helper().addMissionDone(11, picture("lion.jpg"));
        FWHelper.helper().addMissionDone(21, picture("parrot.jpg"));
        ProfileActivity activity = profile();
        assertEquals("2 challenges done", ((TextView) activity.findViewById(R.id.profile_challenges_done_text_view)).getText().toString());
        assertEquals("Ranger", ((TextView) activity.findViewById(R.id.profile_header_badge_title_text_view)).getText().toString());
        activity.findViewById(R.id.profile_header_badge_image_view).performClick();
        Intent levelUp = shadowOf(activity).getNextStartedActivity();
        assertEquals(LevelUpActivity.class.getName(), levelUp.getComponent().getClassName());
        assertTrue(levelUp.getStringExtra("level").contains("Ranger"));

        ListView list = activity.getListView();
        assertEquals(2, list.getCount());
        // getView with no view to recycle inflates row 1 afresh; its thumb_2 slot is the parrot of
        // mission 21, as the trivia extra shows.
        View row = list.getAdapter().getView(1, null, list);
        View parrot = row.findViewById(R.id.thumb_2);
        // Thumbnails load asynchronously, so the drawable is awaited before the bulb and the click
        // are checked.
        await(() -> ((ImageView) parrot.findViewById(R.id.square_image_view)).getDrawable() != null);
        assertEquals(View.VISIBLE, parrot.findViewById(R.id.bulb_image_view).getVisibility());
        parrot.performClick();
        Intent trivia = shadowOf(activity).getNextStartedActivity();
        assertEquals(TriviaActivity.class.getName(), trivia.getComponent().getClassName());
        assertTrue(trivia.getStringExtra("mission").contains("The parrot"));

        activity.findViewById(R.id.profile_header_close_button).performClick();
        // The looper is run 300 ms ahead so that delayed work from the close tap runs before
        // isFinishing is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsResetProgressionThenAllData() throws Exception {
        usePartner(1);
        FWHelper.helper().addMissionDone(11, picture("lion.jpg"));
        ProfileActivity activity = profile();
        activity.findViewById(R.id.profile_header_settings_button).performClick();
        // The settings button shows an FWSettingsDialog whose buttons start activities through the
        // profile activity, so that activity's shadow records them.
        FWSettingsDialog dialog = (FWSettingsDialog) ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.settings_terms_and_conditions_button).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/1/terms.html", terms.getStringExtra("url"));

        dialog.findViewById(R.id.settings_contact_us_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Contact us starts a chooser, so the send intent is the chooser's EXTRA_INTENT, not the
        // started intent itself.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // With activity checks on, starting an intent that no installed activity answers throws,
        // and the dialog then shows the no-email-client toast; checks go off again so later starts
        // are not refused.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        dialog.findViewById(R.id.settings_contact_us_button).performClick();
        assertEquals("There are no email client installed.", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        dialog.findViewById(R.id.settings_reset_game_progression_button).performClick();
        assertEquals(0, FWHelper.getMissionsDone().size());
        // A new ProfileActivity built after the reset finds no done missions and shows the
        // placeholder.
        assertEquals(View.VISIBLE, profile().findViewById(R.id.profile_header_placeholder_text_view).getVisibility());

        activity.findViewById(R.id.profile_header_settings_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.settings_reset_all_data_button).performClick();
        assertNull(FWHelper.helper().partner);
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(PartnersListActivity.class.getName(), start.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing list in the task, so the
        // app starts over from the list.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void mapNotifiesANewlyDoneMission() throws Exception {
        usePartner(1);
        ActivityController<PartnerActivity> map = Robolectric.buildActivity(PartnerActivity.class).setup();
        // Pausing before the mission is added makes it new when resume runs, which is when the
        // popover appears.
        map.pause();
        FWHelper.helper().addMissionDone(11, picture("lion.jpg"));
        map.resume();
        PopupWindow popover = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popover.isShowing());
        assertEquals("1 challenge done", ((TextView) popover.getContentView().findViewById(R.id.text_view)).getText().toString());
        await(() -> ((ImageView) popover.getContentView().findViewById(R.id.background_image_view)).getDrawable() != null);
        // At its layout's size, the map beside it
        float density = map.get().getResources().getDisplayMetrics().density;
        // The 80 by 240 dp size is turned into pixels and rounded; at density 1.5 the popover is
        // 120 px high and 360 px wide.
        assertEquals(Math.round(80 * density), popover.getContentView().getRootView().getHeight());
        assertEquals(Math.round(240 * density), popover.getContentView().getRootView().getWidth());
    }

    @Test
    public void webViewLoadsItsUrl() {
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1:8765/1/terms.html");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        // The shadow records what was passed to loadUrl, showing that the url extra reached the
        // web view unchanged.
        assertEquals("http://127.0.0.1:8765/1/terms.html", shadowOf(webView).getLastLoadedUrl());
    }
}
