/*
 * Abstract base for sellable products in the product grid, holding price, pdv, ppot, cost center
 * and price menu data with Gson keys and JPA and validation annotations. Screen work is left
 * abstract: drawing, info panels, the comment and prilog pickers, long press and building the line
 * item, with views and helpers passed as plain Object. A tap goes through itemClickListener, then
 * clickRowListener, then addLineItem, which collects a LineItemProperties through a chain of
 * callbacks: an optional required comment, then an optional prilog, and finally
 * clickRowListenerImpl. Each step resumes only from inside the previous step's callback, so a
 * subclass picker that never calls back stops the line item from being added.
 */
package hr.taltalix.pos.domain.commons;

import com.google.common.base.Predicate;
import com.google.gson.annotations.SerializedName;
import com.wordnik.swagger.annotations.ApiModel;

import hr.taltalix.pos.domain.commons.gsonHelper.TypeIdentificator;

import java.math.BigDecimal;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.validation.constraints.DecimalMin;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

@ApiModel("A POS product")
public abstract class Product extends ProductGrid<Product> {

	public static final String REQUIRED_COMMENTS_NAME = "hasRequiredComments";
	
	public static final String PRODUCT_TYPE_FLAG_NAME = "productType";
	public static final String PRICE_NAME = "price";
	public static final String PRICE = "PRICE";
	public static final String PDV_NAME = "pdv";
	public static final String PDV = "PDV";
	public static final String PPOT_NAME = "ppot";
	public static final String PPOT = "PPOT";
	public static final String COST_CENTER_ID_NAME = "costCenterId";
	public static final String COST_CENTER_ID = "COST_CENTER_ID";
	public static final String PRICE_MENU_ID_NAME = "priceMenuId";
	public static final String PRICE_MENU_ID = "PRICE_MENU_ID";
	public static final String CHANGABLE_PRICE_NAME = "changablePrice";
	public static final String CHANGABLE_PRICE = "CHANGABLE_PRICE";
	public static final String PRILOZI_NAME = "hasPrilozi";
	
	/**
	 * Gets the price.
	 * @return the price
	 */
	public BigDecimal getPrice() {
		return price;
	}
	
	/**
	 * Gets the pdv.
	 * @return the pdv
	 */
	public BigDecimal getPdv() {
		return pdv;
	}
	
	/**
	 * Gets the ppot.
	 * @return the ppot
	 */
	public BigDecimal getPpot() {
		return ppot;
	}

	/**
	 * Gets the cost center ID.
	 * @return the costCenterId
	 */
	public Long getCostCenterId() {
		return costCenterId;
	}

	/**
	 * @return the priceMenuId
	 */
	public Long getPriceMenuId() {
		return priceMenuId;
	}
	
	/**
	 * Gets the product type flag.
	 * @return the productType
	 */
	public Integer getProductType() {
		return productType;
	}

	/**
	 * Gets the changable price flag.
	 * @return the changablePrice
	 */
	public Boolean getChangablePrice() {
		return changablePrice;
	}
	
	/**
	 * Gets the flag indicating required comments.
	 * @return the hasRequiredComments
	 */
	public Boolean getRequiredComments() {
		return requiredComments;
	}
	
	/**
	 * @return the hasPrilozi
	 */
	public boolean isHasPrilozi() {
		return hasPrilozi;
	}
	
	/**
	 * Starts at ZERO, as do pdv and ppot, so a product built by the no-argument constructor has
	 * zero amounts until Gson or the other constructor sets them.
	 */
	@SerializedName(PRICE_NAME)
	@Basic
	@DecimalMin("0")
	@Min(1)
	@NotNull
	@Column(name = PRICE, nullable = false)
	private BigDecimal price = BigDecimal.ZERO;

	@SerializedName(PDV_NAME)
	@Basic
	@NotNull
	@Column(name = PDV, nullable = false)
	private BigDecimal pdv = BigDecimal.ZERO;

	@SerializedName(PPOT_NAME)
	@Basic
	@NotNull
	@Column(name = PPOT, nullable = false)
	private BigDecimal ppot = BigDecimal.ZERO;

	@SerializedName(COST_CENTER_ID_NAME)
	@Basic
	@NotNull
	@Column(name = COST_CENTER_ID, nullable = false)
	private Long costCenterId;
	
	@SerializedName(PRICE_MENU_ID_NAME)
	@Basic
	@NotNull
	@Column(name = PRICE_MENU_ID, nullable = false)
	private Long priceMenuId;
	
	@SerializedName(PRODUCT_TYPE_FLAG_NAME)
	@TypeIdentificator
	@Basic
	private Integer productType;
	
	@SerializedName(CHANGABLE_PRICE_NAME)
	@Basic
	@NotNull
	@Column(name = CHANGABLE_PRICE, nullable = false)
	private Boolean changablePrice;
	
	@SerializedName(REQUIRED_COMMENTS_NAME)
	@Basic
	private Boolean requiredComments;
	
	@SerializedName(PRILOZI_NAME)
	private boolean hasPrilozi;
	
	protected abstract void createInfoContent(Product product, Predicate<Product> infoCallback);
	public abstract String getFormatedPriceString(BigDecimal price);
	
	@Override
	public abstract boolean longPressListener(Product product, Object view, String ipAdresa, String authorization, Predicate<Orders> senderCallback, Object helper, Orders currentOrder);

	@Override
	public abstract void draw(Object view, Object layout);
	
	/**
	 * Creates a new instance of class {@link Product}.
	 */
	public Product() {

	}
	
	/**
	 * Sets every field except requiredComments, which stays null and so counts as false, and
	 * hasPrilozi, which stays false; a null amount argument replaces the ZERO default with null.
	 */
	public Product(BigDecimal price, BigDecimal pdv, BigDecimal ppot, Long costCenterId, Long priceMenuId, Integer productType, Boolean changablePrice) {
		this.price = price;
		this.ppot = ppot;
		this.pdv = pdv;
		this.costCenterId = costCenterId;
		this.priceMenuId = priceMenuId;
		this.productType = productType;
		this.changablePrice = changablePrice;
	}
	
	/**
	 * 
	 * @param product
	 * @param view
	 * @param ipAdresa
	 * @param authorization
	 * @param senderCallback
	 * @param helper
	 * @param currentOrder
	 * @param lineItemProperties
	 */
	protected abstract void clickRowListenerImpl(Product product, Object view, String ipAdresa, String authorization, Predicate<Orders> senderCallback, Object helper, Orders currentOrder, LineItemProperties lineItemProperties);
	
	@Override
	public void clickRowListener(Product product, Object view, String ipAdresa, String authorization, Predicate<Orders> senderCallback, Object helper, Orders currentOrder) {
		// addLineItem accepts any quantity; a plain tap fixes it at one.
		addLineItem(product, view, ipAdresa, authorization, helper, currentOrder, BigDecimal.ONE, senderCallback);
	}

	/**
	 * 
	 * @param product
	 * @param view
	 * @param ipAdresa
	 * @param authorization
	 * @param helper
	 * @param currentOrder
	 * @param quantity
	 * @param senderCallback
	 */
	protected void addLineItem(final Product product, final Object view, final String ipAdresa, final String authorization, final Object helper, final Orders currentOrder, final BigDecimal quantity, final Predicate<Orders> senderCallback) {

		// A fresh LineItemProperties is created on each call, so a comment or prilog picked
		// earlier never carries into the next line item.
		final LineItemProperties lineItemProperties = new LineItemProperties();
		lineItemProperties.setQuantity(quantity);

		// The flags are read from the product argument, not from this, so the chain follows
		// whichever product was tapped.
		setRequiredCommnets(lineItemProperties, product, view, new Predicate<LineItemProperties>() {

			@Override
			public boolean apply(LineItemProperties input) {
				
				setPrilozi(input, product, view, helper, new Predicate<LineItemProperties>() {

					@Override
					public boolean apply(LineItemProperties input) {
						// Reached only after both the comment step and the prilog step have called
						// back, with the same properties object they filled.
						clickRowListenerImpl(product, view, ipAdresa, authorization, senderCallback, helper, currentOrder, input);
						// setPrilozi discards this return value, and setRequiredCommnets discards
						// the one returned at the end of the outer callback.
						return false;
					}
				});
				
				return false;
			}
		}, helper);
	}
	
	/**
	 * Runs lineItemPropertiesCallback either directly, when no comment is required, or from inside
	 * the picker's callback once a Comment has been chosen.
	 */
	private void setRequiredCommnets(final LineItemProperties lineItemProperties, final Product product, final Object view, final Predicate<LineItemProperties> lineItemPropertiesCallback, final Object helper) {
		// A requiredComments flag that is null (e.g. omitted from the JSON) counts as false.
		if (Boolean.TRUE.equals(product.getRequiredComments())) {
			/*
			 * Display list of required comments
			 */
			selectRequiredComment(product, view, helper, new Predicate<Comment>() {

				@Override
				public boolean apply(Comment input) {
					// The chosen comment's value is stored before the chain continues, so later
					// steps see it.
					lineItemProperties.setComment(input.getValue());
					lineItemPropertiesCallback.apply(lineItemProperties);
					return true;
				}
			});
		} else {
			lineItemPropertiesCallback.apply(lineItemProperties);
		}
	}
	
	private void setPrilozi(final LineItemProperties lineItemProperties, final Product product, final Object view, final Object helper, final Predicate<LineItemProperties> lineItemPropertiesCallback) {
		
		// hasPrilozi is primitive, so a product whose JSON lacks the hasPrilozi key skips the
		// picker.
		if (product.hasPrilozi == true) {
			selectPrilozi(product, view, helper, new Predicate<Prilog>() {
				
				@Override
				public boolean apply(Prilog input) {
					// A null Prilog leaves prilozi unset but still lets the line item through; a
					// chosen Prilog contributes only its sifra.
					if (input != null) {
						lineItemProperties.setPrilozi(input.getSifra());
					}
					lineItemPropertiesCallback.apply(lineItemProperties);
					return false;
				}
			});
		}
		else {
			lineItemPropertiesCallback.apply(lineItemProperties);
		}
	}
	
    /**
     * Implementations must call the callback for the line item to be added; returning without
     * calling it ends the flow with nothing added.
     */
    protected abstract void selectRequiredComment(Product product, Object view, Object helper, Predicate<Comment> callback);
    protected abstract void selectPrilozi(Product product, Object view, Object helper, Predicate<Prilog> callback);
	public abstract void createLineItem(final Product product, final Object activity, final String ipAdresa, final String authorization, final Predicate<Orders> senderCallback, final Object helper, final Orders currentOrder, final LineItemProperties lineItemProperties);
	
	@Override
	public void itemClickListener(ProductGrid item, Object view, Object layout, Object activity, String ipAdresa, String authorization, Long priceListId, Predicate<Orders> senderCallback, Predicate<Menu> closePopupCallback, Predicate<Product> infoCallback, Object helper, Orders currentOrder, Boolean infoButtonVisible) {
		// infoButtonVisible must not be null because it is unboxed here; when it is true, the tap
		// opens info content and adds nothing.
		if (infoButtonVisible) {
			createInfoContent((Product) item, infoCallback);
		} else {
			clickRowListener((Product) item, activity, ipAdresa, authorization, senderCallback, helper, currentOrder);
		}
	}

	@Override
	public void itemLongPressListener(Product item, Object activity, String ipAdresa, String authorization, Predicate<Orders> senderCallback, Object helper, Orders currentOrder, Boolean infoButtonVisible) {
		// A long press acts only outside info mode, so with the info button visible it does
		// nothing; a null flag fails on unboxing.
		if (infoButtonVisible == false) {
			longPressListener(item, activity, ipAdresa, authorization, senderCallback, helper, currentOrder);
		}
	}
}
