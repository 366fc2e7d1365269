/*
 * The README's start: runs the partners' host stand-in, has Robolectric launch the app's start
 * screen, waits until the partner list has loaded, prints the texts it shows and saves a picture
 * of it as target/start.png.
 */
package com.bralarix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralarix.activities.PartnersListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class Start extends Hosted {
    @Test
    public void start() throws Exception {
        // setup() runs create, start, resume and a first layout, so the list view exists before
        // the wait below.
        final PartnersListActivity activity = Robolectric.buildActivity(PartnersListActivity.class).setup().get();
        // The list fills only once the host's answer is delivered on the main looper, which await
        // keeps idling.
        await(() -> activity.getListView().getCount() > 0);
        // The rows' images come from the host too
        long until = System.currentTimeMillis() + 2000;
        // await is used here rather than a plain sleep, so the main looper keeps delivering image
        // callbacks during the two seconds.
        await(() -> System.currentTimeMillis() > until);

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getTitle());
        printTexts(root);
        // Sized from the decor view, which has been laid out by now; a zero width or height would
        // make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/start.png");
    }

    private static void printTexts(View view) {
        // Hidden and empty texts are skipped, so only what the screen really shows is printed.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
