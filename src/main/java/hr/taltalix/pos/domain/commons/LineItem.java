/*
 * Base for order lines: a product fixes the starting name, price, tax rates and type, quantity
 * then changes in steps, calculatePriceAndTaxes refreshes total and its two tax shares, and cancel
 * turns them negative. Labels, menu options and equality read state held in the superclass, while
 * click and long-press handling is left to subclasses.
 */
package hr.taltalix.pos.domain.commons;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;

import hr.taltalix.pos.domain.commons.value.DefaultMenuItem;
import hr.taltalix.pos.domain.commons.value.Money;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class LineItem extends AbstractItem implements Cloneable {
    
	public LineItem() {
        
    }

    /**
     * Delegates to the superclass clone and narrows the result to LineItem so callers need no
     * cast.
     */
    @Override
    public LineItem clone() throws CloneNotSupportedException {
        return (LineItem) super.clone();
    }
    /**
     * Every new line starts at quantity 1 and ordinal 1; totals stay unset until
     * calculatePriceAndTaxes runs.
     */
    public LineItem(Product product) {
        super();
        this.quantity = 1.0;
        this.name = product.getName();
        this.identifier = product.getIdentifier();
        this.costCenterId = product.getCostCenterId();
        this.priceMenuId = product.getPriceMenuId();
        this.price = product.getPrice();
        this.ratePdv = product.getPdv();
        this.ratePpot = product.getPpot();
        this.ordinalNumber = 1;
        this.productType = product.getProductType();
        this.changablePrice = product.getChangablePrice();
    }

    public void increaseQuantity(){
        this.quantity = this.quantity + 1.0;
    }

    public void increaseQuantity(Integer quantity){
        this.quantity = this.quantity + quantity;
    }
    public void increaseQuantity(Double quantity){
        this.quantity = this.quantity + quantity;
    }

    public void decreaseQuantity(){
        this.quantity = this.quantity - 1.0;
    }

    /**
     * Totals are forced negative whatever their sign, while quantity is simply negated, so a
     * second call makes quantity positive again but leaves the totals negative.
     */
    public void cancel(){
        this.totalPdv = this.totalPdv.abs().negate();
        this.totalPpot = this.totalPpot.abs().negate();
        this.total = this.total.abs().negate();
        this.quantity =  -this.quantity;

    }

    /**
     * Prefixes come in fixed order: '>> ' when pansionskaStavka is set, '(P) ' for a non-empty
     * comment, then '(H) ' for a held item, so a held item with a comment shows '(P) (H) ' before
     * its name.
     */
    public String getNameLabelValue(){
        String commentLabel = Strings.isNullOrEmpty(comment)?"":"(P) ";
        return (pansionskaStavka ? ">> " : "" )+ commentLabel +
        (holdItem ? "(H) " : "" )+
        getName();
    }

    /**
     * Price is treated as gross: total is price times quantity, and each tax is its rate over (100
     * + pdv + ppot) of that total. Example: price 10, quantity 2, pdv 25, ppot 3 gives total 20,
     * pdv 20*25/128 ≈ 3.91 and ppot 20*3/128 ≈ 0.47, before Money's rounding.
     */
    public void calculatePriceAndTaxes(){
        Money quantity = Money.hrk(this.quantity);
        Money price = Money.hrk(this.price);
        Money pdv = Money.hrk(this.ratePdv);
        Money ppot = Money.hrk(this.ratePpot);

        this.total = price.multiply(quantity).getAmount();
        Money totals = Money.HUNDRED.add(pdv).add(ppot);
        this.totalPpot = Money.hrk(this.total).multiply(ppot).divide(totals).getAmount();
        this.totalPdv = Money.hrk(this.total).multiply(pdv).divide(totals).getAmount();
    }

    /**
     * Keeps the options that pass verifyConditions for the send-to-order flag, which is read once
     * before the loop, and returns them in their natural sort order.
     */
    protected List<DefaultMenuItem> getMenuItems(DefaultMenuItem... menuItems)
    {
        Boolean sendToOrder = getSendToOrder();
        List<DefaultMenuItem> possibleOptions = new ArrayList<DefaultMenuItem>();
        for(DefaultMenuItem defaultMenuItem : menuItems) {
            if(verifyConditions(defaultMenuItem, sendToOrder)) {
                possibleOptions.add(defaultMenuItem);
            }
        }
        Collections.sort(possibleOptions);
        return possibleOptions;
    }
    /**
     * Two lines are equal when both name and id match.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        LineItem li = (LineItem) o;
        return (this.getName().equals(li.getName()) && this.getId().equals(li.getId()));
    }
    public abstract void footerPanelClickListener(Orders order, Object context, String ipAddress, String authentication, LineItem selectedPaymentFooterLineItem, Predicate<Orders> onUpdate, Object helperObject);
    public abstract boolean footerPanelLongPressListener(Orders order, Object context, String ipAddress, String authentication, LineItem selectedPaymentFooterLineItem, Predicate<Orders> onUpdate, Object helperObject);
    public abstract boolean longPressListener(final Orders selectedOrder, final Object context, final String ipAddress, final String authentication, LineItem selectedLineItem, Predicate<Orders> onUpdate, Object helperObject);
    public abstract void clickRowListener(final Product product, final Object context, final String ipAddress, final String authentication, final Predicate<Orders> onUpdate, final Object helperObject);
    public abstract void setCurrentCourse(final String ipAddress, final String authentication, final Object context, final Predicate<Course> onUpdate, final Object helperObject);
    public abstract String getFormatedPriceString(BigDecimal value);
    public boolean cannBeInFooter(){
        return true;
    }
}
