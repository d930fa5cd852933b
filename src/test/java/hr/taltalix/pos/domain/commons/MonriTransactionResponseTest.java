/*
 * Checks that MonriTransactionResponse.get reads pipe-separated fields by position, even when the
 * trailing fields are empty, and returns an absent tip as "".
 */
package hr.taltalix.pos.domain.commons;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MonriTransactionResponseTest {

    @Test
    public void aReplyWithoutTheTrailingFieldsStillParses() {
        MonriTransactionResponse response = MonriTransactionResponse.get("001|T1|1000|0|||4111|INV7|2512|AP|00|OK|00|||||");
        assertEquals("INV7", response.getInvoiceNumber());
        assertEquals("00", response.getTransactionStatus());
        assertEquals("", response.getTipAmount());
    }
}
