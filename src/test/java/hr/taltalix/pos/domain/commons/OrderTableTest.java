/*
 * Covers OrderTable parsing of typed input. "12.3" is table 12 with chair 3, and the chair is
 * shown only in chair mode. A comma parses the same as a dot. Empty input is valid and maps to
 * NULL_TABLE, which formats as "". Letters or a second separator make the input invalid.
 */
package hr.taltalix.pos.domain.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OrderTableTest {

    @Test
    public void typedTableAndChairAreParsedAndShownByChairMode() {
        OrderTable table = OrderTable.getOrderTable("12.3");
        assertEquals(Long.valueOf(12), table.getTable());
        assertEquals("12.3", table.getOrderTableNumberFormatted(true));
        assertEquals("12", table.getOrderTableNumberFormatted(false));
        assertEquals("5", OrderTable.getOrderTable("5").getOrderTableNumberFormatted(true));
        assertEquals(OrderTable.getOrderTable("12,3"), table);
    }

    @Test
    public void emptyInputMeansNoTableAndTextIsRejected() {
        assertTrue(OrderTable.isTableValid(""));
        assertEquals(OrderTable.NULL_TABLE, OrderTable.getOrderTable(""));
        assertEquals("", OrderTable.NULL_TABLE.getOrderTableNumberFormatted(true));
        assertFalse(OrderTable.isTableValid("12a"));
        assertFalse(OrderTable.isTableValid("1.2.3"));
    }
}
