/*
 * A line item's share inside a VirtualOrder: it carries the chosen quantity, its total and display
 * data taken from the line item. Gson writes only the annotated fields, under the names held in
 * the constants. lineItemQuantity, the largest quantity that may be chosen, and the other optional
 * fields are transient. Equality by itemId alone lets list lookups in VirtualOrder treat two
 * shares of one line item as the same entry.
 */
package hr.taltalix.pos.domain.commons.orderSeparation;

import com.google.gson.annotations.SerializedName;

import hr.taltalix.pos.domain.commons.Course;
import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.value.Money;

import java.math.BigDecimal;

public class VirtualOrderItem implements Comparable<VirtualOrderItem> {

	@SerializedName(ITEM_ID_NAME)
	private Long itemId; 
	@SerializedName(QUANTITY_NAME)
	private Double quantity; //Container for quantity which user selected
	@SerializedName(WANTED_QUANTITY_NAME)
	private Double wantedQuantity;
	@SerializedName(TOTAL_NAME)
	private BigDecimal total;
	@SerializedName(NAME_NAME)
	private String name;
	
	// optional fields
	private transient Double lineItemQuantity; //container for max quantity which can be selected
	private transient Integer ordinalNumber;
	private transient Course itemCourse;
	
	public static final String ITEM_ID_NAME = "itemId";
	public static final String QUANTITY_NAME = "quantity";
	public static final String TOTAL_NAME = "total";
	public static final String NAME_NAME = "name";
	public static final String WANTED_QUANTITY_NAME = "wantedQuantity";
	
	/**
	 * Stores the given value as quantity, not as wantedQuantity, and leaves total null.
	 */
	public VirtualOrderItem(Long itemId,Double wantedQuantity) {
		this.itemId=itemId;
		this.quantity = wantedQuantity;
	}
	
	/**
	 * Copies the id and display data and sets wantedQuantity, leaving quantity and total null.
	 */
	public VirtualOrderItem(VirtualOrderItem orderItem,Double wantedQuantity) {
		itemId = orderItem.getItemId();
		this.wantedQuantity = wantedQuantity;
		this.ordinalNumber = orderItem.ordinalNumber;
		this.name = orderItem.name;
		this.itemCourse = orderItem.itemCourse;
		this.lineItemQuantity = orderItem.getLineItemQuantity();
	}
	
	/**
	 * Quantity and lineItemQuantity start equal, which VirtualOrder.removeItem reads as a whole
	 * line item.
	 */
	public VirtualOrderItem(LineItem item) {
		this.itemId = item.getId();
		this.quantity = item.getQuantity();  
		this.total = item.getTotal();
		this.ordinalNumber = item.getOrdinalNumber();
		this.name = item.getName();
		this.itemCourse = item.getCourse();
		this.lineItemQuantity = item.getQuantity();
	}
	
	public Long getItemId() {
		return itemId;
	}
	public void setItemId(Long itemId) {
		this.itemId = itemId;
	}
	public Double getQuantity() {
		return quantity;
	}
	
	public Double getWantedQuantity() {
		return wantedQuantity;
	}
	
	public void setWantedQuantity(Double wantedQuantity) {
		this.wantedQuantity = wantedQuantity;
	}
	
	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}
	public BigDecimal getTotal() {
		return total;
	}
	public void setTotal(BigDecimal total) {
		this.total = total;
	}
	
	public String getNameLabelValue() {
		return name;
	}
	
	public Integer getOrdinalNumber() {
		return ordinalNumber;
	}
	
	public Course getItemCourse() {
		return itemCourse;
	}
	public Double getLineItemQuantity() {
		return lineItemQuantity;
	}
	
	public String getFormatedPriceString(BigDecimal price) {
		return Money.hrk(price).toPlainNumberString();
	}
	
	/**
	 * Copies display data and the maximum quantity from firstItem onto this item and returns this
	 * item for chaining.
	 */
	public VirtualOrderItem wrapItem(VirtualOrderItem firstItem) {
		this.ordinalNumber = firstItem.getOrdinalNumber();
		this.name = firstItem.getNameLabelValue();
		this.itemCourse = firstItem.getItemCourse();
		this.lineItemQuantity = firstItem.getLineItemQuantity();
		
		return this;
	}


	/**
	 * Sorts by ordinal number from high to low: ordinals 1 and 3 give 1, placing the first after
	 * the second.
	 */
	@Override
	public int compareTo(VirtualOrderItem o) {
		return o.ordinalNumber.compareTo(ordinalNumber);
	}
	
	/**
	 * Only itemId counts, so equal items may differ in quantity and total.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj == null)
			return false;
		
		VirtualOrderItem o = (VirtualOrderItem)obj;
		return this.getItemId().equals(o.getItemId());
	}
}
