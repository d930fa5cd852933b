/*
 * Product type whose button adds a prepaid line to the current order only after card data arrives.
 * A row click goes to createLineItem. That method builds a zero-priced PrepaidProductOutLineItem
 * with the entered comment and Prilog text, the helper's null course and hold off. It then asks
 * ProductHelper.prepaidAction for card data, and the line is put on the order only inside that
 * callback, once the card id is set. Long press, info content and Prilog selection do nothing, the
 * price text is empty, and draw paints the button from the product's name and colours.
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

public class PrepaidProductIn extends Product {

	public PrepaidProductIn(final String sifra, final String naziv,
			final BigDecimal pc, final BigDecimal pdv, final BigDecimal ppot,
			final Long mjestoTroskaId, final Long nacinPotrosnjeId,
			final Integer productTypeFlag, final Boolean separatePrintFlag) {
		// sifra is not passed to the super constructor, so it is not stored by this constructor.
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
		// handlerObject must be a ProductHelper; any other type fails here, before a line is
		// built.
		final ProductHelper helper = (ProductHelper) handlerObject;
		// Building through PrepaidProductOutLineItem(product) sets the line's price to zero.
		final LineItem lineItem = new PrepaidProductOutLineItem(product);
		final String comment = itemProperties.getComment();
		final String prilog = itemProperties.getPrilozi();
		lineItem.setComment(comment);
		// Course and hold are fixed here because the menu on this line type offers only comment,
		// remove and price.
		lineItem.setCourse(Course.nullCourse(helper.getNullCourseLabel()));
		lineItem.setHoldItem(false);
		lineItem.setPrilog(prilog);
		final Activity controlerActivity = (Activity) activity;
		// When this method returns, nothing has been added yet. putItem runs only if, and when,
		// the helper calls back with card data.
		helper.prepaidAction(new Predicate<TrackDataStringWrapper>() {
			@Override
			public boolean apply(final TrackDataStringWrapper input) {
				// The card id is attached before putItem, so the line placed on the order already
				// carries it.
				lineItem.setPaycardId(input);
				helper.putItem(lineItem, controlerActivity, true, ipAddress,
						authentication, callback);
				// This false is handed back to prepaidAction; nothing in this method reads it.
				return false;
			}
		}, controlerActivity, lineItem);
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
		return "";
	}

	@Override
	public boolean longPressListener(final Product product,
			final Object activity, final String ipAddress,
			final String authentication, final Predicate<Orders> callback,
			final Object handlerObject, final Orders currentOrder) {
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
		// Relays the helper's chosen Comment to the caller's callback. The inner predicate returns
		// false whatever callback.apply returns.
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
		final Button targetButon = (Button) targetObject;
		final GradientDrawable shape = (GradientDrawable) drawable;
		targetButon.setText(this.getName());
		// Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
		// getColor must return a form such as "#FF0000".
		targetButon.setTextColor(Color.parseColor(this.getColor()));
		targetButon.setEnabled(this.getEnabled());
		// Only an enabled button gets its background recoloured, so a disabled one keeps the
		// drawable's current colour.
		if (this.getEnabled()) {
			shape.setColor(Color.parseColor(this.getBackgroundColor()));
		}
	}

}
