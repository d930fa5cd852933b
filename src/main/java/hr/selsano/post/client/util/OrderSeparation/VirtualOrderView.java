/*
 * Virtual-order panel of the order-separation screen and the counterpart of MainOrderView. It
 * shows or hides its own list of views as a group and exposes its own pair of TextViews. Switching
 * away from this panel hides it, shows the main panel and returns the main view as the current
 * one. Moving an item forwards the new virtual order to the contained VirtualOrder, whereas
 * MainOrderView forwards the old one.
 */
package hr.selsano.post.client.util.OrderSeparation;

import android.view.View;
import android.widget.TextView;

import hr.taltalix.pos.domain.commons.orderSeparation.OrderHelper;
import hr.taltalix.pos.domain.commons.orderSeparation.VirtualOrder;
import hr.taltalix.pos.domain.commons.orderSeparation.VirtualOrderItem;

import java.util.List;

public class VirtualOrderView extends AbstractOrderView {

	private List<? extends View> listofComponents;
	private TextView commonRbrView;
	private TextView commonTotalView;

	public void setCommonViews(final TextView commonRbrView,
			final TextView commonTotalView) {
		this.commonRbrView = commonRbrView;
		this.commonTotalView = commonTotalView;
	}

	public void setListofComponents(
			final List<? extends View> listofComponents) {
		this.listofComponents = listofComponents;
	}

	protected void setVisible() {
		for (final View view : this.listofComponents) {
			// Iterates listofComponents, so setListofComponents must be called before any
			// visibility change.
			view.setVisibility(View.VISIBLE);

		}
	}

	protected void setInvisible() {
		for (final View view : this.listofComponents) {
			view.setVisibility(View.GONE);

		}
	}

	@Override
	protected AbstractOrderView switchOrder(final MainOrderView mainOrder,
			final VirtualOrderView newVirtOrder) {
		// Hides the passed newVirtOrder rather than this. changeCurrentOrderView supplies the
		// currently visible virtual view here.
		newVirtOrder.setInvisible();
		mainOrder.setVisible();
		return mainOrder;
	}

	@Override
	public Boolean changeItemOrder(final VirtualOrderItem orderItem,
			final VirtualOrder newVirtualOrder,
			final VirtualOrder oldVirtualOrder, final OrderHelper helper) {
		// Forwards newVirtualOrder and the helper to the containing order and returns that call's
		// Boolean unchanged. The containing order must already be set.
		return this.getContainigOrder().changeItemOrder(orderItem,
				newVirtualOrder, helper);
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
