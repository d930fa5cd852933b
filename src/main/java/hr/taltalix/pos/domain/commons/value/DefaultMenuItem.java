/*
 * Serves as the base for menu entries that carry a name, a numeric id and two Boolean flags, with
 * the click action left to subclasses through clickListener. Items sort by id and print as their
 * name.
 */
package hr.taltalix.pos.domain.commons.value;

import com.google.common.base.Predicate;

import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.Orders;

public abstract class DefaultMenuItem implements Comparable<DefaultMenuItem> {

    private String name;
    private Integer id;
    private Boolean sendToOrderSensitive;
    private Boolean additionalCondition;

    public DefaultMenuItem(String name, Integer id, Boolean sendToOrderSensitive, Boolean additionalCondition) {
        this.name = name;
        this.id = id;
        this.sendToOrderSensitive = sendToOrderSensitive;
        this.additionalCondition = additionalCondition;
    }

    public DefaultMenuItem(String name, Integer id, Boolean sendToOrderSensitive) {
        this.name = name;
        this.id = id;
        this.sendToOrderSensitive = sendToOrderSensitive;
        // When this constructor is used, the extra condition defaults to true.
        this.additionalCondition = true;
    }

    public abstract void clickListener(Orders order, Object posFragment, String paymentTypeIdentifier,
            String username, LineItem selectedLineItem, Predicate condition, Object bundle);

    public String getName() {
        return name;
    }

    public Integer getId() {
        return id;
    }

    public Boolean getSendToOrderSensitive() {
        return sendToOrderSensitive;
    }

    public Boolean getAdditionalCondition() {
        return additionalCondition;
    }

    /**
     * Orders items by ascending id, so an item with id 2 sorts before one with id 5; a null id on
     * either item throws NullPointerException.
     */
    @Override
    public int compareTo(DefaultMenuItem lhs) {
        return this.getId().compareTo(lhs.getId());
    }

    @Override
    public String toString() {
        return getName();
    }

}
