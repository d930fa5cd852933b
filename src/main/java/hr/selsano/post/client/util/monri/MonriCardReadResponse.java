/*
 * Parses a pipe-separated card read reply into identifier, terminal name and card data, and keeps
 * the raw text, which toString returns unchanged.
 */
package hr.selsano.post.client.util.monri;

import hr.taltalix.pos.domain.commons.MonriResponse;

public class MonriCardReadResponse implements MonriResponse {

    private final String response;
    private final String identifier;
    private final String terminalName;
    private final String cardData;

    private MonriCardReadResponse(String response, String identifier, String terminalName, String cardData) {
        this.response = response;
        this.identifier = identifier;
        this.terminalName = terminalName;
        this.cardData = cardData;
    }

    public static MonriCardReadResponse get(String response) {
        // split takes a regex, so the pipe is escaped; a reply 00|T1|ABC gives identifier 00,
        // terminal T1 and card data ABC, and any fields after the third are ignored.
        String[] split = response.split("\\|");

        // A reply with fewer than three fields throws ArrayIndexOutOfBoundsException; trailing
        // empty fields are dropped by split, so 00|T1| also throws.
        String identifier = split[0];
        String terminalName = split[1];
        String cardData = split[2];

        return new MonriCardReadResponse(response, identifier, terminalName, cardData);
    }

    public String getResponse() {
        return response;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getTerminalName() {
        return terminalName;
    }

    public String getCardData() {
        return cardData;
    }

    @Override
    public String toString() {
        return response;
    }
}
