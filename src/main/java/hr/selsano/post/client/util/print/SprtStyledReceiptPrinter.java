/*
 * Produces raw printer bytes in two ways: getStringPrinterData re-encodes plain text as single
 * bytes after a fixed prefix, and getPrinterCommand turns the element list given to
 * setFormatedElementsList into one command. For the latter each element gets its own
 * TextPrinterBuilder printer chosen by its style: normal text, enlarged text, or Barcode output
 * for qr and fqr. These printers are chained in list order as control sequences of a single
 * builder over empty text. The element list is the only state kept between calls and must be set
 * before getPrinterCommand runs.
 */
package hr.selsano.post.client.util.print;

import com.printer.sdk.Barcode;

import hr.selsano.bixolon.driver.command.general.Alignment;
import hr.selsano.bixolon.driver.command.print.CharacterSize;
import hr.selsano.bixolon.driver.command.print.CodePage;
import hr.selsano.bixolon.driver.general.Printer;
import hr.selsano.bixolon.driver.general.TextControlSequence;
import hr.selsano.bixolon.driver.general.TextPrinterBuilder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SprtStyledReceiptPrinter implements StyledReceiptPrinter {

    /**
     * Set from outside and read only by createPrintersList; null until setFormatedElementsList
     * runs.
     */
    private List<FormatedPrintStringElement> formatedElementsList;

    /**
     * Used for "b" elements: left aligned, code page 852, large size plus one further raw size
     * sequence.
     */
    private Printer getBiggerTextPrinter(String printString) {
        return TextPrinterBuilder.aPrinterBuilder()
                .withCodePage(CodePage.CP_852_LATIN2)
                .withControlSequences(Alignment.LEFT)
                .withTextControlSequence(CharacterSize.LARGE)
                .withTextControlSequence(new TextControlSequence() {
                    @Override
                    public byte[] getCommand() {
                        // Raw bytes sent after CharacterSize.LARGE as an additional text control
                        // sequence.
                        return new byte[]{0x1D, 0x21, 0x10};

                    }
                })
                .buildPrinter(printString);

    }

    /**
     * Default style for untagged text: same code page and alignment as the bold printer, normal
     * size, no extra sequence.
     */
    private Printer getClassictextPrinter(String s) {
        return TextPrinterBuilder.aPrinterBuilder()
                .withCodePage(CodePage.CP_852_LATIN2)
                .withControlSequences(Alignment.LEFT)
                .withTextControlSequence(CharacterSize.NORMAL)
                .buildPrinter(s);
    }

    /**
     * The barcode bytes are turned into a String with ISO-8859-1, the builder's charset when no
     * code page is set, so they reach the printer unchanged.
     */
    private Printer getFqrPrinter(String fqrToPrint) {
        // The bytes from getBarcodeData pass through as text; the builder adds only centre
        // alignment and sets no code page.
        Barcode fqrCssBarcode = new Barcode((byte) 102, 0, 76, 5, fqrToPrint);
        byte[] imageData = fqrCssBarcode.getBarcodeData();
        return TextPrinterBuilder.aPrinterBuilder()
                .withControlSequences(Alignment.CENTER)
                .buildPrinter(new String(imageData, StandardCharsets.ISO_8859_1));
    }

    private Printer getQrPrinter(String qrCodeToPrint) {
        // Same route as the fqr printer but with other Barcode arguments, no alignment and a
        // normal-size sequence.
        Barcode cssBarcode = new Barcode((byte) 102, 2, 2, 4, qrCodeToPrint);
        byte[] imageData = cssBarcode.getBarcodeData();
        return TextPrinterBuilder.aPrinterBuilder()
                .withControlSequences(CharacterSize.NORMAL)
                .buildPrinter(new String(imageData, StandardCharsets.ISO_8859_1));
    }


    /**
     * Builds printer bytes: a fixed three-byte prefix, then exactly one byte per UTF-16 unit, then
     * "\n". The result is a 5000-byte array, or longer when the input needs it.
     */
    private byte[] getPrintData(String input) {
        // Rebuilt on every call; keys are UTF-16 code values and values the one byte written for
        // each. Characters without a key fall through to the low-byte rule in the loop.
        Map<Integer, Byte> codeMap = new HashMap<>();
        codeMap.put(8364, (byte) 128);
        codeMap.put(8212, (byte) 130);
        codeMap.put(8222, (byte) 132);
        codeMap.put(8230, (byte) 133);
        codeMap.put(8224, (byte) 134);
        codeMap.put(8225, (byte) 135);
        codeMap.put(8240, (byte) 137);
        codeMap.put(0x0160, (byte) 138);
        codeMap.put(8249, (byte) 139);
        codeMap.put(346, (byte) 140);
        codeMap.put(356, (byte) 141);
        codeMap.put(381, (byte) 142);
        codeMap.put(377, (byte) 143);
        codeMap.put(8216, (byte) 145);
        codeMap.put(8217, (byte) 146);
        codeMap.put(8220, (byte) 147);
        codeMap.put(8221, (byte) 148);
        codeMap.put(8226, (byte) 149);
        codeMap.put(8211, (byte) 150);
        codeMap.put(8212, (byte) 151);
        codeMap.put(9492, (byte) 153);
        codeMap.put(0x0161, (byte) 154);
        codeMap.put(8250, (byte) 155);
        codeMap.put(347, (byte) 156);
        codeMap.put(357, (byte) 157);
        codeMap.put(382, (byte) 158);
        codeMap.put(378, (byte) 159);
        codeMap.put(160, (byte) 160);
        codeMap.put(711, (byte) 161);
        codeMap.put(728, (byte) 162);
        codeMap.put(321, (byte) 163);
        codeMap.put(164, (byte) 164);
        codeMap.put(260, (byte) 165);
        codeMap.put(166, (byte) 166);
        codeMap.put(167, (byte) 167);
        codeMap.put(0x00A8, (byte) 168);
        codeMap.put(169, (byte) 169);
        codeMap.put(350, (byte) 170);
        codeMap.put(0x00AB, (byte) 171);
        codeMap.put(0x00AC, (byte) 172);
        codeMap.put(173, (byte) 173);
        codeMap.put(174, (byte) 174);
        codeMap.put(379, (byte) 175);
        codeMap.put(176, (byte) 176);
        codeMap.put(177, (byte) 177);
        codeMap.put(731, (byte) 178);
        codeMap.put(322, (byte) 179);
        codeMap.put(0x00B4, (byte) 180);
        codeMap.put(0x00B5, (byte) 181);
        codeMap.put(0x00B6, (byte) 182);
        codeMap.put(0x00B7, (byte) 183);
        codeMap.put(184, (byte) 184);
        codeMap.put(0x0105, (byte) 185);
        codeMap.put(351, (byte) 186);
        codeMap.put(0x00BB, (byte) 187);
        codeMap.put(317, (byte) 188);
        codeMap.put(0x02DD, (byte) 189);
        codeMap.put(0x013E, (byte) 190);
        codeMap.put(380, (byte) 191);
        codeMap.put(340, (byte) 192);
        codeMap.put(193, (byte) 193);
        codeMap.put(194, (byte) 194);
        codeMap.put(258, (byte) 195);
        codeMap.put(0x00C4, (byte) 196);
        codeMap.put(313, (byte) 197);
        codeMap.put(0x0106, (byte) 198);
        codeMap.put(0x00C7, (byte) 199);
        codeMap.put(0x010C, (byte) 200);
        codeMap.put(0x00C9, (byte) 201);
        codeMap.put(0x0118, (byte) 202);
        codeMap.put(0x00CB, (byte) 203);
        codeMap.put(0x011A, (byte) 204);
        codeMap.put(0x00CD, (byte) 205);
        codeMap.put(0x00CE, (byte) 206);
        codeMap.put(0x010E, (byte) 207);
        codeMap.put(0x0110, (byte) 208);
        codeMap.put(0x0143, (byte) 209);
        codeMap.put(0x0147, (byte) 210);
        codeMap.put(0x00D3, (byte) 211);
        codeMap.put(0x00D4, (byte) 212);
        codeMap.put(0x0150, (byte) 213);
        codeMap.put(0x00D6, (byte) 214);
        codeMap.put(0x00D7, (byte) 215);
        codeMap.put(0x0158, (byte) 216);
        codeMap.put(0x016E, (byte) 217);
        codeMap.put(0x00DA, (byte) 218);
        codeMap.put(0x0170, (byte) 219);
        codeMap.put(0x00DC, (byte) 220);
        codeMap.put(0x00DD, (byte) 221);
        codeMap.put(0x0162, (byte) 222);
        codeMap.put(0x00DF, (byte) 223);
        codeMap.put(0x0155, (byte) 224);
        codeMap.put(0x00E1, (byte) 225);
        codeMap.put(0x00E2, (byte) 226);
        codeMap.put(0x0103, (byte) 227);
        codeMap.put(0x00E4, (byte) 228);
        codeMap.put(0x013A, (byte) 229);
        codeMap.put(0x0107, (byte) 230);
        codeMap.put(0x00E7, (byte) 231);
        codeMap.put(0x010D, (byte) 232);
        codeMap.put(0x00E9, (byte) 233);
        codeMap.put(0x0119, (byte) 234);
        codeMap.put(0x00EB, (byte) 235);
        codeMap.put(0x011B, (byte) 236);
        codeMap.put(0x00ED, (byte) 237);
        codeMap.put(0x00EE, (byte) 238);
        codeMap.put(0x010F, (byte) 239);
        codeMap.put(0x0111, (byte) 240);
        codeMap.put(0x0144, (byte) 241);
        codeMap.put(0x0148, (byte) 242);
        codeMap.put(0x00F3, (byte) 243);
        codeMap.put(0x00F4, (byte) 244);
        codeMap.put(0x0151, (byte) 245);
        codeMap.put(0x00F6, (byte) 246);
        codeMap.put(0x00F7, (byte) 247);
        codeMap.put(0x0159, (byte) 248);
        codeMap.put(0x016F, (byte) 249);
        codeMap.put(0x00FA, (byte) 250);
        codeMap.put(0x0171, (byte) 251);
        codeMap.put(0x00FC, (byte) 252);
        codeMap.put(0x00FD, (byte) 253);
        codeMap.put(0x0163, (byte) 254);
        codeMap.put(0x02D9, (byte) 255);

        // Unused bytes stay zero and are returned with the data. Input longer than 4996 characters
        // gets an array just large enough for it.
        byte[] input_new = new byte[Math.max(5000, input.length() + 4)];
        // Any exception is caught without action and the array is returned as filled so far.
        try {
            // The "UNICODE" charset writes a two-byte byte-order mark before big-endian data,
            // which is why the loop starts at i = 2.
            byte[] inputbytes = input.getBytes("UNICODE");//utf-16
            // Fixed prefix at indexes 0 to 2; text bytes begin at index 3.
            input_new[0] = 0x1b;
            input_new[1] = 0x74;
            input_new[2] = 0x1e;

            int index = 3;
            // Each step reads one UTF-16 unit and writes one byte, so a character outside the
            // basic plane becomes two bytes, one from each surrogate.
            for (int i = 2; i < inputbytes.length; i += 2) {
                // Rebuilds the 16-bit code; this charset writes the high byte first, at i.
                int iunicode = (((int) inputbytes[i]) & 0xff) * 256 + (((int) inputbytes[i + 1]) & 0xff);
                // Example: "Š" encodes as FE FF 01 60; at i = 2 the code is 1*256+0x60 = 0x0160, a
                // key, so byte 138 goes to index 3. "A" (00 41) has no key and keeps 0x41.
                if (codeMap.get(iunicode) != null) {
                    input_new[index] = codeMap.get(iunicode);
                } else {
                    // An unmapped character keeps only its low byte, at i+1, so the high byte is
                    // dropped.
                    input_new[index] = inputbytes[i + 1];
                }
                index++;
            }
            // The newline follows the last character, e.g. at index 4 for a one-character input;
            // an empty string yields only the prefix and the newline.
            input_new[index] = '\n';
        } catch (Exception e) {

        }
        return input_new;
    }


    /**
     * Ignores the element list; only the text passed in is encoded.
     */
    @Override
    public byte[] getStringPrinterData(String input) {
        return getPrintData(input);
    }

    /**
     * Each element's printer is added to one builder as a control sequence in list order, then
     * built over empty text, so the returned command carries the element printers in that order.
     * Throws NullPointerException if no list was set.
     */
    public byte[] getPrinterCommand() {
        TextPrinterBuilder allCommandsPrinter = TextPrinterBuilder.aPrinterBuilder();
        for (Printer printer : createPrintersList()) {
            allCommandsPrinter.withControlSequences(printer);
        }
        return allCommandsPrinter.buildPrinter("").getCommand();
    }

    public void setFormatedElementsList(List<FormatedPrintStringElement> formatedElementsList) {
        this.formatedElementsList = formatedElementsList;
    }

    /**
     * One printer per element; an element with a null identifier, from an unknown tag, throws
     * NullPointerException at the first equals.
     */
    private List<Printer> createPrintersList() {

        List<Printer> printerList = new ArrayList<>();

        //Filter the string with styles
        for (FormatedPrintStringElement item : formatedElementsList) {
            if (item.getIdentifier().equals(
                    FormatedPrintStringElement.PRINT_STRING_TYPE_ENUM.CLASSIC)) {
                printerList.add(getClassictextPrinter(item.getContent()));
            } else if (item.getIdentifier().equals(
                    FormatedPrintStringElement.PRINT_STRING_TYPE_ENUM.BOLD)) {
                printerList.add(getBiggerTextPrinter(item.getContent()));
            } else {

                // QR and FQR are the only constants left, so every element yields exactly one
                // printer.
                if (item.getIdentifier().equals(
                        FormatedPrintStringElement.PRINT_STRING_TYPE_ENUM.QR)) {
                    printerList.add(getQrPrinter(item.getContent()));
                }
                if (item.getIdentifier().equals(
                        FormatedPrintStringElement.PRINT_STRING_TYPE_ENUM.FQR)) {
                    printerList.add(getFqrPrinter(item.getContent()));
                }
            }
        }

        return printerList;
    }
}
