/*
 * Holds the shared state of a sale line item: name, identifier, quantity, price, tax rates and
 * totals, plus ordering and routing flags. It is persisted as a JPA mapped superclass and mapped
 * to JSON by Gson, using @SerializedName keys taken from the *_NAME constants. Bean validation
 * annotations mark the required fields and minimum lengths. Identity and ordering are tied to
 * LineItem: equals accepts only an object whose class is exactly LineItem and compares name and
 * identifier, and hashCode uses the same two fields. compareTo sorts by ordinal number, highest
 * first.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import hr.taltalix.pos.domain.commons.cardReader.TrackDataStringWrapper;
import hr.taltalix.pos.domain.commons.exclude.Exclude;
import hr.taltalix.pos.domain.commons.gsonHelper.TypeIdentificator;
import hr.taltalix.pos.domain.commons.value.DefaultMenuItem;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.MappedSuperclass;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@MappedSuperclass
public abstract class AbstractItem implements Serializable, Comparable<LineItem> {

    /**
     * Each lowercase *_NAME constant is the JSON key of one field, and most have an uppercase
     * partner; COURSE_NAME, PRILOG_NAME, PANSIONSKI_PROIZVOD_NAME and HOLD_ITEM_NAME have none.
     */
    public static final String ID_NAME = "id";
    public static final String ID = "ID";
    public static final String NAME_NAME = "name";
    public static final String NAME = "NAME";
    public static final String IDENTIFIER_NAME = "identifier";
    public static final String IDENTIFIER = "IDENTIFIER";
    public static final String QUANTITY_NAME = "quantity";
    public static final String QUANTITY = "QUANTITY";
    public static final String PRICE_NAME = "price";
    public static final String PRICE = "PRICE";
    public static final String COMMENT_NAME = "comment";
    public static final String COMMENT = "COMMENT";
    public static final String COST_CENTER_ID_NAME = "costCenterId";
    public static final String COST_CENTER_ID = "COST_CENTER_ID";
    public static final String PRICE_MENU_ID_NAME = "priceMenuId";
    public static final String PRICE_MENU_ID = "PRICE_MENU_ID";
    public static final String RATE_PDV_NAME = "ratePdv";
    public static final String RATE_PDV = "RATE_PDV";
    public static final String RATE_PPOT_NAME = "ratePpot";
    public static final String RATE_PPOT = "RATE_PPOT";
    public static final String TOTAL_NAME = "total";
    public static final String TOTAL = "TOTAL";
    public static final String TOTAL_PDV_NAME = "totalPdv";
    public static final String TOTAL_PDV = "TOTAL_PDV";
    public static final String TOTAL_PPOT_NAME = "totalPpot";
    public static final String TOTAL_PPOT = "TOTAL_PPOT";
    public static final String CHANGABLE_PRICE_NAME = "changablePrice";
    public static final String CHANGABLE_PRICE = "CHANGABLE_PRICE";
    public static final String RECEIPT_ID_NAME = "receiptId";
    public static final String RECEIPT_ID = "RECEIPT_ID";
    public static final String PRODUCT_TYPE_NAME = "productType";
    public static final String PRODUCT_TYPE = "PRODUCT_TYPE";
    public static final String ORDER_ID_NAME = "orderId";
    public static final String ORDER_ID = "ORDER_ID";
    public static final String ORDINAL_NUMBER_NAME = "ordinalNumber";
    public static final String ORDINAL_NUMBER = "ORDINAL_NUMBER";
    public static final String COURSE_NAME = "course";
    public static final String PRILOG_NAME = "prilog";
    public static final String SEND_TO_ORDER_NAME = "sentToOrder";
    public static final String SEND_TO_ORDER = "SEND_TO_ORDER";
    public static final String PANSIONSKI_PROIZVOD_NAME = "pansionskaStavka";
    public static final String HOLD_ITEM_NAME = "hold";
    public static final String PAYCARD_ID_NAME = "paycardId";
    public static final String PAYCARD_ID = "PAYCARD_ID";

    @NotNull
    @SerializedName(NAME_NAME)
    @Size(min = 2)
    protected String name;

    @NotNull
    @SerializedName(IDENTIFIER_NAME)
    @Size(min = 2)
    protected String identifier;

    @SerializedName(ID_NAME)
    protected Long id;

    /**
     * Quantity is a Double starting at 0.0, while money values use BigDecimal.
     */
    @NotNull
    @Min(1)
    @SerializedName(QUANTITY_NAME)
    protected Double quantity = 0.0;

    @NotNull
    @SerializedName(COST_CENTER_ID_NAME)
    protected Long costCenterId = 0L;

    @NotNull
    @SerializedName(PRICE_MENU_ID_NAME)
    protected Long priceMenuId;

    /**
     * The money fields start at BigDecimal.ZERO, so their getters return zero rather than null on
     * a new instance.
     */
    @NotNull
    @SerializedName(PRICE_NAME)
    protected BigDecimal price = BigDecimal.ZERO;

    @NotNull
    @SerializedName(RATE_PDV_NAME)
    protected BigDecimal ratePdv = BigDecimal.ZERO;

    @NotNull
    @SerializedName(RATE_PPOT_NAME)
    protected BigDecimal ratePpot = BigDecimal.ZERO;

    @NotNull
    @SerializedName(TOTAL_NAME)
    protected BigDecimal total = BigDecimal.ZERO;

    @NotNull
    @SerializedName(TOTAL_PDV_NAME)
    protected BigDecimal totalPdv = BigDecimal.ZERO;

    @NotNull
    @SerializedName(TOTAL_PPOT_NAME)
    protected BigDecimal totalPpot = BigDecimal.ZERO;

    @SerializedName(COMMENT_NAME)
    @Size(min = 2)
    protected String comment;

    @SerializedName(CHANGABLE_PRICE_NAME)
    @NotNull
    protected Boolean changablePrice;

    @NotNull
    @SerializedName(ORDINAL_NUMBER_NAME)
    protected Integer ordinalNumber = 0;

    /**
     * productType has no default, so it is null until set or deserialized.
     */
    @SerializedName(PRODUCT_TYPE_NAME)
    @TypeIdentificator
    @NotNull
    protected Integer productType;

    @SerializedName(PAYCARD_ID_NAME)
    @NotNull
    protected TrackDataStringWrapper paycardId;

    @Exclude
    @SerializedName(COURSE_NAME)
    protected Course course;

    @SerializedName(PRILOG_NAME)
    protected String prilog;

    /**
     * The JSON key is "sentToOrder" while the field is sendToOrder; Gson uses the annotation key.
     */
    @SerializedName(SEND_TO_ORDER_NAME)
    protected Boolean sendToOrder;

    /**
     * Being primitive, this is false by default and never null; it has a getter but no setter
     * here.
     */
    @SerializedName(PANSIONSKI_PROIZVOD_NAME)
    protected boolean pansionskaStavka;

    /**
     * The JSON key is "hold", not the field name.
     */
    @SerializedName(HOLD_ITEM_NAME)
    protected Boolean holdItem;

    public Boolean getChangablePrice() {
        return changablePrice;
    }

    public void setChangablePrice(Boolean changablePrice) {
        this.changablePrice = changablePrice;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getPrilog() {
        return prilog;
    }

    public void setPrilog(String prilog) {
        this.prilog = prilog;
    }

    public Long getCostCenterId() {
        return costCenterId;
    }

    public void setCostCenterId(Long costCenterId) {
        this.costCenterId = costCenterId;
    }

    public Long getPriceMenuId() {
        return priceMenuId;
    }

    public void setPriceMenuId(Long priceMenuId) {
        this.priceMenuId = priceMenuId;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getRatePdv() {
        return ratePdv;
    }

    public void setRatePdv(BigDecimal ratePdv) {
        this.ratePdv = ratePdv;
    }

    public BigDecimal getRatePpot() {
        return ratePpot;
    }

    public void setRatePpot(BigDecimal ratePpot) {
        this.ratePpot = ratePpot;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public BigDecimal getTotalPdv() {
        return totalPdv;
    }

    public void setTotalPdv(BigDecimal totalPdv) {
        this.totalPdv = totalPdv;
    }

    public BigDecimal getTotalPpot() {
        return totalPpot;
    }

    public void setTotalPpot(BigDecimal totalPpot) {
        this.totalPpot = totalPpot;
    }

    public Integer getOrdinalNumber() {
        return ordinalNumber;
    }

    public void setOrdinalNumber(Integer ordinalNumber) {
        this.ordinalNumber = ordinalNumber;
    }

    public Integer getProductType() {
        return productType;
    }

    public void setProductType(Integer productType) {
        this.productType = productType;
    }

    public TrackDataStringWrapper getPaycardId() {
        return paycardId;
    }

    public void setPaycardId(TrackDataStringWrapper paycardId) {
        this.paycardId = paycardId;
    }

    public Course getCourse() {
        return course;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public Boolean getSendToOrder() {
        return sendToOrder;
    }

    public void setSendToOrder(Boolean sendToOrder) {
        this.sendToOrder = sendToOrder;
    }

    public boolean isPansionskaStavka (){
        return pansionskaStavka;
    }

    public Boolean getHoldItem() {
        return holdItem;
    }

    public void setHoldItem(Boolean holdItem) {
        this.holdItem = holdItem;
    }

    /**
     * The class check compares against LineItem.class rather than getClass(), so an instance of
     * any other subclass equals only itself. Both fields compare null-safely, and two nulls match.
     * Example: two LineItems named "Kava" with identifier "K1" are equal even if their ids and
     * prices differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || LineItem.class != o.getClass()) return false;

        LineItem that = (LineItem) o;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (identifier != null ? !identifier.equals(that.identifier) : that.identifier != null) return false;

        return true;
    }

    /**
     * This combines the same two fields as equals, with null counting as 0. Example: name null and
     * identifier "A" gives 31*0 + 65 = 65.
     */
    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (identifier != null ? identifier.hashCode() : 0);
        return result;
    }

    /**
     * Returns false when the menu item's additional condition is off. Otherwise it returns false
     * only if the item is send-to-order sensitive and sendToOrder is true. sendToOrder is unboxed
     * only in that sensitive case, so a null throws only there. Example: condition on, sensitive,
     * sendToOrder false gives true.
     */
    protected boolean verifyConditions(DefaultMenuItem item, Boolean sendToOrder){
        if(!item.getAdditionalCondition()){
            return false;
        }
        return !(item.getSendToOrderSensitive() && sendToOrder);
    }

    /**
     * Prints under an "Item{" prefix and leaves out comment, course, prilog, price menu, product
     * type and the boolean flags.
     */
    @Override
    public String toString() {
        return "Item{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", identifier='" + identifier + '\'' +
                ", quantity=" + quantity +
                ", costCenterId=" + costCenterId +
                ", price=" + price +
                ", ratePdv=" + ratePdv +
                ", ratePpot=" + ratePpot +
                ", total=" + total +
                ", totalPdv=" + totalPdv +
                ", totalPpot=" + totalPpot +
                ", ordinalNumber=" + ordinalNumber +
                ", paycardId=" + paycardId +
                '}';
    }

    /**
     * The operands are reversed: the other item's ordinal is compared to this one's. Example: this
     * ordinal 1 and other 3 gives 3.compareTo(1) = 1, so this sorts after the other, giving an
     * order of 3, 2, 1. Both ordinals must be non-null.
     */
    @Override
    public int compareTo(LineItem o) {
        return o.getOrdinalNumber().compareTo(this.getOrdinalNumber());
    }

}
