/*
 * A master heading with its list of DetailItem rows. getDetails returns the internal list itself,
 * so callers and addDetail change the same list, which the adapter reads for child counts.
 */
package hr.selsano.post.client.util.userFeedback;

import java.util.ArrayList;
import java.util.List;

public class MasterDetailItem {

	final String master;
	final List<DetailItem> details;

	public MasterDetailItem(String master) {

		this.master = master;
		this.details = new ArrayList<>();
	}

	public void addDetail(DetailItem detail) {

		this.details.add(detail);
	}

	public String getMaster() {

		return this.master;
	}

	public List<DetailItem> getDetails() {

		return this.details;
	}
}
