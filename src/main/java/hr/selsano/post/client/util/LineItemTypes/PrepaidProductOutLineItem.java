/*
 * Defines how a prepaid product line behaves on an order. When built from a product its price is
 * set to zero, and its total is formatted through LineItemHelper. A long press opens a three-entry
 * menu (comment, remove, price). A footer long press shows the same menu, while a footer click
 * goes straight to the helper's order-item removal. Row clicks and course changes do nothing for
 * this type. The handlers that act cast helperObject to LineItemHelper, so callers must pass that
 * type.
 */
package hr.selsano.post.client.util.LineItemTypes;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.common.base.Predicate;
import com.google.inject.Inject;

import hr.taltalix.pos.domain.commons.Course;
import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.Product;
import hr.taltalix.pos.domain.commons.value.DefaultMenuItem;

import java.math.BigDecimal;
import java.util.List;

public class PrepaidProductOutLineItem extends LineItem {

	@Inject
	public PrepaidProductOutLineItem() {
		super();
	}

	public PrepaidProductOutLineItem(final Product product) {
		super(product);
		// Zeroes the price after the super constructor has run, so whatever price the product
		// carried is replaced for this line. The no-argument constructor leaves the price as the
		// superclass sets it.
		this.setPrice(BigDecimal.ZERO);
	}

	@Override
	public void clickRowListener(final Product product, final Object activity,
			final String ipAddress, final String authentication,
			final Predicate<Orders> callback, final Object helperObject) {
	}

	@Override
	public String getFormatedPriceString(final BigDecimal totalPrice) {
		return LineItemHelper.formatPrice(totalPrice);
	}

	@Override
	public boolean longPressListener(final Orders order, final Object activity,
			final String ipAddress, final String authentication,
			final LineItem lineItem, final Predicate<Orders> callback,
			final Object helperObject) {
		final LineItemHelper helper = (LineItemHelper) helperObject;
		// The numbers and flags are handed to LineItemHelper as given. The price entry below is
		// built with false, where RegularProductLineItem passes true.
		final DefaultMenuItem commentMenuItem = helper
				.createCommentMenuItem(2, true);
		final DefaultMenuItem itemRemoveMenuItem = helper
				.createRemoveMenuItem(3, false);
		final DefaultMenuItem priceMenuItem = helper.createPriceMenuItem(5,
				false, lineItem.getChangablePrice());
		// The dialog listener looks up the tapped index in this same list object, so the rows
		// shown and the actions dispatched stay in step.
		final List menuItems = getMenuItems(commentMenuItem,
				itemRemoveMenuItem, priceMenuItem);

		final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				final DefaultMenuItem selectedItem = (DefaultMenuItem) menuItems
						.get(which);
				// Runs the chosen entry against the original order, activity, line item and
				// callback, together with the already-cast helper.
				selectedItem.clickListener(order, activity, ipAddress,
						authentication, lineItem, callback, helper);
			}
		};

		helper.userFeedback.listUnrestrictedDialog(menuItems, dialogListener);
		// Returns false after the dialog has been requested, whatever the user later picks.
		return false;
	}

	@Override
	public void footerPanelClickListener(final Orders order,
			final Object activity, final String ipAddress,
			final String authentication, final LineItem lineItem,
			final Predicate<Orders> callback, final Object helperObject) {
		final LineItemHelper helper = (LineItemHelper) helperObject;
		// order.getId() is read here, so a footer click needs a non-null order, and activity must
		// be an Activity for the cast.
		helper.createRemoveOrderItem((Activity) activity, authentication,
				order.getId(), lineItem, ipAddress, callback);
	}

	@Override
	public boolean footerPanelLongPressListener(final Orders order,
			final Object activity, final String ipAddress,
			final String authentication, final LineItem lineItem,
			final Predicate<Orders> callback, final Object helperObject) {
		// A footer long press behaves exactly like a row long press and shows the same menu.
		return longPressListener(order, activity, ipAddress, authentication,
				lineItem, callback, helperObject);
	}

	@Override
	public void setCurrentCourse(final String ipAddress,
			final String authentication, final Object activity,
			final Predicate<Course> callback, final Object helperObject) {
	}

}
