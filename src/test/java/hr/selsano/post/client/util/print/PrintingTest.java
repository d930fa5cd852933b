/*
 * Prints server Messages through PrinterHelper with the Printer the RoboGuice injector supplies,
 * after selectPrinter has paired or left unpaired a Bluetooth device and stored it as the selected
 * printer in PosPreferences. Each print hands PrinterHelper a callback whose flag lands in
 * consumed. Tests wait on that flag before reading what BxlService recorded for the device
 * address, what the PrintSpooler holds, or the latest toast. Byte expectations are located with
 * indexOf, each search starting after the previous match so that order is checked too. The SPRT
 * test calls the byte-building classes directly without printing.
 */
package hr.selsano.post.client.util.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.bixolon.android.library.BxlService;
import com.google.gson.Gson;
import com.google.inject.Injector;

import hr.selsano.post.client.AppRun;
import hr.selsano.post.client.R;
import hr.selsano.post.client.util.PosPreferences;
import hr.selsano.post.client.util.print.spooler.PrintSpooler;
import hr.selsano.post.client.util.print.spooler.StringPrintJob;
import hr.selsano.post.client.util.print.sprt.SprtConnectablePrinter;
import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.messageTypes.MessageStatusOk;
import hr.taltalix.pos.domain.commons.messageTypes.MessageStatusRedirect;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;

/** A server Message printed through PrinterHelper on the bound Printer (BixolonPrinter) and the paired device. */
@RunWith(RobolectricTestRunner.class)
public class PrintingTest {

    /**
     * The plain Bixolon path is expected to encode text in this code page, so expected text is
     * encoded the same way before it is searched for.
     */
    private static final Charset LATIN2 = Charset.forName("IBM852");

    private Activity activity;
    private Injector injector;
    /**
     * Holds the last value PrinterHelper's callback passed. Tests set it back to false before each
     * further print, so an earlier completion cannot satisfy the next wait.
     */
    private final AtomicBoolean consumed = new AtomicBoolean();

    @Before
    public void start() throws Exception {
        activity = AppRun.launch();
        injector = RoboGuice.getInjector(activity);
    }

    /** Pairs a Bluetooth device and selects it as the belt printer, the way printer setup stores it. */
    private void selectPrinter(String mac, String deviceName, boolean paired) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(device).setName(deviceName);
        // With paired false the bonded set is empty, which the spooler and SPRT tests use to make
        // the print fail.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(paired ? Set.of(device) : Set.of());
        // The printer is read from JSON with Gson, with only id and name set.
        hr.taltalix.pos.domain.commons.Printer belt = new Gson().fromJson(
                "{\"id\":\"Belt printer\",\"name\":\"Bar\"}", hr.taltalix.pos.domain.commons.Printer.class);
        injector.getInstance(PosPreferences.class).setSelectedPrinter(new PrinterWrapper(belt, mac, deviceName));
    }

    private void print(Message message) {
        // getAndSet stores the callback's flag, and its returned old value is dropped.
        injector.getInstance(PrinterHelper.class).print(message, injector.getInstance(Printer.class),
                done -> consumed.getAndSet(done), activity);
    }

    /** Two copies on an SPP-R200: the first prints, "Print 2 of 2" asks, OK prints the second, then done. */
    @Test
    public void copiesPrintOneByOneOnThePairedBixolon() {
        String mac = "00:01:90:00:00:01";
        selectPrinter(mac, "SPP-R200III", true);
        List<String> copies = new ArrayList<>(List.of("Račun 12\nUkupno 10,00 EUR", "DUPLIKAT\nRačun 12"));
        print(new MessageStatusOk(201, copies, "racun", false));

        // After the first copy PrinterHelper stops at a dialog, and the callback has not yet
        // reported done.
        Dialog next = AppRun.awaitDialog();
        assertTrue(AppRun.texts(next).toString(), AppRun.texts(next).contains("Print 2 of 2"));
        assertFalse(consumed.get());
        byte[] first = BxlService.printedOn(mac);
        // Checked as greater than zero, not just found, because set-up bytes come before the text.
        // The second copy must not be there yet.
        assertTrue(indexOf(first, "Račun 12\nUkupno 10,00 EUR".getBytes(LATIN2), 0) > 0);
        assertEquals(-1, indexOf(first, "DUPLIKAT".getBytes(LATIN2), 0));
        // Plain text: initialise, Latin 2 code page, normal style, line feed, then the text.
        assertTrue(indexOf(first, bytes(0x1B, 0x40, 0x1B, 0x74, 18), 0) == 0);

        // Confirming with the dialog's OK button prints the second copy and then reports done.
        button(next, activity.getString(R.string.ok_button)).performClick();
        AppRun.await(consumed::get);
        // Searching from first.length means the second copy must appear after everything printed
        // for the first, not inside it.
        assertTrue(indexOf(BxlService.printedOn(mac), "DUPLIKAT\nRačun 12".getBytes(LATIN2), first.length) > 0);
    }

    /** Styled content on an SPP-UTF printer: UTF-8 code page, the <b> part enlarged, the <qr> part as a QR code. */
    @Test
    public void styledContentGoesOutAsTextBiggerTextAndQrCode() {
        String mac = "00:01:90:00:00:02";
        selectPrinter(mac, "Bar SPP-UTF", true);
        // The contents go in a mutable ArrayList, and after printing the test expects the
        // message's contents to be empty.
        Message message = new MessageStatusOk(200, new ArrayList<>(List.of(
                "Račun 7\nUKUPNO <b>10,00</b>\n<qr>hr=7</qr>")), "racun", true);
        print(message);
        AppRun.await(consumed::get);

        byte[] printed = BxlService.printedOn(mac);
        // The first needle joins three runs that must sit back to back: the bytes the description
        // ties to the UTF-8 code page, a fixed run of style bytes, then the text before <b> in
        // UTF-8.
        int text = indexOf(printed, concat(bytes(0x1C, 0x28, 0x43, 0x02, 0x00, 0x30, 0x02),
                bytes(0x1D, 0x21, 0x00, 0x1B, 0x4D, 0x00, 0x1B, 0x45, 0x00, 0x1D, 0x42, 0x00, 0x1B, 0x2D, 0x00),
                "Račun 7\nUKUPNO ".getBytes(StandardCharsets.UTF_8)), 0);
        // Each later search starts at the previous match, so the enlarged-size bytes, the total
        // and the QR command must follow in that order. The assertion message lists all four
        // positions.
        int bigger = indexOf(printed, bytes(0x1D, 0x21, 0x10), text);
        int total = indexOf(printed, "10,00".getBytes(StandardCharsets.UTF_8), bigger);
        int qr = indexOf(printed, concat(bytes(0x1D, 0x28, 0x6B, 0x07, 0x00, 0x31, 0x50, 0x30), "hr=7".getBytes()), total);
        assertTrue(text + " " + bigger + " " + total + " " + qr, text > 0 && bigger > text && total > bigger && qr > total);
        // The markup tags themselves must never reach the printer.
        assertEquals(-1, indexOf(printed, "<b>".getBytes(), 0));
        assertTrue(message.getContents().isEmpty());
    }

    /** A print that fails is kept in the print spooler and the user told so; a test print is not kept, a redirect not printed. */
    @Test
    public void failedPrintIsKeptInTheSpoolerUnlessFailuresAreIgnored() {
        String mac = "00:01:90:00:00:03";
        // The device is not paired, so this print fails.
        selectPrinter(mac, "SPP-R200III", false);
        PrintSpooler spooler = injector.getInstance(PrintSpooler.class);
        Message receipt = new MessageStatusOk(200, new ArrayList<>(List.of("Račun 13")), "racun", false);
        print(receipt);
        // Both the callback and the toast are awaited, because the test reads the toast text right
        // after.
        AppRun.await(() -> consumed.get() && ShadowToast.getTextOfLatestToast() != null);

        assertEquals(activity.getString(R.string.error_printing) + " " + activity.getString(R.string.error_printing_spooler),
                ShadowToast.getTextOfLatestToast());
        assertEquals(1, spooler.getPrintJobs().size());
        StringPrintJob job = spooler.getPrintJobs().iterator().next();
        // The spooled job keeps the receipt's contents as they were.
        assertEquals(List.of("Račun 13"), job.getContents().getContents());

        consumed.set(false);
        // A test print on the same unpaired device also fails but is not spooled, so the count
        // stays 1.
        print(Message.createTestPrintMessage(200, "Test"));
        AppRun.await(consumed::get);
        assertEquals(1, spooler.getPrintJobs().size());

        consumed.set(false);
        // The device is paired now, yet a redirect prints no bytes, shows its toast and leaves the
        // spooler at 1.
        selectPrinter(mac, "SPP-R200III", true);
        print(new MessageStatusRedirect(307, "racun", "drugi printer", false));
        AppRun.await(() -> consumed.get() && "Print redirected".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, BxlService.printedOn(mac).length);
        assertEquals(1, spooler.getPrintJobs().size());
    }

    /**
     * An unpaired SPRT printer is paired on a print, which fails meanwhile; a cancelled pairing
     * is let go, and once the pairing is done the next print goes out.
     */
    @Test
    public void unpairedSprtPrinterIsPairedThenPrints() {
        String mac = "00:01:90:00:00:04";
        selectPrinter(mac, "MPT-II BT PRINTER", false);
        PrintSpooler spooler = injector.getInstance(PrintSpooler.class);
        // The broadcast names the same device whose bond state the test changes.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        Intent bondChanged = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        // The first round answers the pairing with BOND_NONE, a cancelled pairing, and the second
        // with BOND_BONDED. Both prints fail while unpaired and end up in the spooler.
        for (int bondState : new int[]{BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDED}) {
            consumed.set(false);
            print(new MessageStatusOk(200, new ArrayList<>(List.of("Račun 14")), "racun", false));
            AppRun.await(consumed::get);
            // The failing print must have registered a bond-state receiver.
            assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(bondChanged));

            shadowOf(device).setBondState(bondState);
            activity.sendBroadcast(bondChanged);
            // Idling the main looper delivers the broadcast before the check that the receiver has
            // been removed.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(bondChanged));
        }
        assertEquals(2, spooler.getPrintJobs().size());

        consumed.set(false);
        // After bonding this print goes out, so the spooler still holds only the two earlier jobs.
        print(new MessageStatusOk(200, new ArrayList<>(List.of("Račun 15")), "racun", false));
        AppRun.await(consumed::get);
        assertEquals(2, spooler.getPrintJobs().size());
    }

    /**
     * SPRT bytes: text in code page 1250 to its last character however long, and QR commands
     * whose length byte is above 127 passed on unchanged.
     */
    @Test
    public void sprtTextAndQrCodeBytes() throws Exception {
        SprtStyledReceiptPrinter sprt = new SprtStyledReceiptPrinter();
        // Only the first nine bytes are compared: the code-page selection, the text and a line
        // feed, with the Š byte given as 138.
        assertArrayEquals(bytes(0x1B, 0x74, 0x1E, 'A', 'n', 'a', ' ', 138, '\n'),
                Arrays.copyOf(sprt.getStringPrinterData("Ana Š"), 9));
        // The 6000 characters before UKUPNO check that long text is not cut: the last x, the whole
        // word and the line feed must all be present.
        assertTrue(indexOf(sprt.getStringPrinterData("x".repeat(6000) + "UKUPNO"), "xUKUPNO\n".getBytes(), 0) > 0);

        String link = "q".repeat(130);
        // 133 is 130, the link length, plus 3, the bytes between the two length bytes and the
        // link. As a byte it is above 127 and must pass through unchanged.
        byte[] store = concat(bytes(0x1D, 0x28, 0x6B, 133, 0x00, 0x31, 0x50, 0x30), link.getBytes());
        byte[] command = injector.getInstance(SprtConnectablePrinter.class).prepareDataForQrPrint(
                "<qr>" + link + "</qr><fqr>" + link + "</fqr>");
        int qr = indexOf(command, store, 0);
        // The store command must appear twice, once for <qr> and once for <fqr>, with the second
        // after the first.
        assertTrue(qr >= 0 && indexOf(command, store, qr + store.length) > qr);
    }

    /**
     * Checks the positive button, then the negative one. contentEquals is used because getText
     * returns a CharSequence.
     */
    private static Button button(Dialog dialog, String label) {
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            Button button = ((AlertDialog) dialog).getButton(which);
            if (label.contentEquals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /**
     * Plain byte-by-byte search that returns the first start at or after from, or -1. A negative
     * from counts as 0, and a needle longer than the rest of the haystack means the loop never
     * runs. For haystack 1,2,3,2,3 and needle 2,3 from 2, it returns 3.
     */
    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        for (int i = Math.max(from, 0); i <= haystack.length - needle.length; i++) {
            int j = 0;
            while (j < needle.length && haystack[i + j] == needle[j]) {
                j++;
            }
            if (j == needle.length) {
                return i;
            }
        }
        return -1;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /**
     * Takes ints so that values above 127 can be written plainly. The cast keeps the low eight
     * bits, so 138 becomes the byte -118.
     */
    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }
}
