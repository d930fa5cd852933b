/*
 * Client-side order fixtures that forward to the domain module's OrdersDataTest, plus one method
 * that wraps an order in an Observable.
 */
package hr.selsano.post.client.util.test;

import com.google.common.collect.Lists;

import hr.taltalix.pos.domain.commons.Cashier;
import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.PaymentPriceList;
import hr.selsano.post.client.util.LineItemTypes.LineItemDataTest;

import java.util.List;

import rx.Observable;

public class OrdersDataTest {

	public static Observable<Orders> createObservableEmptyTestOrder() {
		// Lists.newArrayList gives a mutable list, so the line item can be added; the emitted
		// order holds exactly that one item.
		List<LineItem> newArrayList = Lists.newArrayList();
		newArrayList.add(LineItemDataTest.newRegularProductLineItemPivo());
		return Observable.just(newTestOrder(newArrayList));
	}

	public static Orders newEmptyTestOrder() {

		// The fully qualified name is needed because this class has the same simple name. An
		// unqualified call would resolve to this very method and recurse until the stack
		// overflows.
		return hr.taltalix.pos.domain.commons.test.OrdersDataTest.newEmptyTestOrder();
	}

	public static Orders newTestOrder() {

		return hr.taltalix.pos.domain.commons.test.OrdersDataTest.newTestOrder();
	}

	public static Orders newTestOrder(List<LineItem> lineItems) {

		return hr.taltalix.pos.domain.commons.test.OrdersDataTest.newTestOrder(lineItems);
	}

	public static Orders newTestOrder(Cashier cashier, PaymentPriceList pl, List<LineItem> lineItems) {

		return hr.taltalix.pos.domain.commons.test.OrdersDataTest.newTestOrder(
				cashier, pl, lineItems);
	}

	public static Orders clearId(Orders orders) {

		return hr.taltalix.pos.domain.commons.test.OrdersDataTest.clearId(orders);
	}
}
