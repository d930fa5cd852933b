/*
 * A product sold as one plain line item. A tap creates a RegularProductLineItem from the given
 * LineItemProperties and sends it through ProductHelper.putItem; a long press first asks for a
 * quantity and then hands it to addLineItem. Comment and prilog pickers, the course label and
 * network calls all go through the ProductHelper passed in as an Object. Activity arguments are
 * cast to Activity, so other types cause ClassCastException.
 */
package hr.selsano.post.client.util.ProductTypes;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;

import com.google.common.base.Predicate;

import hr.taltalix.pos.domain.commons.Comment;
import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.LineItemProperties;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.Prilog;
import hr.taltalix.pos.domain.commons.Product;
import hr.selsano.post.client.util.LineItemTypes.RegularProductLineItem;

import java.math.BigDecimal;

public class RegularProduct extends Product {

	public RegularProduct() {
	}

	public RegularProduct(String code, String name, BigDecimal price, BigDecimal discountedPrice,
						  BigDecimal taxAmount, Long priceMenuListId, Long id, Integer sortOrder,
						  Boolean hasPrilozi) {
		// The code argument is not passed on here.
		super(price, discountedPrice, taxAmount, priceMenuListId, id, sortOrder, hasPrilozi);
		setName(name);
	}

	/**
	 * Prices use the shared HRK plain-number formatting from ProductHelper.
	 */
	@Override
	public String getFormatedPriceString(BigDecimal value) {
		return ProductHelper.formatPrice(value);
	}

	/**
	 * Copies comment, prilozi and quantity from value, takes course and hold flag from
	 * currentOrder, and puts the item without a progress indicator. Quantity is stored as a
	 * double: a BigDecimal such as 1.5 becomes 1.5d, and very precise values lose digits.
	 */
	@Override
	public void createLineItem(final Product product, final Object activity, final String posAndroidUrl,
							   final String authorization, final Predicate<Orders> callback,
							   final Object productHelperInternal, Orders currentOrder, LineItemProperties value) {

		LineItem lineItem = new RegularProductLineItem(product);

		ProductHelper helper = (ProductHelper) productHelperInternal;

		lineItem.setComment(value.getComment());
		lineItem.setPrilog(value.getPrilozi());
		// The order's current course is requested with the localized null-course label as its
		// argument.
		lineItem.setCourse(currentOrder.getCurrentCourse(helper.getNullCourseLabel()));
		lineItem.setHoldItem(currentOrder.isHoldMode());
		lineItem.setQuantity(value.getQuantity().doubleValue());

		helper.putItem(lineItem, (Activity) activity, false, posAndroidUrl, authorization, callback);
	}

	@Override
	protected void clickRowListenerImpl(Product product, Object activity, String posAndroidUrl,
										String authorization, Predicate<Orders> callback,
										Object productHelper, Orders currentOrder, LineItemProperties value) {

		// A tap adds the item directly, with no extra dialog at this level.
		createLineItem(product, activity, posAndroidUrl, authorization, callback,
				productHelper, currentOrder, value);
	}

	/**
	 * Casts activity and helper, and wraps callback so the dialog predicate always returns false
	 * whatever callback answers.
	 */
	@Override
	protected void selectRequiredComment(final Product product, Object activity,
										 final Object productHelper, final Predicate<Comment> callback) {

		Activity a = (Activity) activity;

		ProductHelper helper = (ProductHelper) productHelper;

		helper.requiredCommentSelect(product, a, new Predicate<Comment>() {
			@Override
			public boolean apply(Comment entity) {
				callback.apply(entity);
				return false;
			}
		});
	}

	/**
	 * Passes callback straight through, so a null Prilog from the dialog reaches it unchanged.
	 */
	@Override
	protected void selectPrilozi(final Product product, Object activity, final Object productHelper,
								 Predicate<Prilog> callback) {

		Activity a = (Activity) activity;

		ProductHelper helper = (ProductHelper) productHelper;

		helper.prilogSelect(product, a, callback);
	}

	/**
	 * Same request as selectPrilozi, but wraps callback so the dialog always receives false.
	 */
	protected void selectPrilog(final Product product, Object activity, final Object productHelper,
								Predicate<Prilog> callback) {

		Activity a = (Activity) activity;

		ProductHelper helper = (ProductHelper) productHelper;

		helper.prilogSelect(product, a, new Predicate<Prilog>() {
			@Override
			public boolean apply(Prilog entity) {
				callback.apply(entity);
				return false;
			}
		});
	}

	/**
	 * The line item built here carries only the current course. changeItemQuantity opens the
	 * quantity dialog, and the chosen quantity goes with the product to addLineItem. Always
	 * returns true.
	 */
	@Override
	public boolean longPressListener(final Product product, final Object activity,
									 final String posAndroidUrl, final String authorization,
									 final Predicate<Orders> callback, final Object productHelper,
									 final Orders currentOrder) {

		ProductHelper helper = (ProductHelper) productHelper;

		LineItem lineItem = new RegularProductLineItem(product);

		lineItem.setCourse(currentOrder.getCurrentCourse(helper.getNullCourseLabel()));

		helper.changeItemQuantity(lineItem, (Activity) activity, authorization, posAndroidUrl,
				new Predicate<BigDecimal>() {
					@Override
					public boolean apply(BigDecimal quantity) {
						addLineItem(product, activity, posAndroidUrl, authorization, productHelper, currentOrder,
								quantity, callback);
						return false;
					}
				});
		return true;
	}

	/**
	 * Passes lineItem on unchanged unless the product requires a comment; in that case the chosen
	 * comment's value is set first. requiredCommentSelect turns a dismissed dialog into an empty
	 * Comment, so entity is not null here.
	 */
	private void checkForRequiredComments(final Product product, final LineItem lineItem,
										  final Activity activity, final ProductHelper helper,
										  final Predicate<LineItem> callback) {

		// A requiredComments flag that is null (e.g. omitted from the JSON) counts as false.
		if (Boolean.TRUE.equals(product.getRequiredComments())) {
			selectRequiredComment(product, activity, helper, new Predicate<Comment>() {
				@Override
				public boolean apply(Comment entity) {
					lineItem.setComment(entity.getValue());
					callback.apply(lineItem);
					return false;
				}
			});
		} else {
			callback.apply(lineItem);
		}
	}

	/**
	 * Asks for a prilog only when the product has any. A null choice leaves the line item's prilog
	 * as it was, and callback1 runs in every branch.
	 */
	private void checkForPriloziExists(final Product product, final LineItem lineItem,
									   final Activity activity, final ProductHelper helper,
									   final Predicate<LineItem> callback1) {

		if (product.isHasPrilozi() == true) {
			selectPrilog(product, activity, helper, new Predicate<Prilog>() {
				@Override
				public boolean apply(Prilog entity) {
					if (entity != null) {
						lineItem.setPrilog(entity.getSifra());
					}
					callback1.apply(lineItem);
					return false;
				}
			});
		} else {
			callback1.apply(lineItem);
		}
	}

	@Override
	public void draw(Object objectButton, Object objectBackground) {
		Button button = (Button) objectButton;
		GradientDrawable background = (GradientDrawable) objectBackground;

		button.setText(getName());
		button.setTextColor(Color.parseColor(getColor()));
		button.setEnabled(getEnabled());

		// Only enabled buttons get a fill, so a disabled one keeps its previous background.
		// Color.parseColor throws IllegalArgumentException for color strings it cannot read.
		if (getEnabled()) {
			background.setColor(Color.parseColor(getBackgroundColor()));
		}
	}

	/**
	 * Regular products add no extra info and hand the product back as is.
	 */
	@Override
	protected void createInfoContent(Product product, Predicate<Product> callback) {
		callback.apply(product);
	}
}
