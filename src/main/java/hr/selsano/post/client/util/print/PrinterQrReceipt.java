/*
 * Builds a single printer command for a receipt that prints a text block, a QR code and a second
 * text block, taken from the three strings of an Optional triplet. The factory only stores the
 * triplet. getPrinterCommand builds one printer per block and nests the three, in order, inside an
 * outer printer. The triplet must be present before that call.
 */
package hr.selsano.post.client.util.print;

import com.google.common.base.Optional;

import hr.selsano.bixolon.driver.command.general.Alignment;
import hr.selsano.bixolon.driver.command.print.CharacterSize;
import hr.selsano.bixolon.driver.command.print.CodePage;
import hr.selsano.bixolon.driver.command.print.DeviceFont;
import hr.selsano.bixolon.driver.command.print.Emphasize;
import hr.selsano.bixolon.driver.command.print.Print;
import hr.selsano.bixolon.driver.command.print.Reverse;
import hr.selsano.bixolon.driver.command.print.Underline;
import hr.selsano.bixolon.driver.command.qr.QrCodeErrorCorrectionLevel;
import hr.selsano.bixolon.driver.command.qr.QrCodeModel;
import hr.selsano.bixolon.driver.command.qr.QrCodeSize;
import hr.selsano.bixolon.driver.general.Printer;
import hr.selsano.bixolon.driver.general.QrPrinterBuilder;
import hr.selsano.bixolon.driver.general.TextPrinterBuilder;
import hr.selsano.post.client.util.Triplet;

public class PrinterQrReceipt {

    /**
     * Holds the A, B and C strings as first text, QR payload and trailing text, stored as given
     * with no presence check.
     */
    private final Optional<Triplet<String, String, String>> triplet;

    private PrinterQrReceipt(final Optional<Triplet<String, String, String>> triplet) {
        this.triplet = triplet;
    }

    public static PrinterQrReceipt createPrinterQrReceipt(final Optional<Triplet<String, String, String>> triplet) {
        return new PrinterQrReceipt(triplet);
    }

    public byte[] getPrinterCommand() {
        // Guava's Optional.get throws IllegalStateException on an absent value, so an empty
        // triplet fails here before any command is built.
        final Triplet<String, String, String> triplet = this.triplet.get();
        final String firstPart = triplet.getA();
        final String qrPart = triplet.getB();
        final String secondPart = triplet.getC();
        // The first block starts with an initialization, then sets code page 852, normal size,
        // font A, and emphasis, reverse and underline off.
        final Printer firstPartPrinter = TextPrinterBuilder.aPrinterBuilder()
                .withTextControlSequence(Print.INITIALIZATION)
                .withCodePage(CodePage.CP_852_LATIN2)
                .withTextControlSequence(CharacterSize.NORMAL)
                .withTextControlSequence(DeviceFont.DEVICE_FONT_A)
                .withTextControlSequence(Emphasize.EMPHASIZED_OFF)
                .withTextControlSequence(Reverse.REVERSE_OFF)
                .withTextControlSequence(Underline.UNDERLINE_OFF)
                .buildPrinter(firstPart);
        final Printer qrPrinter = QrPrinterBuilder.aPrinterBuilder()
                .withGeneralControlSequence(Alignment.LEFT)
                .withQrControlSequence(QrCodeModel.MODEL2)
                .withQrControlSequence(QrCodeSize.SIZE6)
                .withQrControlSequence(QrCodeErrorCorrectionLevel.M)
                .buildPrinter(qrPart);
        // No initialization is sent here, so the code page and text styles are set again
        // explicitly after the QR commands.
        final Printer secondPartPrinter = TextPrinterBuilder.aPrinterBuilder()
                .withCodePage(CodePage.CP_852_LATIN2)
                .withTextControlSequence(CharacterSize.NORMAL)
                .withTextControlSequence(DeviceFont.DEVICE_FONT_A)
                .withTextControlSequence(Emphasize.EMPHASIZED_OFF)
                .withTextControlSequence(Reverse.REVERSE_OFF)
                .withTextControlSequence(Underline.UNDERLINE_OFF)
                .buildPrinter(secondPart);
        // The outer printer gets empty text and only wraps the three blocks between an
        // initialization and a final line feed, so the order of the withControlSequences calls is
        // the printed order.
        final Printer completePrinter = TextPrinterBuilder.aPrinterBuilder()
                .withTextControlSequence(Print.INITIALIZATION)
                .withControlSequences(firstPartPrinter)
                .withControlSequences(qrPrinter)
                .withControlSequences(secondPartPrinter)
                .withTextControlSequence(Print.PRINT_LINE_FEED)
                .buildPrinter("");
        return completePrinter.getCommand();
    }


}
