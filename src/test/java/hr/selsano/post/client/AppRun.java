package hr.selsano.post.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.base.Optional;

import hr.selsano.post.client.util.PosPreferences;
import hr.taltalix.pos.domain.commons.IpAddress;
import hr.taltalix.pos.domain.commons.Pos;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import roboguice.RoboGuice;

/**
 * Runs the program as a user does under Robolectric: starts the launcher activity, follows the
 * activities it starts, waits for the POS server's answers and reads what the screen shows.
 */
public final class AppRun {

    /**
     * Only static helpers, so no instances are made.
     */
    private AppRun() {
    }

    /** Starts the activity that the manifest's MAIN/LAUNCHER intent resolves to. */
    public static Activity launch() throws ClassNotFoundException {
        // Limiting the intent to this app's package keeps resolution to its own launcher entry
        // rather than any launcher installed in the environment.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity gives the matching manifest entry. Its class name is loaded reflectively
        // because buildActivity needs a Class, not a component name.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the returned activity is
        // already showing with its views attached.
        return Robolectric.buildActivity(launcher, main).setup().get();
    }

    /** Stores the POS address the way the POS configuration screen does. */
    public static void storePos(Activity activity, String posId, String url) {
        URI uri = URI.create(url);
        IpAddress ipAddress = new IpAddress();
        ipAddress.setProtocol(uri.getScheme());
        ipAddress.setAdress(Optional.of(uri.getHost()));
        ipAddress.setPort(String.valueOf(uri.getPort()));
        Pos pos = new Pos(ipAddress, posId);
        // PosPreferences comes from the activity's RoboGuice injector, so it is built with the
        // bindings the app configures.
        PosPreferences posPreferences = RoboGuice.getInjector(activity).getInstance(PosPreferences.class);
        // The POS entry is stored under its id first, and then that id becomes the current POS
        // identifier.
        posPreferences.setPos(posId, pos);
        posPreferences.setPosIdentifier(Optional.of(posId));
    }

    /** Builds and shows the activity that the program started last. */
    public static Activity next() {
        // Takes and removes the next recorded started-activity intent from the shadow's queue.
        // Each startActivity can therefore be built only once, and two next calls need two starts.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        try {
            // The intent is passed on, so the built activity sees the extras it was started with.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A missing class becomes an AssertionError, so callers need not declare the checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, while the background calls finish. */
    public static void await(BooleanSupplier condition) {
        // The deadline is 15 seconds of wall-clock time from the call, covering all passes
        // together.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first runs callbacks that background threads posted since the last pass, so
            // the condition sees their effects.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that turns true on the
            // last pass still returns instead of timing out.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The short sleep lets background threads progress between looper passes without a
                // hard spin.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a dialog other than a progress dialog to be showing, and returns it. */
    public static Dialog awaitDialog() {
        // Polls until a showing, non-progress dialog is the latest one, then reads it again for
        // the return value.
        await(() -> latestDialog() != null);
        return latestDialog();
    }

    /**
     * Returns null when the latest dialog is absent, dismissed or a ProgressDialog. Only the
     * newest dialog is looked at, so an older dialog still showing behind a progress dialog counts
     * as none.
     */
    private static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog) ? dialog : null;
    }

    /** Presses a button of the latest dialog (AlertDialog.BUTTON_POSITIVE and the like). */
    public static void press(int whichButton) {
        ((AlertDialog) awaitDialog()).getButton(whichButton).performClick();
        // Runs what the click posted to the main looper, such as the dismissal and the listener's
        // follow-up work.
        ShadowLooper.idleMainLooper();
    }

    /** The texts of every visible text view in the view tree, in order. */
    public static List<String> texts(View root) {
        // Collected depth first in child order, so the list follows the layout: a title above a
        // message gives [title, message].
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /**
     * Starts from the decor view, so the title area is walked as well as the content.
     */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * A dialog has its own window, so its decor view is walked rather than the activity's.
     */
    public static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view ends the walk for its whole subtree, so a visible child of a
        // hidden parent is never read.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views are skipped. Buttons and EditTexts are TextViews, so their text is
        // collected too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Pairs a Bluetooth receipt printer with the device, as the user does in Android's settings. */
    public static BluetoothDevice pairPrinter(String name, String address) {
        // The adapter is enabled before use, as a user turns Bluetooth on before pairing.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // The current bonded set is copied and extended, so devices paired earlier in the test
        // stay paired. BluetoothDevice equality is by address, so pairing the same address twice
        // leaves one entry.
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        return device;
    }

    /**
     * From the launcher to the working screen: stores the POS address, logs in with the PIN and
     * picks the belt printer, paired as a Bixolon printer at PRINTER_ADDRESS.
     */
    public static Activity loginToWorkingScreen(String serverUrl, String pin) throws Exception {
        // Paired before launch, so the printer is already bonded when the app first lists
        // printers.
        pairPrinter("SPP-R200III", PRINTER_ADDRESS);
        Activity start = launch();
        storePos(start, "1", serverUrl);
        start.findViewById(R.id.login_button).performClick();
        // The start screen's login button started the login activity, which next builds.
        Activity login = next();
        ((TextView) login.findViewById(R.id.password_text_view)).setText(pin);
        login.findViewById(R.id.login_button).performClick();
        // Login calls the server in the background. peek waits for the started activity without
        // consuming it, so next below can still take it.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity userConfiguration = next();
        userConfiguration.findViewById(R.id.select_printer_button).performClick();
        AlertDialog printers = (AlertDialog) awaitDialog();
        ListView list = printers.getListView();
        // Rows come from the dialog's adapter, not from rows on screen. Every row whose text holds
        // the belt printer's name is clicked.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().contains(posserver.PosServer.BELT_PRINTER)) {
                shadowOf(printers).clickOnItem(i);
            }
        }
        // Picking the printer starts the working screen, which is built and returned.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next();
    }

    /**
     * Bluetooth address of the paired test printer. Tests use it to check what was printed there.
     */
    public static final String PRINTER_ADDRESS = "00:11:22:33:44:55";

    /** Saves what the window shows as target/screens/NAME.png (needs GraphicsMode NATIVE). */
    public static File screenshot(View root, String name) throws Exception {
        // Measured and laid out at a fixed 480 by 800 pixels, so every screenshot has the same
        // size whatever display the runner emulates.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // draw renders the whole laid-out tree into the ARGB bitmap through the canvas.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and reusing a name overwrites the earlier
        // file.
        File file = new File("target/screens/" + name + ".png");
        // mkdirs creates target/screens when it is missing and does nothing when it exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Picks the entry of the latest list dialog whose text holds the label. */
    public static void choose(String label) {
        AlertDialog dialog = (AlertDialog) awaitDialog();
        ListView list = dialog.getListView();
        // The first row whose text contains the label wins, so "http" also matches a row "https"
        // that comes first. ConfigurationTest's choose matches exactly instead.
        for (int i = 0; i < list.getCount(); i++) {
            if (String.valueOf(list.getItemAtPosition(i)).contains(label)) {
                shadowOf(dialog).clickOnItem(i);
                // Idles so the item listener's posted work, such as closing the dialog, runs
                // before the caller continues.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // The failure lists the dialog's visible texts to show what was offered.
        throw new AssertionError("no " + label + " in " + texts(dialog));
    }

    /** Presses the button of the latest dialog that carries this label. */
    public static void pressLabel(String label) {
        AlertDialog dialog = (AlertDialog) awaitDialog();
        // Tries the buttons in the order positive, negative, neutral, and clicks the first whose
        // text equals the label exactly.
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            // getButton returns null for a button the dialog never set, so that check comes before
            // reading its text.
            if (dialog.getButton(which) != null && label.contentEquals(dialog.getButton(which).getText())) {
                dialog.getButton(which).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no button " + label + " in " + texts(dialog));
    }

    /** Types into the first text field of the latest dialog. */
    public static void type(String text) {
        // Breadth-first search from the decor view: the queue's head is removed and its children
        // appended until the head is an EditText. The shallowest field, leftmost among equals,
        // gets the text. The dialog must hold an EditText.
        List<View> views = new ArrayList<>(List.of(awaitDialog().getWindow().getDecorView()));
        while (!(views.get(0) instanceof EditText)) {
            View view = views.remove(0);
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                views.add(((ViewGroup) view).getChildAt(i));
            }
        }
        ((EditText) views.get(0)).setText(text);
        ShadowLooper.idleMainLooper();
    }

    /** Starts the POS server stand-in on a copy of its seed data (stubs/pos-server-data.json) changed by edit. */
    public static posserver.PosServer serverWith(java.util.function.Consumer<com.google.gson.JsonObject> edit) throws Exception {
        // The seed file is read relative to the working directory, so tests run from the project
        // root.
        com.google.gson.JsonObject data = com.google.gson.JsonParser.parseString(
                new String(java.nio.file.Files.readAllBytes(new File("stubs/pos-server-data.json").toPath()), "UTF-8")).getAsJsonObject();
        // edit changes the parsed tree in place before it is written out.
        edit.accept(data);
        // A temporary copy leaves the seed file itself unchanged between tests, and it is deleted
        // when the JVM exits.
        File file = File.createTempFile("pos-server-data", ".json");
        file.deleteOnExit();
        java.nio.file.Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        return new posserver.PosServer(file).start();
    }

    /**
     * Opens an order on the table as the waiter with that PIN does on another device, with the
     * products given as "KAVA" or "KAVA:3" (quantity); returns its id.
     */
    public static long seedOrder(String serverUrl, String pin, int table, String... products) throws Exception {
        java.net.http.HttpClient client = java.net.http.HttpClient.newHttpClient();
        // Logs in as POS identifier 1 with the PIN. The token comes back in the response's basic
        // header and is then sent as the Authorization header. get throws when that header is
        // absent.
        String auth = client.send(request(serverUrl + "/auth/login", "POST",
                "{\"identifier\":\"1\",\"password\":\"" + pin + "\"}", null).build(),
                java.net.http.HttpResponse.BodyHandlers.ofString()).headers().firstValue("basic").get();
        // The new order's JSON body carries the id that the item calls address.
        String order = client.send(request(serverUrl + "/orders", "POST",
                "{\"tableNumber\":{\"table\":" + table + ",\"chair\":-1},\"numberOfGuests\":1}", auth).build(),
                java.net.http.HttpResponse.BodyHandlers.ofString()).body();
        long id = com.google.gson.JsonParser.parseString(order).getAsJsonObject().get("id").getAsLong();
        for (String product : products) {
            // Appending ":1" supplies a default quantity. "KAVA" becomes [KAVA, 1], and "KAVA:3"
            // becomes [KAVA, 3, 1], whose extra element is ignored.
            String[] item = (product + ":1").split(":");
            // Each product is added with its own PUT, and responses are discarded, so a refused
            // item does not fail here.
            client.send(request(serverUrl + "/orders/" + id + "/items", "PUT",
                    "{\"identifier\":\"" + item[0] + "\",\"quantity\":" + item[1] + "}", auth).build(),
                    java.net.http.HttpResponse.BodyHandlers.discarding());
        }
        return id;
    }

    /**
     * Every request gets a JSON content type. The Authorization header is added only when auth is
     * non-null, which is not the case for the login call.
     */
    private static java.net.http.HttpRequest.Builder request(String url, String method, String body, String auth) {
        java.net.http.HttpRequest.Builder request = java.net.http.HttpRequest.newBuilder(URI.create(url))
                .method(method, java.net.http.HttpRequest.BodyPublishers.ofString(body)).header("content-type", "application/json");
        return auth == null ? request : request.header("Authorization", auth);
    }
}
