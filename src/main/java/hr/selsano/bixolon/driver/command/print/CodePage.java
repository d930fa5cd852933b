/*
 * Each constant pairs the printer command that selects a character table with the Java charset the
 * text must then be encoded in. TextPrinterBuilder.withCodePage sends the first and encodes with
 * the second.
 */
package hr.selsano.bixolon.driver.command.print;

import hr.selsano.bixolon.driver.general.TextControlSequence;

import java.nio.charset.Charset;

/**
 * Selects the printer's character table and gives the charset the text is encoded in:
 * ESC t 18 for PC852 (Latin 2); FS ( C function 48 with m = 2 for UTF-8.
 */
public enum CodePage implements TextControlSequence {
    CP_852_LATIN2("IBM852", 0x1B, 0x74, 18),
    /**
     * 0x02, 0x00 are pL and pH, counting the two bytes after them: the function and m.
     */
    UTF_8("UTF-8", 0x1C, 0x28, 0x43, 0x02, 0x00, 0x30, 0x02);

    private final String charsetName;
    private final int[] command;

    CodePage(String charsetName, int... command) {
        this.charsetName = charsetName;
        this.command = command;
    }

    /**
     * Charset.forName looks the name up on each call and throws UnsupportedCharsetException when
     * the runtime has no such charset.
     */
    public Charset getCharset() {
        return Charset.forName(charsetName);
    }

    @Override
    public byte[] getCommand() {
        // A new array on every call, so a caller cannot change the stored command. Each int keeps
        // only its low eight bits, and every value here is below 0x80.
        byte[] bytes = new byte[command.length];
        for (int i = 0; i < command.length; i++) {
            bytes[i] = (byte) command[i];
        }
        return bytes;
    }
}
