/*
 * Runs an Android background service that keeps an MQTT subscription open to a broker and turns
 * incoming messages into system notifications. onStartCommand reads the broker URL, client id,
 * kasa and konobar from the start intent, builds the client and its options, then hands connecting
 * to a background thread that retries every 3 seconds until it connects and subscribes to three
 * topics built from kasa and konobar. Each message is split on '#' into a notification id and text
 * and sent to one of three channels according to its topic. A lost connection starts the retry
 * loop again, and onDestroy sets a flag that stops that loop before unsubscribing and
 * disconnecting.
 */
package hr.selsano.post.client;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import hr.selsano.post.client.ui.guestsorder.GuestOrdersActivity;
import hr.selsano.post.client.ui.workingscreen.WorkingScreenActivity;

import java.util.Arrays;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationService extends Service {

    private final Logger logger = LoggerFactory.getLogger(this.getClass().toString());
    /**
     * Static so other code can read it through isNotificationServiceConnected without binding. It
     * is set true only after a successful subscribe, and false on connection loss or destroy.
     */
    private static boolean notificationServiceConnected;
    private NotificationManagerCompat nManager;
    private MqttClient mqttClient;
    private MqttConnectOptions mqttConnectOptions;
    private String[] topicList;
    /**
     * volatile because onDestroy and initNotifications write it, while the reconnect thread and
     * the MQTT callback thread read it. While it is true, both stop reconnecting.
     */
    private volatile boolean customDestroy;
    private String kasa;
    private String konobar;

    final String CHANNEL_POZIV_KONOBARA_SPECIFIC_ID = "POZIV KONOBARA SPECIFIC";
    final String CHANNEL_POZIV_KONOBARA_BROADCAST_ID  = "POZIV KONOBARA";
    final String CHANNEL_GUEST_ORDER_ID = "NARUDZBA GOSTA";
    final String CHANNEL_NOTIFICATION_SERVICE_FAILED_ID = "SERVICE_FAILED";
    /**
     * Counts failed connect attempts. It is compared with NUMBER_OF_ATTEMPTS to decide when a
     * client timeout raises the failure notification instead of retrying.
     */
    private int numberOfAttempts = 0;
    final Integer NUMBER_OF_ATTEMPTS = 2;
    /**
     * Cleared when the MqttClient cannot be constructed. Nothing sets it back to true, so later
     * starts of this instance skip connecting.
     */
    private boolean preconditionsSuccess = true;

    public static boolean isNotificationServiceConnected() {
        return notificationServiceConnected;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // An MqttException here is only printed, and the service still returns its restart
            // mode.
            initNotifications(intent);
        } catch (MqttException e) {
            e.printStackTrace();
        }
        // START_REDELIVER_INTENT lets the system restart the service after it is killed and
        // delivers the last intent again, which initNotifications reads.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy()  {
        try {
            // Set first so the connectionLost callback caused by the forced disconnect below does
            // not start a new reconnect loop, and so a running reconnect thread leaves its loop.
            customDestroy = true;
            notificationServiceConnected = false;
            nManager.cancelAll();
            // The topic list is rebuilt from the stored kasa and konobar, which gives the same
            // three names that were subscribed.
            mqttClient.unsubscribe(getTopicList(kasa, konobar));
            mqttClient.disconnectForcibly();
            logger.info("Notification service stopped ------");
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    private void initNotifications(Intent intent) throws MqttException {
        logger.info("Notification service starting ------");
        String serverURI = (String)intent.getSerializableExtra("url");
        logger.info("NotificationService address: -----<" + serverURI);
        // Channels are created before any notification can be posted, because on Android 8 and
        // later a notification whose channel does not exist is not shown.
        createNotificationManager();
        nManager = getNotificationManagerCompat(this);
        kasa = (String)intent.getSerializableExtra("kasa");
        konobar = (String)intent.getSerializableExtra("konobar");
        topicList = getTopicList(kasa, konobar);
        // The broker client id is the androidId extra with a prefix added in
        // initNotificationClient. If construction fails, this returns null and
        // preconditionsSuccess becomes false.
        mqttClient = createMqttClient((String)intent.getSerializableExtra("androidId"), serverURI, this);
        mqttConnectOptions = getMqttConnectOptions();
        // Cleared before connecting because the reconnect loop and the connectionLost callback
        // both stop while it is true.
        customDestroy = false;
        if (preconditionsSuccess) {
            startConnecting(this);
        }
        logger.info("Notification service started ----");
    }

    private MqttClient createMqttClient(String clientId, String serverURI, Context context) throws MqttException {
        MqttClient client = initNotificationClient(clientId, serverURI);
        if (client != null) {
            client.setCallback(getCallback(context));
            // Blocking client calls such as connect and subscribe wait at most 1000 ms for
            // completion. A call that runs out of time throws a timeout that
            // startNotificationService handles.
            client.setTimeToWait(1000);
        }
        return client;
    }

    private MqttCallback getCallback(Context context) {
        return new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                // Skipped while the service is being destroyed, so the forced disconnect in
                // onDestroy does not trigger a reconnect.
                if (!customDestroy) {
                    connectionLosthandler(context);
                }
            }
            @Override
            public void messageArrived(final String topic, final MqttMessage message) throws Exception {
                messageArrivedHandler(topic, message, context);
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                System.out.println("delivery complete ------------");
            }
        };
    }

    private void connectionLosthandler(Context context) {
        System.out.println("------ connection lost");
        notificationServiceConnected = false;
        // Setting the counter to the limit shortens the retries. From a fresh start, four
        // timed-out attempts are needed: the counter goes 0, 1, 2, 3 and only 3 exceeds 2. After a
        // connection loss it goes 2, then 3, so the second timed-out attempt already posts the
        // failure notification.
        numberOfAttempts = NUMBER_OF_ATTEMPTS;
        startConnecting(context);
    }

    private void messageArrivedHandler(String topic, MqttMessage message, Context context) {
        logger.info("------ message arrived "+topic);
        if (message == null) {
            return;
        }
        // The payload format is '<id>#<text>'. For example, '17#Table 4' posts notification 17
        // with the text 'Table 4'. Any parts after the second '#' are ignored, and posting again
        // with the same id replaces the earlier notification.
        String[] tmpMsg = message.toString().split("#");
        if (tmpMsg.length < 2) {
            return;
        }
        // The first part must parse as an int, and it becomes the notification id.
        Integer notificationID = Integer.valueOf(tmpMsg[0]);
        Notification n = getNotification(topic, tmpMsg[1], context, kasa, konobar);
        nManager.notify(notificationID, n);
    }

    private MqttClient initNotificationClient(String clientId, String serverURI){
        try {
            // MemoryPersistence keeps in-flight message state only in memory. The broker sees the
            // fixed prefix joined to androidId as this client's id.
            return new MqttClient(serverURI, "client_post_" + clientId, new MemoryPersistence());
        } catch (MqttException e) {
            preconditionsSuccess = false;
            e.printStackTrace();
        }
        return null;
    }

    private MqttConnectOptions getMqttConnectOptions(){
        MqttConnectOptions setupMqttConnectOptions = new MqttConnectOptions();
        // The keep-alive is in seconds, so 1000 is about 16.7 minutes between pings. The connect
        // timeout is 5 seconds. A clean session drops broker-side subscriptions, which is why
        // afterConnectTasks subscribes again after every connect.
        setupMqttConnectOptions.setKeepAliveInterval(1000);
        setupMqttConnectOptions.setCleanSession(true);
        setupMqttConnectOptions.setConnectionTimeout(5);
        return setupMqttConnectOptions;
    }

    private void startConnecting(Context context) {
        final Runnable reconnector = new Runnable() {
            @Override
            public void run() {
                // Loops until startNotificationService returns true or the service is destroyed,
                // sleeping 3 s between attempts on a dedicated thread so the service's main thread
                // never blocks on the broker.
                while (!customDestroy && !Thread.currentThread().isInterrupted()
                        && !startNotificationService(context)) {
                    failedConnectHandler();
                }
                Thread.currentThread().interrupt();
            }
        };
        // Each call starts a new thread that runs the loop above.
        Thread reconnectThread = new Thread(reconnector, "ReconnectingNotificationService");
        reconnectThread.start();
    }

    private void failedConnectHandler() {
        try {
            increaseNumberOfAttempts();
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that sleep cleared, so the loop condition sees it and
            // the reconnect thread ends.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
    }


    /**
     * The increment and the reset below are synchronized on the service so that they do not
     * interleave.
     */
    private synchronized void increaseNumberOfAttempts() {
        numberOfAttempts++;
    }


    /**
     * Returns true to end the reconnect loop and false to try again after the pause.
     */
    private Boolean startNotificationService(Context context)  {
        try {
            createNotificationClient();
            afterConnectTasks();
        } catch (MqttException e) {
            // A connect already in progress means another attempt is running, so this one retries.
            // An already-connected client counts as success.
            if (e.getReasonCode() == MqttException.REASON_CODE_CONNECT_IN_PROGRESS) {
                return false;
            } else if (e.getReasonCode() == MqttException.REASON_CODE_CLIENT_CONNECTED) {
                return true;
            } else if (e.getReasonCode() == MqttException.REASON_CODE_CLIENT_TIMEOUT && numberOfAttempts > NUMBER_OF_ATTEMPTS) {
                resetNumberOfAttempts();
                nManager.notify("Tag", 5, getNotificationServiceFailed(context));
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    private void createNotificationClient() throws MqttException {
        // Connect is skipped when the client is already connected, so a retry after a failed
        // subscribe only subscribes.
        if (!mqttClient.isConnected()) {
            mqttClient.connect(mqttConnectOptions);
        }
    }

    private void afterConnectTasks() throws MqttException {
        // Reached only after connect succeeded. The connected flag is set after subscribe, so a
        // failed subscribe leaves it false and the loop retries.
        resetNumberOfAttempts();
        mqttClient.subscribe(topicList);
        notificationServiceConnected = true;
    }

    private synchronized void resetNumberOfAttempts() {
        numberOfAttempts = 0;
    }

    /**
     * Joins fixed prefixes with kasa and konobar. For example, kasa '3' and konobar '7' give
     * narudzba3, pozivKonobaraBroadcast3 and pozivKonobaraKasa3Konobar7.
     */
    private String[] getTopicList(String kasa, String konobar){
        return Arrays.asList(
                "narudzba"+kasa,
                "pozivKonobaraBroadcast"+kasa,
                "pozivKonobaraKasa"+kasa+"Konobar"+konobar
        ).toArray(new String[0]);
    }

    /**
     * Compares the topic, ignoring case, with the same names that getTopicList builds, and returns
     * null for any other topic.
     */
    private Notification getNotification(String topic, String message, Context context, String kasa, String konobar) {
        if( topic.equalsIgnoreCase("narudzba" + kasa)) {
            return getGuestOrderNotification(topic, message, context);
        } else if (topic.equalsIgnoreCase("pozivKonobaraBroadcast" + kasa)) {
            return getPozivKonobaraBroadcastNotification(topic, message,context);
        } else if (topic.equalsIgnoreCase("pozivKonobaraKasa" + kasa + "Konobar" + konobar)) {
            return getPozivKonobaraSpecificNotification(topic, message,context);
        } else {
            return null;
        }
    }

    /**
     * Tapping opens GuestOrdersActivity, and FLAG_ACTIVITY_CLEAR_TOP brings an existing instance
     * to the top instead of stacking another. Auto-cancel removes the notification when it is
     * tapped.
     */
    private Notification getGuestOrderNotification(final String topic, final String message, Context context) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.post_notifyes)
                        .setContentTitle(topic)
                        .setChannelId(CHANNEL_GUEST_ORDER_ID)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(Settings.System.DEFAULT_ALARM_ALERT_URI);
        Intent backIntent = new Intent(context, GuestOrdersActivity.class);
        backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        builder.setContentIntent(PendingIntent.getActivity(context, 0, backIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        return builder.build();
    }

    /**
     * Differs from the guest order notification in its channel, its high priority (used on devices
     * before Android 8) and its message category.
     */
    private android.app.Notification getPozivKonobaraBroadcastNotification(final String topic, final String message, Context context) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.post_notifyes)
                        .setContentTitle(topic)
                        .setContentText(message)
                        .setChannelId(CHANNEL_POZIV_KONOBARA_BROADCAST_ID)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_MESSAGE)
                        .setAutoCancel(true)
                        .setSound(Settings.System.DEFAULT_ALARM_ALERT_URI);
        Intent backIntent = new Intent("");
        backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        builder.setContentIntent(PendingIntent.getActivity(context, 0, backIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        return builder.build();
    }

    /**
     * Built the same way as the broadcast notification, but posted to the channel for calls to a
     * specific konobar.
     */
    private android.app.Notification getPozivKonobaraSpecificNotification(final String topic, final String message, Context context) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.post_notifyes)
                        .setContentTitle(topic)
                        .setContentText(message)
                        .setChannelId(CHANNEL_POZIV_KONOBARA_SPECIFIC_ID)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_MESSAGE)
                        .setAutoCancel(true)
                        .setSound(Settings.System.DEFAULT_ALARM_ALERT_URI);
        Intent backIntent = new Intent("");
        backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        builder.setContentIntent(PendingIntent.getActivity(context, 0, backIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        return builder.build();
    }

    /**
     * Builds the notification posted when connecting gives up. Tapping it opens
     * WorkingScreenActivity with forceReconnect set to true, and it carries one extra action
     * labelled 'Odustani'.
     */
    private android.app.Notification getNotificationServiceFailed(Context context) {
        Intent cancelIntent = new Intent("");
        cancelIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent cancelIntentNew = PendingIntent.getActivity(context, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent backIntent = new Intent(context, WorkingScreenActivity.class);
        backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        backIntent.putExtra("forceReconnect", true);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, backIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.post_notifno)
                        .setContentTitle("Error")
                        .setContentText("Notification service error")
                        .setChannelId(CHANNEL_NOTIFICATION_SERVICE_FAILED_ID)
                        .setAutoCancel(true)
                        .setSound(Settings.System.DEFAULT_RINGTONE_URI)
                        .addAction(R.drawable.ic_launcher, "Odustani", cancelIntentNew);
        builder.setContentIntent(pIntent);
        return builder.build();
    }

    private void createNotificationManager(){
        // Channels exist only from Android 8 (API 26). Creating a channel that already exists
        // keeps the user's importance settings, so running this on every start does not reset
        // them.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            NotificationChannel pozivKonobaraBroadcast = new NotificationChannel(CHANNEL_POZIV_KONOBARA_BROADCAST_ID, "Poziv konobara", NotificationManager.IMPORTANCE_HIGH);
            pozivKonobaraBroadcast.setDescription("Obavijesti za poziv konobara");
            NotificationChannel pozivKonobaraSpecific = new NotificationChannel(CHANNEL_POZIV_KONOBARA_SPECIFIC_ID, "Poziv konobara prema šifri", NotificationManager.IMPORTANCE_HIGH);
            pozivKonobaraSpecific.setDescription("Obavijesti za poziv konobara prema šifri");
            NotificationChannel guestOrderChannel = new NotificationChannel(CHANNEL_GUEST_ORDER_ID, "Guest order", NotificationManager.IMPORTANCE_HIGH);
            guestOrderChannel.setDescription("Obavijesti za narudžbe gosta");
            NotificationChannel notificationServiceFailed = new NotificationChannel(CHANNEL_NOTIFICATION_SERVICE_FAILED_ID, "Notification service failed", NotificationManager.IMPORTANCE_HIGH);
            notificationServiceFailed.setDescription("Obavijesti o problemu spajanja na servis za notifikacije");
            notificationManager.createNotificationChannel(pozivKonobaraBroadcast);
            notificationManager.createNotificationChannel(pozivKonobaraSpecific);
            notificationManager.createNotificationChannel(guestOrderChannel);
            notificationManager.createNotificationChannel(notificationServiceFailed);
        }
    }

    private NotificationManagerCompat getNotificationManagerCompat(Context context) {
        return NotificationManagerCompat.from(context);
    }
}
