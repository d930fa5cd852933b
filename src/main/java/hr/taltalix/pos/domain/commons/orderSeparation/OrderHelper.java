/*
 * Callbacks for combining and dividing items; each result comes back through action, and
 * VirtualOrder continues its work only once that happens.
 */
package hr.taltalix.pos.domain.commons.orderSeparation;

import com.google.common.base.Predicate;

import hr.taltalix.pos.domain.commons.Tupple;

public interface OrderHelper {
	
	void mergeItems(VirtualOrder currentOrder,VirtualOrderItem itemInOrder,VirtualOrderItem newItem,Predicate<VirtualOrderItem> action);
	
	void separateItem(VirtualOrder currentOrder,VirtualOrderItem itemInOrder,Double wantedQuantity,Predicate<Tupple<VirtualOrderItem,VirtualOrderItem>> action);

}
