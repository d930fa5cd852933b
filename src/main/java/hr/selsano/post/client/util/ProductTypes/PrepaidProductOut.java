/*
 * Product type that, like PrepaidProductIn, turns a row click into a zero-priced
 * PrepaidProductOutLineItem. The line is added to the order only after ProductHelper.prepaidAction
 * reports card data. It takes its comment and Prilog text from LineItemProperties and gets the
 * helper's null course with hold off. The card id is set inside the callback just before putItem.
 * The remaining handlers do nothing, price text is empty, required comments are relayed through
 * the helper, and draw styles the button from the product's own name and colours.
 */
package hr.selsano.post.client.util.ProductTypes;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;

import com.google.common.base.Predicate;

import hr.taltalix.pos.domain.commons.Comment;
import hr.taltalix.pos.domain.commons.Course;
import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.LineItemProperties;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.Prilog;
import hr.taltalix.pos.domain.commons.Product;
import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;
import hr.selsano.post.client.util.LineItemTypes.PrepaidProductOutLineItem;

import java.math.BigDecimal;

public class PrepaidProductOut extends Product {

	public PrepaidProductOut(final String sifra, final String naziv,
			final BigDecimal pc, final BigDecimal pdv, final BigDecimal ppot,
			final Long mjestoTroskaId, final Long nacinPotrosnjeId,
			final Integer productTypeFlag, final Boolean separatePrintFlag) {
		// sifra is dropped here, as in PrepaidProductIn.
		super(pc, pdv, ppot, mjestoTroskaId, nacinPotrosnjeId, productTypeFlag,
				separatePrintFlag);
		setName(naziv);
	}

	@Override
	protected void createInfoContent(final Product product,
			final Predicate<Product> callback) {
	}

	@Override
	public void createLineItem(final Product product, final Object activity,
			final String ipAddress, final String authentication,
			final Predicate<Orders> callback, final Object handlerObject,
			final Orders currentOrder, final LineItemProperties itemProperties) {
		// The PrepaidProductOutLineItem constructor sets this line's price to zero.
		final LineItem lineItem = new PrepaidProductOutLineItem(product);
		final ProductHelper helper = (ProductHelper) handlerObject;
		// Fixed course and hold, since the line's long-press menu has no course or hold entry to
		// change them later.
		lineItem.setCourse(Course.nullCourse(helper.getNullCourseLabel()));
		lineItem.setHoldItem(false);
		lineItem.setComment(itemProperties.getComment());
		lineItem.setPrilog(itemProperties.getPrilozi());

		// Adding is deferred to this callback, so if no card data arrives the order stays
		// unchanged and callback is not reached from here.
		helper.prepaidAction(new Predicate<TrackDataStringWrapper>() {
			@Override
			public boolean apply(final TrackDataStringWrapper input) {
				lineItem.setPaycardId(input);
				// activity is cast at each use here, and true is passed to putItem just as
				// PrepaidProductIn does.
				helper.putItem(lineItem, (Activity) activity, true, ipAddress,
						authentication, callback);
				return false;
			}
		}, (Activity) activity, lineItem);
	}

	@Override
	public void clickRowListenerImpl(final Product product,
			final Object activity, final String ipAddress,
			final String authentication, final Predicate<Orders> callback,
			final Object handlerObject, final Orders currentOrder,
			final LineItemProperties itemProperties) {
		// A row click goes straight to createLineItem with the same arguments.
		createLineItem(product, activity, ipAddress, authentication, callback,
				handlerObject, currentOrder, itemProperties);
	}

	@Override
	public String getFormatedPriceString(final BigDecimal totalPrice) {
		// Returns empty text for any totalPrice.
		return "";
	}

	@Override
	public boolean longPressListener(final Product product,
			final Object activity, final String ipAddress,
			final String authentication, final Predicate<Orders> callback,
			final Object handlerObject, final Orders currentOrder) {
		// Returns false and shows nothing on a long press.
		return false;
	}

	@Override
	protected void selectPrilozi(final Product product, final Object activity,
			final Object handlerObject, final Predicate<Prilog> callback) {
	}

	@Override
	protected void selectRequiredComment(final Product product,
			final Object activity, final Object handlerObject,
			final Predicate<Comment> callback) {
		final Activity controlerActivity = (Activity) activity;
		final ProductHelper helper = (ProductHelper) handlerObject;
		// Relays the helper's chosen Comment to the caller's callback. The inner predicate always
		// returns false.
		helper.requiredCommentSelect(product, controlerActivity,
				new Predicate<Comment>() {
					@Override
					public boolean apply(final Comment input) {
						callback.apply(input);
						return false;
					}
				});
	}

	@Override
	public void draw(final Object targetObject, final Object drawable) {
		final Button button = (Button) targetObject;
		final GradientDrawable shape = (GradientDrawable) drawable;
		button.setText(this.getName());
		// Color.parseColor throws IllegalArgumentException on unparseable text, so getColor and
		// getBackgroundColor must return valid colour strings.
		button.setTextColor(Color.parseColor(this.getColor()));
		button.setEnabled(this.getEnabled());
		// The background is recoloured only when the button is enabled.
		if (this.getEnabled()) {
			shape.setColor(Color.parseColor(this.getBackgroundColor()));
		}
	}
}
