/*
 * Concrete order that adds line items, a table, a guest count and a hold flag to AbstractOrder's
 * fields. Two further fields carry @Exclude and no JSON key: the current course and a saved copy
 * of total. memorizeCurrentTotal must run before total is overwritten, so that resetCurrentTotal
 * has a value to restore.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import hr.taltalix.pos.domain.commons.exclude.Exclude;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Orders extends AbstractOrder {

    public static final String LINE_ITEMS_NAME = "lineItems";
    public static final String TABLE_NUMBER_NAME = "tableNumber";
    public static final String NUMBER_OF_GUESTS_NAME = "numberOfGuests";
    public static final String HOLD_MODE_NAME = "holdMode";

    @SerializedName(LINE_ITEMS_NAME)
    private List<LineItem> lineItems = new ArrayList<LineItem>();

    /**
     * Defaults to the shared OrderTable.NULL_TABLE, which formats as empty text.
     */
    @SerializedName(TABLE_NUMBER_NAME)
    private OrderTable tableNumber = OrderTable.NULL_TABLE;

    @SerializedName(NUMBER_OF_GUESTS_NAME)
    private Long numberOfGuests = OrderNumberOfGuests.NULL_NUMBER_OF_GUESTS_SIGN;

    @SerializedName(HOLD_MODE_NAME)
    private Boolean holdMode = false;

    @Exclude
    private Course currentCourse;

    @Exclude
    private BigDecimal totalWithoutPopust;

    public List<LineItem> getLineItems() {
        return lineItems;
    }

    public void setLineItems(List<LineItem> lineItems) {
        this.lineItems = lineItems;
    }

    public Boolean hasLineItems() {
        // A null list and an empty list both count as having no items, since setLineItems accepts
        // null.
        return lineItems != null && !lineItems.isEmpty();
    }

    public OrderTable getTableNumber() {
        return tableNumber;
    }

    public void setTableNumber(OrderTable tableNumber) {
        this.tableNumber = tableNumber;
    }

    public Long getNumberOfGuests() {
        return numberOfGuests;
    }

    public String getNumberOfGuestsFormatted() {
        return OrderNumberOfGuests.formatNumberOfGuests(numberOfGuests);
    }

    public Boolean isHoldMode() {
        // Compares against Boolean.TRUE, so a null holdMode reads as false instead of failing on
        // unboxing.
        return Boolean.TRUE.equals(holdMode);
    }

    public Course getCurrentCourse() {
        return currentCourse;
    }

    public Course getCurrentCourse(String nullCourseLabel) {
        // Never returns null: with no current course it returns whatever Course.nullCourse gives
        // for the label.
        return currentCourse == null ? Course.nullCourse(nullCourseLabel) : currentCourse;
    }

    public void setCurrentCourse(Course currentCourse) {
        this.currentCourse = currentCourse;
    }

    public BigDecimal getTotalWithoutPopust() {
        // Falls back to total until memorizeCurrentTotal has run, so before then it matches
        // getTotal.
        return totalWithoutPopust == null ? total : totalWithoutPopust;
    }

    public void memorizeCurrentTotal() {
        // Keeps the reference; BigDecimal is immutable, so a later setTotal does not alter the
        // saved value.
        totalWithoutPopust = total;
    }

    public void resetCurrentTotal() {
        // Does nothing before memorizeCurrentTotal. After it, with 100 saved and a total of 90,
        // total returns to 100. The saved value stays, so a second call restores it again.
        if (totalWithoutPopust != null) {
            total = totalWithoutPopust;
        }
    }

    @Override
    public String toString() {
        return "Orders{" +
                "id=" + id +
                ", identifier='" + identifier + '\'' +
                ", total=" + total +
                ", tableNumber=" + tableNumber +
                '}';
    }
}
