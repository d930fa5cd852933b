/*
 * Immutable pair of an order and a calendar, built only through createPrintJob; serializing it
 * succeeds only if the Orders object is serializable too.
 */
package hr.selsano.post.client.util.print.spooler;

import hr.taltalix.pos.domain.commons.Orders;

import java.io.Serializable;
import java.util.Calendar;

public class OrderPrintJob implements Serializable {

	private final Calendar calendar;
	private final Orders order;

	private OrderPrintJob(Calendar calendar, Orders order) {
		super();
		this.calendar = calendar;
		this.order = order;
	}

	public static OrderPrintJob createPrintJob(Calendar calendar, Orders order) {
		return new OrderPrintJob(calendar, order);
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public Orders getOrder() {
		return order;
	}

}
