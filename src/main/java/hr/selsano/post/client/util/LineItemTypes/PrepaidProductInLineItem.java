/*
 * Line item for prepaid products. Its long-press menu offers only comment, remove and price, and a
 * footer click removes the item through LineItemHelper. Row clicks and course selection do
 * nothing. The helper and activity arrive as Object and are cast, so callers must pass a
 * LineItemHelper and an Activity.
 */
package hr.selsano.post.client.util.LineItemTypes;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.google.common.base.Predicate;
import com.google.inject.Inject;

import hr.taltalix.pos.domain.commons.Course;
import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.Product;
import hr.taltalix.pos.domain.commons.value.DefaultMenuItem;

import java.math.BigDecimal;
import java.util.List;

public class PrepaidProductInLineItem  extends LineItem {

	
	@Inject
	public PrepaidProductInLineItem(){
		
	}
	
	public PrepaidProductInLineItem(Product product) {
		super(product);
	}

	@Override
	public String getFormatedPriceString(BigDecimal priceInLineItem) {
		// Price text comes from the shared static formatter, so it matches the helper's format.
		return LineItemHelper.formatPrice(priceInLineItem);
	}

	@Override
	public boolean longPressListener(final Orders currentOrder, final Object activityObject,
			final String ipAddress, final String authHeader,
			final LineItem lineItem, final Predicate<Orders> callback,
			final Object helperObject) {
		
		final LineItemHelper helper = (LineItemHelper)helperObject;
		final Activity currentActivity = (Activity)activityObject;
		
		// Only entries 1, 2 and 4 are used, which gives the comment, remove and price items the
		// index values 2, 3 and 5.
		Integer indexNumber[] = {1,2,3,4,5,6};
		// Only the comment entry is marked checked; remove and price are built with false.
		DefaultMenuItem newComment =  helper.createCommentMenuItem (indexNumber[1], true);
		final List<DefaultMenuItem> menuItems = getMenuItems( 
				newComment,
				helper.createRemoveMenuItem (indexNumber[2], false),
				helper.createPriceMenuItem (indexNumber[4], false, lineItem.getChangablePrice())
				);
		
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick ( final DialogInterface dialog, final int which ) {
				// which is applied to menuItems directly, so the dialog must list the items in the
				// same order as this list.
				final DefaultMenuItem menuItem = menuItems.get( which );
				menuItem.clickListener( currentOrder, currentActivity, ipAddress, authHeader, lineItem, callback, helper );
			}
		};
		
		helper.userFeedback.listUnrestrictedDialog( menuItems, clickListener );
		
		return false;
	}

	@Override
	public void footerPanelClickListener(Orders currentOrder,
			Object activityObject, String ipAddress, String authHeader,
			LineItem lineItem, Predicate<Orders> callback, Object helperObject) {
		final LineItemHelper helper = (LineItemHelper)helperObject;
		final Activity currentActivity = (Activity)activityObject;
		helper.createRemoveOrderItem( currentActivity, authHeader, currentOrder.getId(), lineItem, ipAddress, callback );
	}

	@Override
	public boolean footerPanelLongPressListener(final Orders currentOrder,
			final Object activityObject, final String ipAddress,
			final String authHeader, final LineItem lineItem,
			final Predicate<Orders> callback, final Object helperObject) {
		// A footer long press shows the same menu as a row long press.
		return longPressListener(currentOrder, activityObject, ipAddress, authHeader, lineItem, callback, helperObject);
	}
	
	@Override
	public void clickRowListener(final Product product,
			final Object activityObject, final String ipAddress,
			final String authHeader, final Predicate<Orders> callback,
			final Object helperObject) {
		
		// nothing to do
	}

	@Override
	public void setCurrentCourse(String authHeader, String ipAddress,
			Object activityObject, Predicate<Course> callback,
			Object helperObject) {
		// Course selection is ignored for this item type, and the callback is never called.
		return;
		
	}

}
