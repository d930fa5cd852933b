package hr.selsano.post.client.ui.login;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import hr.selsano.post.client.AppRun;
import hr.selsano.post.client.ui.workingscreen.WorkingScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import posserver.PosServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private PosServer server;

    @Before
    public void startServer() throws Exception {
        server = new PosServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loginWithPin() throws Exception {
        Activity working = AppRun.loginToWorkingScreen(server.url(), "1111");
        System.out.println("NEXT " + working.getClass() + " " + AppRun.texts(working));
        assertTrue(working instanceof WorkingScreenActivity);
    }
}
