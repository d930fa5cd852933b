/*
 * Builds the text frame for a card read command on a named terminal. create rejects a null or
 * empty terminal name with a checked Exception, so every instance holds a non-empty name.
 */
package hr.selsano.post.client.util.monri;

import com.google.common.base.Strings;

public class MonriCardReadRequest implements MonriRequest {
    private static final String CARD_READ_REQUEST_IDENTIFIER = "105";
    private static String CARD_READ_LANGUAGE = "HR";
    private static String CARD_READ_MIFARE_UID = "2";

    private final String terminalName;

    private MonriCardReadRequest(String terminalName) {
        this.terminalName = terminalName;
    }

    public static MonriCardReadRequest create(String terminalName) throws Exception {
        if (Strings.isNullOrEmpty(terminalName)) {
            throw new Exception("TerminalName je NULL.");
        }
        return new MonriCardReadRequest(terminalName);
    }

    @Override
    public String toString() {
        return (char) 002 + terminalName + "|" + CARD_READ_REQUEST_IDENTIFIER + "|" + CARD_READ_LANGUAGE + "|" + CARD_READ_MIFARE_UID + (char) 003 + "\n";
    }
}
