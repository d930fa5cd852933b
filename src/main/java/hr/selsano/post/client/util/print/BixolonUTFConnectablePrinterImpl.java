/*
 * A Bixolon connectable printer whose text and QR formatting produce UTF-8 output; all connection
 * and printing logic is inherited unchanged.
 */
package hr.selsano.post.client.util.print;

import com.google.inject.Inject;

import hr.selsano.post.client.util.PosPreferences;

public class BixolonUTFConnectablePrinterImpl
        extends BixolonConnectablePrinter {

    //region Constructors

    @Inject
    BixolonUTFConnectablePrinterImpl(BxlServiceFactory bxlServiceFactory,
                                     PosPreferences posPreferences,
                                     QrCodeParser qrCodeParser,
                                     BixolonStyledReceiptPrinter bixolonStyledPrinter,
                                     BixolonUtf8Printer utf8Printer)
    {
        // utf8Printer becomes the inherited styled printer, and that alone changes the output
        // encoding.
        super(bxlServiceFactory,
              posPreferences,
              qrCodeParser,
              utf8Printer
        );
    }
    //endregion

}
