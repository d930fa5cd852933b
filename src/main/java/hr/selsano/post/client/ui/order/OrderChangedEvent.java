/*
 * Carries an order together with the tab that raised the change; the static factory is the only
 * way to build one, and no setter lets either value change afterwards.
 */
package hr.selsano.post.client.ui.order;

import hr.taltalix.pos.domain.commons.Orders;

public class OrderChangedEvent {

    private final Orders order;
    private String tabFrom;

    private OrderChangedEvent(Orders order, String tabFrom) {
        this.order = order;
        this.tabFrom = tabFrom;
    }

    public static OrderChangedEvent newOrderChangedEvent(Orders order, String tabFrom) {
        return new OrderChangedEvent(order, tabFrom);
    }


    public Orders getOrder() {
        return order;
    }

    public String getTabFrom() {
        return tabFrom;
    }
}
