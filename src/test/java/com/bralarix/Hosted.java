package com.bralarix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralarix.helpers.FWHelper;
import com.bralarix.models.Partner;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubs.host.PartnersHost;

/**
 * Runs the partners' host stand-in on the port that debug_api.txt names, once for the whole run,
 * and waits for the app's callbacks on the main looper.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class Hosted {
    /**
     * Static and never stopped, so it outlives each test class, and what it records keeps building
     * up over the run.
     */
    protected static PartnersHost host;

    @BeforeClass
    public static void startHost() throws Exception {
        // The null check keeps a later test class's @BeforeClass from binding the same port a
        // second time.
        if (host == null) {
            host = new PartnersHost(new File(System.getProperty("host.data")), PartnersHost.PORT);
            host.start();
        }
    }

    /** Makes the sample partner current, as the prefetch does */
    public static Partner usePartner(int id) throws Exception {
        // Reads host.data/<id>/data.json; a missing property or file makes this throw.
        File data = new File(System.getProperty("host.data"), id + "/data.json");
        Partner partner = new Gson().fromJson(new String(Files.readAllBytes(data.toPath()), "UTF-8"), Partner.class);
        // Saving it is what makes FWHelper treat this partner as current.
        FWHelper.savePartnerToSettings(partner);
        return partner;
    }

    /** Runs the main looper until the condition holds; fails after a minute */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (true) {
            // Idling runs everything posted so far, so a callback posted from a network thread is
            // delivered on the next pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > deadline)
                fail("timed out");
            // The 20 ms sleep gives background threads time to make progress between idles.
            Thread.sleep(20);
        }
    }
}
