/*
 * Creates a test Receipt with a fixed id, identifier, JIR and ZKI; clearId removes the id from a
 * given receipt.
 */
package hr.taltalix.pos.domain.commons.test;

import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.Receipt;

public class ReceiptDataTest {

    public static Receipt newTestReceiptExistingOrder(Orders order){
        Receipt receipt = new Receipt();
        receipt.setId(35L);
        receipt.setIdentifier("111");
        receipt.setJir("2cf55235-9470-4b5c-a539-463f52b109d2");
        receipt.setZki("d806d4be592303b857ea59e0db6e373d");
        return receipt;
    }

    public static Receipt clearId(Receipt receipt){
        // Changes the passed receipt in place and returns the same instance, so calls can be
        // chained.
        receipt.setId(null);
        return receipt;

    }
}
