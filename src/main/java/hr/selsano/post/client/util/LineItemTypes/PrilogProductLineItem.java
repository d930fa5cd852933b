/*
 * Line item for a Prilog entry. It builds on RegularProductLineItem but switches off that class's
 * click, long-press and footer handlers, shows no price text, and reports through cannBeInFooter
 * that it cannot be in the footer. On screen it differs only by a leading asterisk on the name
 * label. setCurrentCourse is not overridden, so course selection still goes through the parent's
 * helper call.
 */
package hr.selsano.post.client.util.LineItemTypes;

import com.google.common.base.Predicate;

import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.Product;

import java.math.BigDecimal;

public class PrilogProductLineItem extends RegularProductLineItem {

	@Override
	public void clickRowListener(final Product product, final Object activity,
			final String ipAddress, final String authentication,
			final Predicate<Orders> callback, final Object helperObject) {
	}

	@Override
	public String getFormatedPriceString(final BigDecimal totalPrice) {
		// Returns empty text for any totalPrice, so no amount appears on this line.
		return "";
	}

	@Override
	public String getNameLabelValue() {
		// Prefixes the inherited label with an asterisk; for example, a label "Salad" is shown as
		// "*Salad".
		return "*" + super.getNameLabelValue();
	}

	@Override
	public boolean longPressListener(final Orders order, final Object activity,
			final String ipAddress, final String authentication,
			final LineItem lineItem, final Predicate<Orders> callback,
			final Object helperObject) {
		// Returns false without building any menu, so the parent's six-entry menu never opens for
		// this line.
		return false;
	}

	@Override
	public void footerPanelClickListener(final Orders order,
			final Object activity, final String ipAddress,
			final String authentication, final LineItem lineItem,
			final Predicate<Orders> callback, final Object helperObject) {

	}

	@Override
	public boolean footerPanelLongPressListener(final Orders order,
			final Object activity, final String ipAddress,
			final String authentication, final LineItem lineItem,
			final Predicate<Orders> callback, final Object helperObject) {
		return false;
	}

	@Override
	public boolean cannBeInFooter() {
		return false;
	}
}
