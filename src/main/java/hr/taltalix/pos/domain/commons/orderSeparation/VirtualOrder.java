/*
 * A numbered share of an Orders used when splitting a bill. It keeps its items and a total that is
 * recalculated after every change. Items that are equal by id are combined through an OrderHelper
 * callback. removeOrderItems moves every item of another order in here one at a time as an
 * Observable, and the subscriber and iterator fields carry that state between calls. Gson writes
 * only items, total and rbr.
 */
package hr.taltalix.pos.domain.commons.orderSeparation;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;

import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.value.Money;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class VirtualOrder  {
	
	private List<VirtualOrderItem> items;
	/**
	 * Null until calculateTotal first runs, unless the order comes from createNewVirtualOrder.
	 */
	private BigDecimal total;
	private Integer rbr;
	private transient Orders order;
	
	//normally it will be empty, so it will be set with 'setCurrency' method 
	private transient Optional<String> currency = Optional.absent();
	/**
	 * Set by removeOrderItems and read by removeItem, so each order runs one transfer at a time; a
	 * new subscription replaces both.
	 */
	private transient Iterator<VirtualOrderItem> iterator;
	private transient Subscriber subs;
	
	protected VirtualOrder(Integer rbr, Orders order) {
		this.rbr = rbr;
		this.order = order;
		this.items = new ArrayList<VirtualOrderItem>();
	}
	
	public static VirtualOrder createNewVirtualOrder(Integer rbr,Orders order) {
		VirtualOrder virtualOrder = new VirtualOrder(rbr, order);
			virtualOrder.total = BigDecimal.ZERO;
			return virtualOrder;
	}
	
	public VirtualOrder setCurrency(String currency) {
		this.currency = Optional.fromNullable(currency);
		return this;
	}
	
	public List<VirtualOrderItem> getItems() {
		return items;
	}
	
	public void setItems(List<VirtualOrderItem> items) {
		this.items = items;
	}
	
	/**
	 * An item equal by id is never added twice: the existing and new items go to mergeItems, and
	 * its result replaces the existing entry at the same index.
	 */
	public void addItem(VirtualOrderItem item,OrderHelper callback) {
		if(items.contains(item)) {
			callback.mergeItems(this,items.get(items.indexOf(item)) , item,new Predicate<VirtualOrderItem>() {

				@Override
				public boolean apply(VirtualOrderItem itemToReplace) {
					replaceItem(item,itemToReplace);
					return false;
				}
			});
		}
		else {
			items.add(item);
		}
		calculateTotal();
	}
	
	/**
	 * Every item needs a non-null total, since BigDecimal.add throws on null.
	 */
	private void calculateTotal() {
		total = BigDecimal.ZERO;
		for (VirtualOrderItem item : items) 
			total = total.add(item.getTotal());
	}
	
	public Integer getRbr() {
		return rbr;
	}
	
	public BigDecimal getTotal() {
		return total;
	}
	
	public Boolean isOrderEmpty() {
		return items.isEmpty();
	}
	
	private void updateRbr(Integer newRbr) {
		rbr=newRbr;
	}
	
	/**
	 * Gives each order from startIndex on its index plus one: with orders 1, 2, 3 and the second
	 * removed, the last becomes 2.
	 */
	private void consolidateRbr(List<VirtualOrder> orderList,int startIndex) {
		int rbr = startIndex+1;
		for(; startIndex<orderList.size();startIndex++) {
			orderList.get(startIndex).updateRbr(rbr++);
		}
	}
	
	public void removeThisOrderFromList(List<VirtualOrder> orders) {
		int startIndex = orders.indexOf(this);
		orders.remove(this);
		calculateTotal();
		consolidateRbr(orders,startIndex);
	}
	
	public void clearOrder() {
		items.clear();
		calculateTotal();
	}
	
	/**
	 * False only when more is wanted than the item holds: quantity 2.0 with wanted 3.0 gives
	 * false.
	 */
	public Boolean removeLineItemEnabled(VirtualOrderItem item,Double wantedQuantity) {
		if(item.getQuantity().compareTo(wantedQuantity) < 0) //if selected quantity is bigger then item lineItem quantity, then wrong input happened
			return false;
		else 
			return true;
	}
	
	/**
	 * Example: quantity 3.0 with wanted 1.0 passes on to removeLineItemEnabled, while wanted 0 or
	 * 3.0 returns false at once.
	 */
	public Boolean itemSplitingCheck(VirtualOrderItem item,Double wantedQuantity) {
		//enable adding item if :
		//wantedQuantity is not zero (0)
		//item quantity is not equal to wanted
		if(wantedQuantity==0d ||item.getQuantity().equals(wantedQuantity)) 
			return false;
		else 
			return removeLineItemEnabled(item,wantedQuantity);
	}
	
	public Boolean isSplitingNeeded(VirtualOrderItem item,Double wantedQuantity) {
		if(item.getQuantity().equals(wantedQuantity)) 
			return false;
		else
			return true;
	}
	
	public Boolean removeItemFromOrder(VirtualOrderItem itemTakenFromOrder) {
			getItems().remove(itemTakenFromOrder);
			calculateTotal();
			return true;
	}
	
	/**
	 * An item with its full line quantity is added without merging; otherwise it is merged with an
	 * equal item if one exists. Every path ends in doResponse, but in the merge case only when the
	 * callback runs.
	 */
	public void removeItem(VirtualOrderItem itemTakenFromOrder,OrderHelper mergeItemCallback) {
		if(itemTakenFromOrder.getQuantity().equals(itemTakenFromOrder.getLineItemQuantity())) {
			addItem(itemTakenFromOrder);
			doResponse(subs, iterator);
		}
		else {
			if(getItems().contains(itemTakenFromOrder)) {
				mergeItemCallback.mergeItems(this,getItems().get(getItems().indexOf(itemTakenFromOrder)) , itemTakenFromOrder,new Predicate<VirtualOrderItem>() {

					@Override
					public boolean apply(VirtualOrderItem item) {
						replaceItem(itemTakenFromOrder,item);
						doResponse(subs, iterator);
						return false;
					}
				});
			}
			else {
				addItem(itemTakenFromOrder);
				doResponse(subs, iterator);
			}
		}
	}
	
	/**
	 * Needs the subscriber and iterator that removeOrderItems set; emits the next item or
	 * completes.
	 */
	private void doResponse(Subscriber s,Iterator<VirtualOrderItem> iterator) {
		if(iterator.hasNext())
			s.onNext(iterator.next());
		else
			s.onCompleted();
	}
	
	/**
	 * Only the first item goes to removeItem here; each later one reaches the subscriber through
	 * onNext, and the chain advances only when removeItem runs again.
	 */
	public Observable<VirtualOrderItem> removeOrderItems(final VirtualOrder orderToDivide,final OrderHelper mergeItemCallback) {
		return Observable.create(new Observable.OnSubscribe<VirtualOrderItem>() {

			@Override
			public void call(Subscriber<? super VirtualOrderItem> s) {
				VirtualOrder.this.subs = s;
				iterator = orderToDivide.getItems().iterator();
				if(!iterator.hasNext()) {
					s.onCompleted();
					return;
				}
				
				removeItem(iterator.next(), mergeItemCallback);
			}
		});
		
	}
	
	protected void addItem(VirtualOrderItem item,Predicate<VirtualOrderItem> action) {
		getItems().add(item);
		calculateTotal();
		action.apply(item);
	}
	
	protected void addItem(VirtualOrderItem item) {
		getItems().add(item);
		calculateTotal();
	}
	
	/**
	 * oldItem, or an item with its id, must be in the list; the new item takes its index.
	 */
	protected void replaceItem(VirtualOrderItem oldItem,VirtualOrderItem newItem) {
		items.set(items.indexOf(oldItem), newItem);
		calculateTotal();
	}
	
	
	
	@Override
	public String toString() {
		// Example: rbr 2, total 1234.5 and currency HRK give "2 : 1,234.50 HRK", with grouping by
		// the default locale.
		String format = "%1$s : %2$,.2f";
		format = currency.isPresent() ? format.concat(" %3$s") : format; //if currency is present then concat currency to format
		return String.format(format, rbr,total,currency.or(""));
	}
	
	/**
	 * With the item's own quantity the base check never refuses; MainVirtualOrder refuses when the
	 * item is its only one.
	 */
	public Boolean changeItemOrder(VirtualOrderItem item, VirtualOrder newOrder,final OrderHelper mergeItemCallback) {
		if(removeLineItemEnabled(item, item.getQuantity())) {// in case of item overflow
			removeItemFromOrder(item);
			newOrder.addItem(item, mergeItemCallback);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Example: identifier 17 and rbr 2 give "17-2".
	 */
	public String getOrderNumberLabel() {
		return order.getIdentifier()+"-"+rbr;
	}
	
	protected Orders getOrder() {
		return order;
	}
	
	public String getTotalLabelText() {
		return Money.getMoneyLabel(Money.hrk(total), currency.or(""));
	}
	
	public Long getOrderId() {
		return order.getId();
	}
	
	public String getVirtualTotalLabelText(String totalText,String currency) {
		return currency;
	}
	
	public void longPressListener(Predicate<Boolean> answerCallback) {}
}
