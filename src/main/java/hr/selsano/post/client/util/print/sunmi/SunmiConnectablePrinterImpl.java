/*
 * Defines nothing beyond an @Inject constructor that hands its four dependencies unchanged to
 * BixolonConnectablePrinter. Connecting, styling and QR printing therefore all behave as they do
 * in that class.
 */
package hr.selsano.post.client.util.print.sunmi;

import com.google.inject.Inject;

import hr.selsano.post.client.util.PosPreferences;
import hr.selsano.post.client.util.print.BixolonConnectablePrinter;
import hr.selsano.post.client.util.print.BixolonStyledReceiptPrinter;
import hr.selsano.post.client.util.print.BxlServiceFactory;
import hr.selsano.post.client.util.print.QrCodeParser;

/**
 * The built-in printer of Sunmi terminals. It shows up as the Bluetooth device InnerPrinter and
 * takes the same ESC/POS commands over the serial port profile, so it is driven like a Bixolon
 * printer.
 */
public class SunmiConnectablePrinterImpl extends BixolonConnectablePrinter {

    /**
     * Guice supplies the arguments; they are passed on in the order the superclass constructor
     * takes them.
     */
    @Inject
    public SunmiConnectablePrinterImpl(BxlServiceFactory bxlServiceFactory,
                                       PosPreferences posPreferences,
                                       QrCodeParser qrCodeParser,
                                       BixolonStyledReceiptPrinter styledReceiptPrinter) {
        super(bxlServiceFactory, posPreferences, qrCodeParser, styledReceiptPrinter);
    }
}
