/*
 * Main-order panel of the order-separation screen. It shows or hides its list of Android views as
 * a group and holds the TextViews returned by getCommonRbrView and getCommonTotalView.
 * setListofComponents must be called before any visibility change, because setVisible and
 * setInvisible iterate that list. Switching away from this panel hides it and shows the virtual
 * panel. Moving an item forwards the old virtual order to the contained VirtualOrder.
 */
package hr.selsano.post.client.util.OrderSeparation;

import android.view.View;
import android.widget.TextView;

import hr.taltalix.pos.domain.commons.orderSeparation.OrderHelper;
import hr.taltalix.pos.domain.commons.orderSeparation.VirtualOrder;
import hr.taltalix.pos.domain.commons.orderSeparation.VirtualOrderItem;

import java.util.List;

public class MainOrderView extends AbstractOrderView {
	private TextView commonRbrView;
	private TextView commonTotalView;
	private List<? extends View> listofComponents;

	public void setCommonViews(final TextView commonRbrView,
			final TextView commonTotalView) {
		this.commonRbrView = commonRbrView;
		this.commonTotalView = commonTotalView;
	}

	public void setListofComponents(
			final List<? extends View> listofComponents) {
		this.listofComponents = listofComponents;
	}

	/**
	 * Hides the passed VirtualOrderView and shows this panel, giving the starting layout in which
	 * only the main order is visible.
	 */
	public void setUpOrder(final VirtualOrderView mainOrder) {
		mainOrder.setInvisible();
		this.setVisible();
	}

	protected void setInvisible() {
		for (final View view : this.listofComponents) {
			// GONE rather than INVISIBLE, so the hidden views also give up their layout space.
			view.setVisibility(View.GONE);
		}
	}

	protected void setVisible() {
		for (final View view : this.listofComponents) {
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected AbstractOrderView switchOrder(final MainOrderView mainOrder,
			final VirtualOrderView newVirtOrder) {
		// Hides the mainOrder argument rather than this, and returns the virtual view so the
		// caller can track it as current.
		mainOrder.setInvisible();
		newVirtOrder.setVisible();
		return newVirtOrder;
	}

	@Override
	public Boolean changeItemOrder(final VirtualOrderItem orderItem,
			final VirtualOrder newVirtualOrder,
			final VirtualOrder oldVirtualOrder, final OrderHelper helper) {
		// Forwards oldVirtualOrder and the helper to the containing order's changeItemOrder.
		// setContainigOrder must have been called first, or this throws NullPointerException.
		return this.getContainigOrder().changeItemOrder(orderItem,
				oldVirtualOrder, helper);
	}

	@Override
	public TextView getCommonRbrView() {
		return this.commonRbrView;
	}

	@Override
	public TextView getCommonTotalView() {
		return this.commonTotalView;
	}

}
