/*
 * Checks the byte commands produced by the text and QR printer builders. Each test chains builder
 * calls, builds a Printer with some content and compares getCommand against a literal byte array.
 * The order of the expected bytes therefore fixes the order in which the builder emits its
 * sequences. The tests cover styled text, nested printers, and QR settings followed by their data.
 */
package hr.selsano.bixolon.driver.general;

import static org.junit.Assert.assertArrayEquals;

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

import java.util.Arrays;

import org.junit.Test;

public class PrinterBuilderTest {

    @Test
    public void textIsStyledInOrderThenEncodedInTheCodePage() {
        byte[] latin2 = TextPrinterBuilder.aPrinterBuilder()
                .withTextControlSequence(Print.INITIALIZATION)
                .withCodePage(CodePage.CP_852_LATIN2)
                .withTextControlSequence(CharacterSize.NORMAL)
                .withTextControlSequence(DeviceFont.DEVICE_FONT_A)
                .withTextControlSequence(Emphasize.EMPHASIZED_OFF)
                .withTextControlSequence(Reverse.REVERSE_OFF)
                .withTextControlSequence(Underline.UNDERLINE_OFF)
                .withTextControlSequence(Print.PRINT_LINE_FEED)
                .buildPrinter("Čašaćžđ")
                .getCommand();
        // The expected bytes hold one group per builder call, in call order, and then the text.
        // The 'a' letters stay ASCII, and each other character of the seven becomes one byte of
        // the chosen code page.
        assertArrayEquals(bytes(0x1B, 0x40, 0x1B, 0x74, 18, 0x1D, 0x21, 0x00, 0x1B, 0x4D, 0x00, 0x1B, 0x45, 0x00,
                0x1D, 0x42, 0x00, 0x1B, 0x2D, 0x00, 0x0A, 0xAC, 'a', 0xE7, 'a', 0x86, 0xA7, 0xD0), latin2);

        // The last two bytes are the UTF-8 encoding of the single character, so in this mode a
        // character can take several bytes instead of one.
        byte[] utf8 = TextPrinterBuilder.aPrinterBuilder().withCodePage(CodePage.UTF_8).buildPrinter("č").getCommand();
        assertArrayEquals(bytes(0x1C, 0x28, 0x43, 0x02, 0x00, 0x30, 0x02, 0xC4, 0x8D), utf8);
    }

    @Test
    public void builtPrintersNestWithAlignmentAndSize() {
        Printer large = TextPrinterBuilder.aPrinterBuilder()
                .withControlSequences(Alignment.LEFT)
                .withTextControlSequence(CharacterSize.LARGE)
                .buildPrinter("A");
        // The outer builder copies the inner printer's whole command in place, between its own
        // alignment and its line feed. Building with an empty string adds no text bytes.
        byte[] command = TextPrinterBuilder.aPrinterBuilder()
                .withControlSequences(Alignment.CENTER)
                .withControlSequences(large)
                .withControlSequences(Print.PRINT_LINE_FEED)
                .buildPrinter("")
                .getCommand();
        assertArrayEquals(bytes(0x1B, 0x61, 0x01, 0x1B, 0x61, 0x00, 0x1D, 0x21, 0x11, 'A', 0x0A), command);
    }

    @Test
    public void qrCodeIsSetUpThenStoredAndPrinted() {
        // General and QR sequences go to separate groups. The alignment comes first, then each QR
        // setting in call order, then a block ending in the four content characters, then one last
        // fixed sequence.
        byte[] command = QrPrinterBuilder.aPrinterBuilder()
                .withGeneralControlSequence(Alignment.CENTER)
                .withQrControlSequence(QrCodeModel.MODEL2)
                .withQrControlSequence(QrCodeSize.SIZE8)
                .withQrControlSequence(QrCodeErrorCorrectionLevel.M)
                .buildPrinter("hr=1")
                .getCommand();
        assertArrayEquals(bytes(0x1B, 0x61, 0x01,
                0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00,
                0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, 0x08,
                0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, 0x31,
                0x1D, 0x28, 0x6B, 0x07, 0x00, 0x31, 0x50, 0x30, 'h', 'r', '=', '1',
                0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30), command);

        // Three hundred data characters cannot be counted in a single byte, so this case checks
        // that the length is split over two bytes.
        char[] longData = new char[300];
        Arrays.fill(longData, 'x');
        // Only the first 13 bytes are compared: the size setting and the next header up to its
        // length bytes. The 300 data bytes are left out.
        byte[] store = QrPrinterBuilder.aPrinterBuilder()
                .withQrControlSequence(QrCodeSize.SIZE6)
                .buildPrinter(new String(longData))
                .getCommand();
        // 303 bytes follow pL pH: 0x2F + 0x01 * 256
        assertArrayEquals(bytes(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, 0x06, 0x1D, 0x28, 0x6B, 0x2F, 0x01),
                Arrays.copyOf(store, 13));
    }

    /**
     * Narrows each int to a byte so that values above 127, such as 0xAC, can be written as hex
     * literals. The cast keeps the low eight bits, and chars like 'a' widen to int on the way in.
     */
    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }
}
