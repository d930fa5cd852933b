/*
 * Gives an ordinary product line on an order its display and touch behaviour. A long press, or a
 * long press in the footer, opens a six-entry menu from LineItemHelper (comment, remove, quantity,
 * price, course, hold mode). The tapped entry's clickListener then runs against the same order and
 * line. A footer click hands removal of the line to the helper. setCurrentCourse passes course
 * selection to the helper along with the caller's callback. PrilogProductLineItem extends this
 * class and replaces most of these handlers.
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

public class RegularProductLineItem extends LineItem {

	@Inject
	public RegularProductLineItem() {
		super();
	}

	public RegularProductLineItem(final Product product) {
		// Keeps whatever price super(product) sets, unlike PrepaidProductOutLineItem, which zeroes
		// it.
		super(product);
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
		// Cast once, up front, so the dialog listener captures an Activity. A non-Activity
		// argument fails here with ClassCastException before any menu is built.
		final Activity controlerActivity = (Activity) activity;
		final DefaultMenuItem commentMenuItem = helper
				.createCommentMenuItem(2, true);
		final DefaultMenuItem itemRemoveMenuItem = helper
				.createRemoveMenuItem(3, false);
		final DefaultMenuItem quantityMenuItem = helper
				.createQuantityMenuItem(4, false);
		// lineItem.getChangablePrice() is read when the menu is built, not when the price entry is
		// tapped.
		final DefaultMenuItem priceMenuItem = helper.createPriceMenuItem(5,
				true, lineItem.getChangablePrice());
		final DefaultMenuItem changeCourseMenuItem = helper
				.createCourseMenuItem(7, true);
		final DefaultMenuItem changeHoldModeMenuItem = helper
				.createChangeHoldModeMenuItem(8, true);

		// The dialog resolves the tapped index against this same list object, so the six rows
		// shown and the actions run always line up.
		final List menuItems = getMenuItems(commentMenuItem,
				itemRemoveMenuItem, quantityMenuItem, priceMenuItem,
				changeCourseMenuItem, changeHoldModeMenuItem);
		final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				final DefaultMenuItem selectedItem = (DefaultMenuItem) menuItems
						.get(which);
				// Passes controlerActivity, the already-cast Activity, rather than the raw Object
				// argument.
				selectedItem.clickListener(order, controlerActivity,
						ipAddress, authentication, lineItem, callback, helper);
			}
		};
		helper.userFeedback.listUnrestrictedDialog(menuItems, dialogListener);
		// Returns false once the dialog has been requested, whatever entry is picked later.
		return false;
	}

	@Override
	public void footerPanelClickListener(final Orders order,
			final Object activity, final String ipAddress,
			final String authentication, final LineItem lineItem,
			final Predicate<Orders> callback, final Object helperObject) {
		final LineItemHelper helper = (LineItemHelper) helperObject;
		// order.getId() is dereferenced, so a footer click needs a non-null order.
		helper.createRemoveOrderItem((Activity) activity, authentication,
				order.getId(), lineItem, ipAddress, callback);
	}

	@Override
	public boolean footerPanelLongPressListener(final Orders order,
			final Object activity, final String ipAddress,
			final String authentication, final LineItem lineItem,
			final Predicate<Orders> callback, final Object helperObject) {
		return longPressListener(order, activity, ipAddress, authentication,
				lineItem, callback, helperObject);
	}

	@Override
	public void setCurrentCourse(final String ipAddress,
			final String authentication, final Object activity,
			final Predicate<Course> callback, final Object helperObject) {
		final LineItemHelper helper = (LineItemHelper) helperObject;
		// The callback is passed to the helper unchanged, and activity must be an Activity for the
		// cast.
		helper.setCurrentCourse((Activity) activity, ipAddress, authentication,
				callback);
	}

}
