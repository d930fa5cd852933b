/*
 * Print job holding a Message payload and a calendar, created through createPrintJob and stored in
 * PrintSpooler's set.
 */
package hr.selsano.post.client.util.print.spooler;

import hr.taltalix.pos.domain.commons.Message;

import java.io.Serializable;
import java.util.Calendar;

public class StringPrintJob implements Serializable {

	private final Calendar calendar;
	private final Message contents;

	/**
	 * No code in this class assigns this field, so getNumberOfContents returns null.
	 */
	private Integer numberOfContents;

	private StringPrintJob(Calendar calendar, Message contents) {
		super();
		this.calendar = calendar;
		this.contents = contents;
	}

	public static StringPrintJob createPrintJob(Calendar calendar, Message contents) {
		return new StringPrintJob(calendar, contents);
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public Message getContents() {
		return contents;
	}

	public Integer getNumberOfContents() {
		return numberOfContents;
	}
}
