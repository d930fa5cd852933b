/*
 * Builds a sample regular-product line item with a fixed name, price marked not changeable and
 * sendToOrder switched off.
 */
package hr.selsano.post.client.util.LineItemTypes;

import hr.taltalix.pos.domain.commons.LineItem;

public class LineItemDataTest {

    public static LineItem newRegularProductLineItemPivo() {
        LineItem pivo = new RegularProductLineItem();
        pivo.setName("PIVO 0,5 TOČ");
        pivo.setChangablePrice(false);
        pivo.setSendToOrder(false);
        return pivo;
    }

}
