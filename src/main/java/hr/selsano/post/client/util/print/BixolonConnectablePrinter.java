/*
 * Drives a Bixolon Bluetooth printer through a BxlService. connect() releases any previous
 * service, builds a fresh one from the factory, and connects to the selected printer's MAC
 * address, falling back to a connect without an address. The print methods check the printer,
 * write either text converted by the shared StyledReceiptPrinter or raw bytes, and after a write
 * disconnect in a finally block, so every print needs a new connect(). Because the class is a
 * singleton, the service handle and the isConnected flag are shared by every caller. A return
 * value of 0 from the service counts as success throughout.
 */
package hr.selsano.post.client.util.print;

import com.bixolon.android.library.BxlService;

import hr.selsano.post.client.util.PosPreferences;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.roboguice.shaded.goole.common.base.Optional;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Handles communication with Bixolon printer.
 */
@Singleton
public class BixolonConnectablePrinter
        implements ConnectablePrinter {
    /**
     * The logger.
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass().toString());

    private final BxlServiceFactory bxlServiceFactory;
    private final PosPreferences    posPreferences;
    private final QrCodeParser qrCodeParser;
    protected final StyledReceiptPrinter bixolonStyledPrinter;
    /**
     * Replaced on every connect() and set to null by disconnect(), so the methods that use it need
     * a connect() after any disconnect.
     */
    private BxlService bixolonService = null;
    /**
     * Set only by connect() and cleared by disconnect(), which both print methods call once they
     * have written.
     */
    private boolean    isConnected    = false;

    /**
     * Written by testBluetoothConnection() as a reachability probe; only the return code of that
     * write is examined.
     */
    private final byte getCmdPower[] = {0x1D, 0x49, (byte) 0x62};

    @Inject
    protected BixolonConnectablePrinter(BxlServiceFactory bxlServiceFactory,
                              PosPreferences posPreferences,
                              QrCodeParser qrCodeParser,
                              BixolonStyledReceiptPrinter bixolonStyledPrinter) {
        this.bxlServiceFactory = checkNotNull(bxlServiceFactory);
        // The constructor creates its own service and applies the Bluetooth settings to it through
        // setUpBluetoothInterface(); only the factory and this service are null-checked.
        BxlService bixolonService = checkNotNull(bxlServiceFactory.create());
        this.bixolonService = bixolonService;
        this.posPreferences = posPreferences;
        this.qrCodeParser = qrCodeParser;
        this.bixolonStyledPrinter = bixolonStyledPrinter;
        setUpBluetoothInterface();
    }

    @Override
    public void connect()
            throws PrintException {
        try {
            // Releasing the previous service first means a repeated connect() never leaves an old
            // connection open, and it resets isConnected before the new attempt.
            disconnect();
            bixolonService = bxlServiceFactory.create();
            // With no printer selected nothing is attempted, isConnected stays false, and the
            // check below decides the outcome.
            if (posPreferences.getSelectedPrinter()
                              .isPresent()) {
                Optional<String> macAddress = posPreferences.getSelectedPrinter().get().getMacAddress();
                // A stored MAC address is tried first; tryConnect(String) itself falls back to the
                // connect without an address if that attempt fails.
                if (macAddress.isPresent())
                    isConnected = tryConnect(macAddress.get());
                else
                    isConnected = tryConnect();

            }
        } catch (Exception exception) {
            // Any exception from the service or the preferences marks the printer as disconnected
            // and is wrapped, so callers only ever see a PrintException.
            isConnected = false;

            throw new PrintException(exception);
        }
        // Also reached when both connect attempts returned non-zero; the exception then comes from
        // this check rather than from the catch.
        if (!isConnected()) {
            logger.info("Bixolon se nije uspio spojiti");
            throw new PrintException("Greška sa spajanjem");
        }
    }

    private boolean tryConnect(String macAddress) {
        // Example: Connect(mac) returns a non-zero code, so result is false and the || evaluates
        // tryConnect(); if that returns 0 the method yields true. A 0 here short-circuits the
        // fallback.
        boolean result = bixolonService.Connect(macAddress) == 0;
        return result || tryConnect();
    }

    private boolean tryConnect() {
        return bixolonService.Connect() == 0;
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    @Override
    public void disconnect() {
        if (bixolonService != null) {
            bixolonService.Disconnect();
            bixolonService = null;
        }

        if (isConnected) {
            isConnected = false;
        }
    }

    @Override
    public boolean canPrint() {
        return bixolonService.GetStatus() == 0;
    }

    @Override
    public void print(String content)
            throws PrintException {
        checkNotNull(content,
                     "Content is NULL.");
        checkNotNull(bixolonService,
                     "BixolonService is NULL.");
        // A non-zero status skips both the write and the disconnect, and falls through to the
        // final check, which throws.
        int result = bixolonService.GetStatus();
        if (result == 0) {
            try {
                // The styled printer first turns the content into printer bytes, and its code page
                // decides how the characters are encoded.
                result = bixolonService.write(bixolonStyledPrinter.getStringPrinterData(content));
            } catch (Exception exception) {
                exception.printStackTrace();
                throw new PrintException(exception);

            } finally {
                // Runs whether or not the write succeeded, so after this method the service is
                // null and isConnected is false.
                disconnect();
            }

            if (result != 0) {
                throw new PrintException();
            }
        }
        if (result != 0) {
            throw new PrintException();
        }
    }

    @Override
    public void print(byte[] data)
            throws PrintException {
        checkNotNull(data,
                     "Content is NULL.");
        checkNotNull(bixolonService,
                     "BixolonService is NULL.");

        int result;

        // The probe is written before the data. A non-zero return aborts here, before the try
        // block, so no disconnect takes place.
        if (!testBluetoothConnection()) {
            throw new PrintException("Printer nije dostupan!!!");
        }
        try {
            result = bixolonService.write(data);

            if (result != 0) {
                throw new PrintException();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new PrintException(exception);
        } finally {
            disconnect();
        }
    }

    private boolean testBluetoothConnection(){
        return bixolonService.write(getCmdPower) == 0;

    }


    @Override
    public String getCardData() {
        checkNotNull(bixolonService,
                     "BixolonService is NULL.");
        int result;
        result = bixolonService.GetStatus();
        // The status is read before ReConnect(), so the checks below reflect the state from before
        // the reconnect.
        bixolonService.ReConnect();

        int msrGetData;
        byte[] msrTrack1;
        byte[] msrTrack2;
        byte[] msrTrack3;


        if (result == 0) {
            bixolonService.MsrReady();
            // delay 5s
            try {
                // The two five-second sleeps block the calling thread for about ten seconds in
                // total. An interrupt only ends the current sleep early and is printed.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            msrGetData = bixolonService.MsrGetData();
            // delay 5s
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            msrTrack1 = bixolonService.MsrTrack1();
            msrTrack2 = bixolonService.MsrTrack2();
            msrTrack3 = bixolonService.MsrTrack3();
            logger.info("msrGetData = " + msrGetData);
            logger.info("msrTrack1 = " + msrTrack1);
            logger.info("msrTrack2 = " + msrTrack2);
            logger.info("msrTrack3 = " + msrTrack3);
        }
        if (result != 0) {
            throw new PrintException();
        }
        // The track bytes are only logged; on success the method always returns an empty string.
        return "";
    }

    private void setUpBluetoothInterface() {
        String pin = "0000";
        // The device name passed here is the same literal as
        // ConnectablePrinter.BIXOLON_PRINTER_NAME.
        bixolonService.SetBluetoothInterface(true,
                                             2,
                                             pin.getBytes(),
                                             "SPP-R200");
    }

    @Override
    public byte[] prepareDataForQrPrint(String content) throws PrintException {
        // A new FormatContentParser splits the markup into typed elements. They are stored on the
        // shared styled printer, which getPrinterCommand() then reads, so they must be set first.
        List<FormatedPrintStringElement> formatedElementsList = new FormatContentParser().parseFormatedCode(content);
        bixolonStyledPrinter.setFormatedElementsList(formatedElementsList);
        return bixolonStyledPrinter.getPrinterCommand();
    }


}
