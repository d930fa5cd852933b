/*
 * Holds the orders produced by a split together with the order they came from.
 */
package hr.taltalix.pos.domain.commons.orderSeparation;

import java.util.List;

public class SeparatingOrders {

	private List<VirtualOrder> splittedOrders;
	private VirtualOrder originalOrder;
	
	public SeparatingOrders(List<VirtualOrder> splittedOrders,VirtualOrder originalOrder) {
		this.splittedOrders = splittedOrders;
		this.originalOrder = originalOrder;
	}
}
