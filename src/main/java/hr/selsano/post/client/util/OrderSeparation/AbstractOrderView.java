/*
 * Base for the two panels of the order-separation screen: the main order and a virtual order. The
 * screen swaps between them by hiding one group of views and showing the other.
 * changeCurrentOrderView delegates to the subclass's switchOrder, which returns whichever view is
 * now visible, so callers keep that return value as the current view. Each view also holds the
 * VirtualOrder it stands for, and subclasses forward item moves to it.
 */
package hr.selsano.post.client.util.OrderSeparation;

import android.widget.TextView;

import hr.taltalix.pos.domain.commons.orderSeparation.OrderHelper;
import hr.taltalix.pos.domain.commons.orderSeparation.VirtualOrder;
import hr.taltalix.pos.domain.commons.orderSeparation.VirtualOrderItem;

public abstract class AbstractOrderView {
	private VirtualOrder containigOrder;

	public AbstractOrderView changeCurrentOrderView(
			final MainOrderView mainOrder,
			final VirtualOrderView currentlyVisibleOrder) {
		// The result is the view that became visible: MainOrderView returns the virtual view it
		// was given, and VirtualOrderView returns the main view.
		return this.switchOrder(mainOrder, currentlyVisibleOrder);
	}

	public VirtualOrder getContainigOrder() {
		return this.containigOrder;
	}

	public void setContainigOrder(final VirtualOrder containigOrder) {
		this.containigOrder = containigOrder;
	}

	public abstract Boolean changeItemOrder(VirtualOrderItem orderItem,
			VirtualOrder newVirtualOrder, VirtualOrder oldVirtualOrder,
			OrderHelper helper);

	public abstract TextView getCommonRbrView();

	public abstract TextView getCommonTotalView();

	protected AbstractOrderView abstractOrderView;

	protected abstract void setInvisible();

	protected abstract void setVisible();

	protected abstract AbstractOrderView switchOrder(MainOrderView mainOrder,
			VirtualOrderView newVirtOrder);
}
