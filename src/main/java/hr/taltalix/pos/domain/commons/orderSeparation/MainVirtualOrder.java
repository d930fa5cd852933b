/*
 * The order a split starts from. It is built with number 0 from every line item of an Orders,
 * keeps at least one item, answers long presses with true, and shows the plain order identifier
 * and total.
 */
package hr.taltalix.pos.domain.commons.orderSeparation;

import com.google.common.base.Predicate;

import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.Orders;

public class MainVirtualOrder extends VirtualOrder {

	private MainVirtualOrder(Integer rbr,Orders order) {
		super(rbr, order);
	}
	
	/**
	 * Adds through the predicate overload, which skips the equality check, so line items sharing
	 * an id stay separate entries.
	 */
	public static MainVirtualOrder createMainVirtualOrder(Orders order) {
		MainVirtualOrder output = new MainVirtualOrder(0, order);
		for (LineItem item : order.getLineItems()) {
			output.addItem(new VirtualOrderItem(item),new Predicate<VirtualOrderItem>() {

				@Override
				public boolean apply(VirtualOrderItem input) {
					return false;
				}
			});
		}
		return output;
	}
	
	/**
	 * Adds a ban on taking the whole quantity of the only remaining item: with one item of
	 * quantity 2.0, wanting 2.0 returns false and wanting 1.0 returns true.
	 */
	@Override
	public Boolean removeLineItemEnabled(VirtualOrderItem item,Double wantedQuantity) {
		Boolean parent = super.removeLineItemEnabled(item, wantedQuantity);
		if(!parent) {
			return false;
		} else {
			// disable removing last line item from main order
			if(item.getQuantity().compareTo(wantedQuantity) == 0 && getItems().size() == 1) 
					return false;
			else
				return true;
		}
	}
	
	@Override
	public void longPressListener(Predicate<Boolean> answerCallback) {
		//split all items from order
		answerCallback.apply(true);
	}
	
	@Override
	public String getOrderNumberLabel() {
		return getOrder().getIdentifier();
	}
	
	@Override
	public String getVirtualTotalLabelText(String totalText,String currency) {
		return totalText;
	}
	
}
