/*
 * Turns content into printer command bytes through the driver's builder classes.
 * getStringPrinterData wraps plain text in an initialization sequence, default text styles and a
 * line feed. getPrinterCommand instead builds one sub-printer per parsed element, which must be
 * set beforehand through setFormatedElementsList, and chains their control sequences into a single
 * command that ends in a line feed. Text uses the code page returned by getCodePage, which
 * subclasses override to change the encoding.
 */
package hr.selsano.post.client.util.print;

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
import hr.selsano.bixolon.driver.general.TextControlSequence;
import hr.selsano.bixolon.driver.general.TextPrinterBuilder;

import java.util.ArrayList;
import java.util.List;

public class BixolonStyledReceiptPrinter
        implements StyledReceiptPrinter {
    /**
     * Kept between calls. getPrinterCommand() iterates it as it stands, so it must be set first,
     * and it remains in place until it is replaced.
     */
    private List<FormatedPrintStringElement> formatedElementsList;

    /**
     * Sends the initialization sequence first, so each classic element starts from the default
     * styles whatever came before it.
     */
    private Printer getClassictextPrinter(String content) {
        return TextPrinterBuilder.aPrinterBuilder()
                                 .withTextControlSequence(Print.INITIALIZATION)
                                 .withCodePage(getCodePage())
                                 .withTextControlSequence(CharacterSize.NORMAL)
                                 .withTextControlSequence(DeviceFont.DEVICE_FONT_A)
                                 .withTextControlSequence(Emphasize.EMPHASIZED_OFF)
                                 .withTextControlSequence(Reverse.REVERSE_OFF)
                                 .withTextControlSequence(Underline.UNDERLINE_OFF)
                                 .buildPrinter(content);
    }

    /**
     * QR elements are centered and use model 2, size 8 and error correction level M; no code page
     * is set for them.
     */
    private Printer getQrPrinter(String content) {
        return QrPrinterBuilder.aPrinterBuilder()
                               .withGeneralControlSequence(Alignment.CENTER)
                               .withQrControlSequence(QrCodeModel.MODEL2)
                               .withQrControlSequence(QrCodeSize.SIZE8)
                               .withQrControlSequence(QrCodeErrorCorrectionLevel.M)
                               .buildPrinter(content);
    }

    /**
     * Differs from getQrPrinter only in the smaller size 6.
     */
    private Printer getFQrPrinter(String content) {
        return QrPrinterBuilder.aPrinterBuilder()
                               .withGeneralControlSequence(Alignment.CENTER)
                               .withQrControlSequence(QrCodeModel.MODEL2)
                               .withQrControlSequence(QrCodeSize.SIZE6)
                               .withQrControlSequence(QrCodeErrorCorrectionLevel.M)
                               .buildPrinter(content);
    }

    /**
     * Unlike the classic printer, it omits the initialization sequence and uses a literal command
     * in place of CharacterSize.NORMAL.
     */
    private Printer getBiggerTextPrinter(String content) {
        return TextPrinterBuilder.aPrinterBuilder()
                                 .withCodePage(getCodePage())
                                 .withTextControlSequence(new TextControlSequence() {
                                     @Override
                                     public byte[] getCommand() {
                                         return new byte[]{0x1D, 0x21, 0x10};
                                     }
                                 })
                                 .withTextControlSequence(DeviceFont.DEVICE_FONT_A)
                                 .withTextControlSequence(Emphasize.EMPHASIZED_OFF)
                                 .withTextControlSequence(Reverse.REVERSE_OFF)
                                 .withTextControlSequence(Underline.UNDERLINE_OFF)
                                 .buildPrinter(content);


    }

    @Override
    public byte[] getStringPrinterData(String content) {
        // The same sequence as getClassictextPrinter with a trailing line feed, used for plain
        // string printing.
        Printer printer =  TextPrinterBuilder.aPrinterBuilder()
                                 .withTextControlSequence(Print.INITIALIZATION)
                                 .withCodePage(getCodePage())
                                 .withTextControlSequence(CharacterSize.NORMAL)
                                 .withTextControlSequence(DeviceFont.DEVICE_FONT_A)
                                 .withTextControlSequence(Emphasize.EMPHASIZED_OFF)
                                 .withTextControlSequence(Reverse.REVERSE_OFF)
                                 .withTextControlSequence(Underline.UNDERLINE_OFF)
                                 .withTextControlSequence(Print.PRINT_LINE_FEED)
                                 .buildPrinter(content);

        return printer.getCommand();
    }

    @Override
    public byte[] getPrinterCommand() {
        TextPrinterBuilder builder = TextPrinterBuilder.aPrinterBuilder();
        List<Printer> printers = createPrintersList();
        // Each element's control sequences are appended in list order, so the output follows the
        // order of the parsed markup.
        for (Printer printer : printers) {
            builder.withControlSequences(printer);
        }
        // The final printer is built with empty content, because all the text is already inside
        // the appended sequences.
        return builder.withControlSequences(Print.PRINT_LINE_FEED)
                      .buildPrinter("")
                      .getCommand();
    }

    public void setFormatedElementsList(List<FormatedPrintStringElement> formatedElementsList) {
        this.formatedElementsList = formatedElementsList;
    }

    /**
     * Hook used by the text builders. This class returns the Latin-2 code page 852, and the UTF
     * subclass returns UTF-8.
     */
    protected CodePage getCodePage() {
        return CodePage.CP_852_LATIN2;
    }

    private List<Printer> createPrintersList() {
        List<Printer> printersList = new ArrayList<>();
        Printer printer;
        // An element whose identifier is not CLASSIC, BOLD, QR or FQR is dropped without error.
        // For example, [CLASSIC, QR] yields two printers in that order.
        for (FormatedPrintStringElement element : formatedElementsList) {
            if (element.getIdentifier()
                       .equals(FormatedPrintStringElement.PRINT_STRING_TYPE_ENUM.CLASSIC)) {
                printer = getClassictextPrinter(element.getContent());
                printersList.add(printer);
            } else if (element.getIdentifier()
                              .equals(FormatedPrintStringElement.PRINT_STRING_TYPE_ENUM.BOLD)) {
                printer = getBiggerTextPrinter(element.getContent());
                printersList.add(printer);
            } else if (element.getIdentifier()
                              .equals(FormatedPrintStringElement.PRINT_STRING_TYPE_ENUM.QR)) {
                printer = getQrPrinter(element.getContent());
                printersList.add(printer);
            } else if (element.getIdentifier()
                              .equals(FormatedPrintStringElement.PRINT_STRING_TYPE_ENUM.FQR)) {
                printer = getFQrPrinter(element.getContent());
                printersList.add(printer);
            }

        }
        return printersList;
    }
}
