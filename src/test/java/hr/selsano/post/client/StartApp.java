package hr.selsano.post.client;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import posserver.PosServer;

/**
 * The README's start command: starts the POS server stand-in, stores its address as the POS address,
 * launches the launcher activity, prints the texts it shows and saves the screen as
 * target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before the launch, so its URL can be stored as the POS address.
        PosServer server = new PosServer().start();
        try {
            Activity start = AppRun.launch();
            AppRun.storePos(start, "1", server.url());
            System.out.println("POS server stand-in: " + server.url());
            System.out.println("Screen " + start.getClass().getSimpleName() + ": " + AppRun.texts(start));
            File png = AppRun.screenshot(start.getWindow().getDecorView(), "start");
            System.out.println("Saved " + png.getAbsolutePath());
            // The only check is that a non-empty PNG was written.
            assertTrue(png.length() > 0);
        } finally {
            server.stop();
        }
    }
}
