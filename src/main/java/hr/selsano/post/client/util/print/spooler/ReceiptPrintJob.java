/*
 * Holds a receipt with the calendar given at creation, built only via createPrintJob; both fields
 * are final, and serializing succeeds only if the Receipt object is serializable too.
 */
package hr.selsano.post.client.util.print.spooler;

import hr.taltalix.pos.domain.commons.Receipt;

import java.io.Serializable;
import java.util.Calendar;

public class ReceiptPrintJob implements Serializable {

	private final Calendar calendar;
	private final Receipt receipt;

	private ReceiptPrintJob(Calendar calendar, Receipt receipt) {
		super();
		this.calendar = calendar;
		this.receipt = receipt;
	}

	public static ReceiptPrintJob createPrintJob(Calendar calendar,
			Receipt receipt) {
		return new ReceiptPrintJob(calendar, receipt);
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public Receipt getReceipt() {
		return receipt;
	}

}
