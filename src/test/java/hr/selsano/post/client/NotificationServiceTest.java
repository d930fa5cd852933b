package hr.selsano.post.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TableLayout;

import hr.selsano.post.client.ui.guestsorder.GuestOrdersActivity;
import hr.selsano.post.client.ui.guestsorder.GuestOrdersTest;
import hr.selsano.post.client.ui.login.LoginTest;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import posserver.PosServer;

/** Waiter calls and guest orders published on the MQTT broker (Debian's mosquitto) become notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private Process broker;
    private String brokerUrl;
    private PosServer server;

    @Before
    public void start() throws Exception {
        // Port 0 makes the OS pick a free port, which is read and then released for the broker to
        // bind.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        broker = new ProcessBuilder("/usr/sbin/mosquitto", "-p", String.valueOf(port)).inheritIO().start();
        brokerUrl = "tcp://127.0.0.1:" + port;
        // Polls for up to 10 seconds until the broker accepts TCP connections, since it starts
        // listening some time after the process starts.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (java.io.IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
        // The broker URL is put into the seed data as notificationServiceUrl, the value later
        // expected in the service intent's url extra.
        server = AppRun.serverWith(data -> data.getAsJsonObject("posParameters").addProperty("notificationServiceUrl", brokerUrl));
    }

    @After
    public void stop() {
        // The server is stopped before the broker process is destroyed.
        server.stop();
        broker.destroy();
    }

    private void publish(String topic, String payload) throws Exception {
        // A fresh client is used for each message, with in-memory persistence so nothing is
        // written to disk. QoS 1 without retain means a message is delivered only to subscribers
        // already connected.
        MqttClient guest = new MqttClient(brokerUrl, "test_publisher", new MemoryPersistence());
        guest.connect();
        guest.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
        guest.disconnect();
        guest.close();
    }

    @Test
    public void callsAndGuestOrdersBecomeNotifications() throws Exception {
        // The first login ends on the working screen with no service started, as the next
        // assertion checks.
        Activity working = AppRun.loginToWorkingScreen(server.url(), "1111");
        // The printer chosen after login opens the working screen without connecting.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        // Logging out and in again is what starts the notification service, and its intent carries
        // the broker URL.
        working = LoginTest.logoutAndLogin(working, "1111");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(brokerUrl, started.getSerializableExtra("url"));
        // Robolectric records started services without running them, so the service is built from
        // that intent and given one start command with flags 0 and start id 1.
        ServiceController<NotificationService> service =
                Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        // The service connects in the background, so the looper is pumped until it reports a
        // connection.
        AppRun.await(NotificationService::isNotificationServiceConnected);

        NotificationManager manager = (NotificationManager) working.getSystemService(Context.NOTIFICATION_SERVICE);
        // Four messages: a call for another waiter, a payload without the number#text form, a call
        // for this waiter with 7, and a guest order with 8.
        publish("pozivKonobaraKasa1Konobar2", "5#Drugi konobar");
        publish("pozivKonobaraKasa1Konobar1", "bez oznake");
        publish("pozivKonobaraKasa1Konobar1", "7#Stol 4 zove");
        publish("narudzba1", "8#Nova narudžba gosta");
        AppRun.await(() -> shadowOf(manager).getAllNotifications().size() >= 2);
        // The number before # becomes the notification id, the text after it the content, and the
        // topic the title.
        Notification call = shadowOf(manager).getNotification(7);
        assertEquals("Stol 4 zove", shadowOf(call).getContentText().toString());
        assertEquals("pozivKonobaraKasa1Konobar1", shadowOf(call).getContentTitle().toString());
        Notification guestOrder = shadowOf(manager).getNotification(8);
        assertEquals(GuestOrdersActivity.class.getName(),
                shadowOf(guestOrder.contentIntent).getSavedIntent().getComponent().getClassName());
        // Exactly two shows that the other waiter's call and the unmarked payload made no
        // notification.
        assertEquals(2, shadowOf(manager).getAllNotifications().size());

        // A guest order from the notification: tapped, it opens the guest orders, and one becomes an order.
        guestOrder.contentIntent.send();
        // Sending the pending intent records a started activity, which next builds.
        Activity guestOrders = AppRun.next();
        TableLayout table = guestOrders.findViewById(R.id.order_union_table);
        // Rows load from the server in the background. The test waits for four, then clicks the
        // one at index 1.
        AppRun.await(() -> table.getChildCount() == 4);
        table.getChildAt(1).performClick();
        AppRun.pressLabel("OK");
        // The order opened from that row must carry guest order id 9001.
        assertEquals(9001L, (long) GuestOrdersTest.openedOrder().getGuestOrderId());

        // The working screen shown again (same intent) does not start the connected service twice.
        Robolectric.buildActivity(working.getClass(), working.getIntent()).setup();
        // No service intent was recorded when the working screen was rebuilt.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        working.findViewById(R.id.logout_button).performClick();
        // Logout asks for the notification service to stop.
        assertEquals(NotificationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // The built service is destroyed by hand because Robolectric does not act on the stop
        // request. After that it reports no connection and its notifications are gone.
        service.destroy();
        assertFalse(NotificationService.isNotificationServiceConnected());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
